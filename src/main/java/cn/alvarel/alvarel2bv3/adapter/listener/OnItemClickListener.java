package cn.alvarel.alvarel2bv3.adapter.listener;

/**
 * Click on a whole row of a {@link cn.alvarel.alvarel2bv3.adapter.BaseAdapter}; position is the
 * adapter position of the row.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
