package cn.alvarel.alvarel2bv3.mime;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME type of a file from its extension, for opening a downloaded file with a matching app.
 */
public class MimeTypes {

    private static final String ANY = "*/*";

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("apk", "application/vnd.android.package-archive");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("txt", "text/plain");
        TYPES.put("htm", "text/html");
        TYPES.put("html", "text/html");
        TYPES.put("zip", "application/zip");
        TYPES.put("rar", "application/x-rar-compressed");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("amr", "audio/amr");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
    }

    /**
     * For example "report.PDF" gives "application/pdf". An extension the app does not list is
     * looked up in the system's table; a file without an extension or of an unknown type gives
     * "*&#47;*", which lets the user pick any app.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return ANY;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? ANY : type;
    }
}
