package cn.alvarel.alvarel2bv3.photopick;

/**
 * One photo of the device (a MediaStore image row or a fresh camera capture), known by its file
 * path; two items with the same path are the same photo.
 */
public class PhotoItem {

    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && path.equals(((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
