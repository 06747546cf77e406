package cn.alvarel.alvarel2bv3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;

/**
 * RecyclerView adapter whose subclasses give each row's layout by position and fill the row in
 * {@link #bindView}. {@link #getLayoutId} receives the position and may return a different layout
 * for any row; the view type of a row is its layout, so a recycled row always has the layout its
 * new position asks for, also after a change of data moves the layouts.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private OnItemClickListener onItemClickListener;

    public BaseAdapter() {
    }

    /**
     * Layout of the row; viewType is the row's position.
     */
    protected abstract int getLayoutId(int viewType);

    /**
     * Fills the row at position. Click listeners set here on the row itself replace the item
     * click listener for that row.
     */
    protected abstract void bindView(BaseViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutId(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Set before bindView, so a subclass that sets its own row click keeps it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (onItemClickListener != null && clicked != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(clicked);
                }
            }
        });
        bindView(holder, position);
    }
}
