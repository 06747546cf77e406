package cn.alvarel.alvarel2bv3.photopick;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the photo grid: the folders (items), the folder shown (currentDirectoryIndex) and the
 * photos picked so far, in the order they were picked.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<SelectableItem> items = new ArrayList<>();
    protected List<PhotoItem> selectedPhotos = new ArrayList<>();
    public int currentDirectoryIndex = 0;

    public boolean isSelected(PhotoItem photo) {
        return selectedPhotos.contains(photo);
    }

    /** Picks the photo, or drops it when it was picked. */
    public void toggleSelection(PhotoItem photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public int getSelectedItemCount() {
        return selectedPhotos.size();
    }

    public List<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }

    /** The photos of the folder shown. */
    public List<PhotoItem> getCurrentPhotos() {
        return items.get(currentDirectoryIndex).getPhotos();
    }

    public void setCurrentDirectoryIndex(int index) {
        currentDirectoryIndex = index;
    }
}
