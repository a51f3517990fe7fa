/*
 * Calls VersionDBUtil.getStatus with a catalog id, the installed packages and the packages known
 * from the server, and checks the status code it returns in each case. Two small helpers build the
 * packages, and each assertion passes fresh lists.
 */
package com.ixleto.cooke.shelf.db;

import static org.junit.Assert.assertEquals;

import com.ixleto.cooke.shelf.model.Version.PkgVersion;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which package version suits the app (SoftVersion 1) and marks an update (status 2). */
@RunWith(RobolectricTestRunner.class)
public class VersionDBUtilTest {

    /**
     * Only catalog, soft version and package version are set on each package.
     */
    private static PkgVersion pkg(String strCatalogID, int iSoftVersion, long lPkgVersion) {
        PkgVersion p = new PkgVersion();
        p.CatalogID = strCatalogID;
        p.SoftVersion = iSoftVersion;
        p.PkgVersion = lPkgVersion;
        return p;
    }

    /**
     * A mutable copy, since Arrays.asList alone is fixed-size and getStatus takes an ArrayList.
     */
    private static ArrayList<PkgVersion> list(PkgVersion... pkgs) {
        return new ArrayList<PkgVersion>(Arrays.asList(pkgs));
    }

    @Test
    public void statusComesFromTheNewestPackageOfTheHighestSuitableSoftVersion() {
        // Catalog "101" installed at soft version 1, package 1, shared by most cases below.
        ArrayList<PkgVersion> installed = list(pkg("101", 1, 1));
        // Not installed: 0, whatever the server has.
        assertEquals(0, VersionDBUtil.getStatus("102", installed, list(pkg("102", 1, 2))));
        // Nothing newer known, or only the installed one: 1.
        assertEquals(1, VersionDBUtil.getStatus("101", installed, list()));
        assertEquals(1, VersionDBUtil.getStatus("101", installed, list(pkg("101", 1, 1))));
        // A newer package for this app version: 2 (catalog ids match ignoring case).
        assertEquals(2, VersionDBUtil.getStatus("101", installed, list(pkg("101", 1, 1), pkg("101", 1, 3), pkg("101", 1, 2))));
        assertEquals(2, VersionDBUtil.getStatus("a1", list(pkg("A1", 1, 1)), list(pkg("a1", 1, 2))));
        // A newer package that needs a newer app is not offered; nor one of another catalog.
        assertEquals(1, VersionDBUtil.getStatus("101", installed, list(pkg("101", 2, 5), pkg("1010", 1, 9))));
        // Only the highest suitable soft version counts, even if an older one has a higher package.
        assertEquals(1, VersionDBUtil.getStatus("101", list(pkg("101", 1, 4)), list(pkg("101", 0, 9), pkg("101", 1, 4))));
    }
}
