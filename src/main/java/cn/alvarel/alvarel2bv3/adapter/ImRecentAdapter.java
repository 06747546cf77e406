package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Recent conversations: avatar, name, time and text of the latest message, and the unread count.
 * Swiping a row left uncovers its delete button; only one row stays open, and a tap while one is
 * open closes it instead of opening the chat.
 */
public class ImRecentAdapter extends RecyclerView.Adapter<ImRecentAdapter.ViewHolder> {

    /** Message types of SocketMsgModel: 1 text, 2 image, 3 voice. */
    private static final int MSG_IMAGE = 2;
    private static final int MSG_VOICE = 3;

    private Context context;
    private ArrayList<SocketMsgModel> messages;
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;
    /** The row whose delete button is showing, or null. */
    private HorizontalScrollView openRow;

    public ImRecentAdapter(Context context, ArrayList<SocketMsgModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.onItemDeleteListener = listener;
    }

    /**
     * Closes the open row, if any. Call it when the rows change, e.g. after a delete.
     */
    public void resetState() {
        if (openRow != null) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_recent, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The content fills the list's width, so the delete button starts off screen.
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        holder.content.getLayoutParams().width = width;
        final Runnable settle = new Runnable() {
            @Override
            public void run() {
                // Settles the row open or closed, whichever is nearer.
                int deleteWidth = holder.delete.getWidth();
                if (deleteWidth > 0 && holder.row.getScrollX() >= deleteWidth / 2) {
                    holder.row.smoothScrollTo(deleteWidth, 0);
                    openRow = holder.row;
                } else {
                    holder.row.smoothScrollTo(0, 0);
                    if (openRow == holder.row) {
                        openRow = null;
                    }
                }
            }
        };
        holder.row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging a row closes the one left open.
                if (openRow != null && openRow != holder.row) {
                    resetState();
                }
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // After the scroll view has handled the release (and any fling).
                    holder.row.post(settle);
                }
                return false;
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openRow != null) {
                    resetState();
                    return;
                }
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemDeleteListener != null && position != RecyclerView.NO_POSITION) {
                    onItemDeleteListener.onItemDelete(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SocketMsgModel message = messages.get(position);
        if (holder.row != openRow) {
            holder.row.scrollTo(0, 0);
        }
        holder.name.setText(message.getName());
        Utils.setAvatar(context, message.getName(), String.valueOf(message.getSex()), holder.avatar, message.getAvatar());
        holder.time.setText(formatTime(message.getMsg_created()));
        if (message.getMsg_type() == MSG_IMAGE) {
            holder.message.setText(R.string.adapters_msg_image);
        } else if (message.getMsg_type() == MSG_VOICE) {
            holder.message.setText(R.string.adapters_msg_voice);
        } else {
            holder.message.setText(message.getContent());
        }
        int unread = TextUtils.isEmpty(message.getUnreadCount()) ? 0 : Integer.parseInt(message.getUnreadCount());
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
    }

    /** msg_created is epoch milliseconds as text; empty or unreadable gives no time. */
    private static String formatTime(String created) {
        if (TextUtils.isEmpty(created)) {
            return "";
        }
        try {
            return Utils.formatRelativeTime(Long.parseLong(created.trim()) / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        HorizontalScrollView row;
        View content;
        SimpleDraweeView avatar;
        TextView name;
        TextView time;
        TextView message;
        TextView unread;
        TextView delete;

        ViewHolder(View itemView) {
            super(itemView);
            row = (HorizontalScrollView) itemView.findViewById(R.id.im_recent_row);
            content = itemView.findViewById(R.id.im_recent_content);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.im_recent_avatar);
            name = (TextView) itemView.findViewById(R.id.im_recent_name);
            time = (TextView) itemView.findViewById(R.id.im_recent_time);
            message = (TextView) itemView.findViewById(R.id.im_recent_message);
            unread = (TextView) itemView.findViewById(R.id.im_recent_unread);
            delete = (TextView) itemView.findViewById(R.id.im_recent_delete);
        }
    }
}
