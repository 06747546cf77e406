package cn.alvarel.alvarel2bv3.photopick;

/**
 * Asked before a photo's check box toggles; returning false keeps it as it is (for example when
 * the most photos allowed are already picked).
 */
public interface OnItemCheckListener {

    /**
     * @param isCheck           whether the photo is picked now, before the toggle
     * @param selectedItemCount how many photos are picked now, before the toggle
     */
    boolean onItemCheck(int position, PhotoItem photo, boolean isCheck, int selectedItemCount);
}
