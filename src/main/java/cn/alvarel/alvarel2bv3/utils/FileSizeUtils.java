package cn.alvarel.alvarel2bv3.utils;

import java.io.File;

/**
 * The size of a file or a folder in B (1), KB (2), MB (3) or GB (4), to two decimals.
 */
public class FileSizeUtils {

    public static double getFileSize(String path, int sizeType) {
        double size = sizeOf(new File(path));
        for (int i = 1; i < sizeType; i++) {
            size /= 1024;
        }
        return Math.round(size * 100) / 100.0;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
