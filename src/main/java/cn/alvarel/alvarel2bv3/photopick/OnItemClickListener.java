package cn.alvarel.alvarel2bv3.photopick;

import android.view.View;

/**
 * A tap on a photo of the grid (not on its check box); showCamera tells whether position counts
 * the camera tile in front.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, boolean showCamera);
}
