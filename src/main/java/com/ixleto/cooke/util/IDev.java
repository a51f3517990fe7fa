package com.ixleto.cooke.util;

/**
 * Package-private, so only classes in com.ixleto.cooke.util can implement or reference it.
 */
interface IDev {
    Dev_MountInfo.DevInfo getInternalInfo();
    Dev_MountInfo.DevInfo getExternalInfo();
}
