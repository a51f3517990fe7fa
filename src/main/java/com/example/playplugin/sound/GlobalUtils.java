/*
 * Turns a play time in milliseconds into a minutes-and-seconds label, and counts negative input as
 * zero.
 */
package com.example.playplugin.sound;

import java.util.Locale;

public class GlobalUtils {
    /**
     * Milliseconds as "mm:ss", e.g. 75000 gives "01:15"; minutes go past 59 rather than into hours.
     */
    public static String format(int ms) {
        // Integer division drops the part below a whole second, so 1999 ms gives "00:01".
        int iSec = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", iSec / 60, iSec % 60);
    }
}
