/*
 * Reports free bytes on a path as available block count times block size, only while external
 * storage is mounted, and returns -1 otherwise. One variant subtracts a reserve first.
 */
package com.garbenor.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

	public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getExternalStorageAvailableSize(String path) {// 剩余外部存储空间
        if (isExternalAvailable()) {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            return availCount * blockSize;
        }
        return -1;
    }
    
    public static long getExternalStorageAvailableSizeEx(String path){
    	// keep 1 GB in reserve
    	return getExternalStorageAvailableSize(path,1073741824L);
    }
    public static long getExternalStorageAvailableSize(String path,long reserve) {// 剩余外部存储空间
        if (isExternalAvailable()) {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            long d=availCount * blockSize;
            // The result is clamped at zero, so 800 MB free with a 1 GB reserve gives 0 rather
            // than a negative number, while -1 still means unmounted.
            return Math.max(d-reserve, 0);
        }
        return -1;
    }
}
