package cn.alvarel.alvarel2bv3.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder on external storage, "K12Cloud2B" (the same root as Utils.getAttachmentDir),
 * with its sub-folders for saved images and downloads. Each call creates the folder when it is
 * missing.
 */
public class AppStorage {

    private static final String ROOT_NAME = "K12Cloud2B";

    private static AppStorage instance;

    private AppStorage() {
    }

    public static synchronized AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File getRootDir() {
        return ensureDir(new File(Environment.getExternalStorageDirectory(), ROOT_NAME));
    }

    /**
     * Absolute path of the app's root folder, without a trailing "/"; callers append "/" and a
     * file name (recordings, captures).
     */
    public String getStoragePath() {
        return getRootDir().getAbsolutePath();
    }

    /**
     * Folder for images the app saves, such as annotated answer sheets.
     */
    public File getImageDir() {
        return ensureDir(new File(getRootDir(), "image"));
    }

    /**
     * Folder for downloaded files, such as the update apk.
     */
    public File getDownloadDir() {
        return ensureDir(new File(getRootDir(), "download"));
    }
}
