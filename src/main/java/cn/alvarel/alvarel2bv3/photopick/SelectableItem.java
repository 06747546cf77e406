package cn.alvarel.alvarel2bv3.photopick;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos the picker can show: "all photos" or one MediaStore bucket, newest first.
 */
public class SelectableItem {

    private final String name;
    private final List<PhotoItem> photos = new ArrayList<>();

    public SelectableItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }
}
