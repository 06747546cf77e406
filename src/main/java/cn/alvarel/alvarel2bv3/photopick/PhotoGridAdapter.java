/*
 * Feeds a RecyclerView grid of photos for picking, with an optional camera cell at adapter
 * position 0. That cell exists only when shouldShowCamera holds, meaning the camera flag is on and
 * the current directory index is 0; while it is shown, every photo lookup and the item count shift
 * by one. Binding loads each photo through a Fresco request sized to the cell and reflects the
 * selection state the superclass keeps, while taps go out to the item and camera listeners. A
 * check tap asks the check listener first, then toggles the selection and rebinds that position.
 */
package cn.alvarel.alvarel2bv3.photopick;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends SelectableAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OnItemCheckListener checkListener = null;
    private OnItemClickListener clickListener = null;
    private View.OnClickListener cameraClickListener = null;
    private boolean showCamera = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createPhotoViewHolder, so this cast holds for both view types.
        bindPhotoViewHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    /**
     * Holds the drawee view and the check mark view from the shared cell layout; camera and photo
     * cells both use this holder.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView photo;
        private ImageView checkBox;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            checkBox = (ImageView) itemView.findViewById(R.id.cb_photo);
        }
    }

    public PhotoGridAdapter(Context context, List<SelectableItem> photoPaths) {
        // The list reference is stored as given, so changes the caller makes to it show up in the
        // next item count.
        this.items = photoPaths;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    // 100: camera cell, 101: photo cell
    @Override
    public int getItemViewType(int position) {
        return (shouldShowCamera() && position == 0) ? 100 : 101;
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.item_pthotoselector, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(root);
        // The camera cell reuses the photo layout: the check mark is hidden, the icon is centered
        // rather than scaled, and taps go to the camera listener, which is read at click time so a
        // listener set later still applies.
        if (viewType == 100) {
            holder.checkBox.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) cameraClickListener.onClick(v);
                }
            });
        }
        return holder;
    }

    public void bindPhotoViewHolder(PhotoViewHolder holder, final int position) {
        // Photo cells only; with the camera cell shown, adapter position 3 maps to photo index 2
        // of the current photos.
        if (getItemViewType(position) == 101) {
            List<PhotoItem> photos = getCurrentPhotos();

            PhotoItem photo;
            if (shouldShowCamera()) {
                photo = photos.get(position - 1);
            } else {
                photo = photos.get(position);
            }

            Uri uri = Uri.parse("file://" + photo.getPath());
            ImageDecodeOptions backgroundColor = ImageDecodeOptions.newBuilder().build();
            // Decoding is downsampled to the photo view's layout width and height, rotated from
            // the image's orientation data, and cached in the small-image cache.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setImageDecodeOptions(backgroundColor)
                    .setAutoRotateEnabled(true)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setResizeOptions(new ResizeOptions(holder.photo.getLayoutParams().width, holder.photo.getLayoutParams().height))
                    .build();

            // Passing the holder's old controller lets Fresco reuse it when a recycled holder is
            // rebound.
            AbstractDraweeController ddraweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.photo.getController())
                    .setImageRequest(imageRequest)
                    .build();
            holder.photo.setController(ddraweeController);
            // The selected state is captured once per bind; the check listener later receives this
            // captured value, so only a rebind refreshes it.
            final boolean selected = isSelected(photo);
            holder.checkBox.setSelected(selected);
            holder.photo.setSelected(selected);

            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The raw adapter position is passed together with the camera flag so the
                        // listener can remove the one-cell offset itself.
                        clickListener.onItemClick(v, position, shouldShowCamera());
                    }
                }
            });

            final PhotoItem finalPhoto1 = photo;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        int selectedItemCount = getSelectedPhotos().size();
                        // The listener gets the position, the photo, its state at bind time and
                        // the current selection count; returning false blocks the toggle.
                        if (checkListener.onItemCheck(position, finalPhoto1, selected, selectedItemCount)) {
                            toggleSelection(finalPhoto1);
                            // Rebinding refreshes the check mark and captures the new selected
                            // state for the next tap.
                            notifyItemChanged(position);
                        }
                    } else {
                        // With no check listener, every tap toggles.
                        toggleSelection(finalPhoto1);
                        notifyItemChanged(position);
                    }
                }
            });

        } else {
            holder.photo.setImageResource(R.drawable.camera);
        }
    }

    @Override
    public int getItemCount() {
        // With no items, the photo count is 0, so on the first directory with the camera enabled
        // the grid holds only the camera cell.
        int count = items.size() == 0 ? 0 : getCurrentPhotos().size();
        if (shouldShowCamera()) {
            count = count + 1;
        }
        return count;
    }

    public void setCheckListener(OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    public ArrayList<String> getSelectedPaths() {
        // The list capacity comes from the selection count, and paths are added in the iteration
        // order of selectedPhotos.
        ArrayList<String> allChecked = new ArrayList<>(getSelectedItemCount());
        for (PhotoItem photoItem : selectedPhotos) {
            allChecked.add(photoItem.getPath());
        }
        return allChecked;
    }

    public boolean shouldShowCamera() {
        return showCamera && currentDirectoryIndex == 0;
    }

}
