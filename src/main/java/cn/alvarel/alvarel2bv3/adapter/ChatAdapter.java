/*
 * Binds a list of chat messages to ListView rows, using one row layout for messages the current
 * user sent and another for received ones. getView reuses a holder per row and shows a timestamp
 * only after a gap of more than a minute since the previous message. It then fills the sender name
 * and avatar and shows text, image or voice content by msg_type, and for the user's own messages
 * it also shows send progress and a resend control. Voice playback goes through the shared
 * AudioPlayer instance; player callbacks flip each message's isPlay flag and call
 * notifyDataSetChanged to redraw the animations. Resend and image clicks are handed to an
 * OnResendListener and to PhotoPagerActivity_.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.media.AudioPlayer;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AudioProgressView;
import cn.alvarel.alvarel2bv3.widget.AudioProgressViewRight;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Row layout, holder fields and the voice view used all depend on whether a message is the user's
 * own, so the view-type methods and getView must agree on is_frome_me.
 */
public class ChatAdapter extends android.widget.BaseAdapter {

    /**
     * Name, avatar URL and sex text are read once in the constructor and used for every
     * own-message row, so later changes to user info are not shown by this adapter.
     */
    private String myName;
    private String avatarUrl;
    private Context context;
    /**
     * Holds the sex value turned into a String by appending "", in the form passed to
     * Utils.setAvatar.
     */
    private String sexText;
    /**
     * The caller's list is kept by reference; the adapter writes isPlay and is_read flags on its
     * entries and reads them by index.
     */
    private List<SocketMsgModel> messages;
    private OnResendListener resendListener;

    public ChatAdapter(List<SocketMsgModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
        this.myName = Utils.getRelation(context).getName();
        this.avatarUrl = Utils.getUserInfo(context).getDetails().getAvatar();
        this.sexText = Utils.getUserInfo(context).getDetails().getSex() + "";
    }

    public void setOnResendListener(OnResendListener listener) {
        this.resendListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an own message and type 1 a received one, which keeps a recycled convertView
        // from being handed to a message of the other side with the wrong layout; getViewTypeCount
        // returns 2 to match.
        return messages.get(position).is_frome_me() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SocketMsgModel message = messages.get(position);
        boolean isSelf = message.is_frome_me();
        MessageHolder holder;
        if (convertView == null) {
            holder = new MessageHolder();
            if (isSelf) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_send_layout, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_rec_layout, null);
            }
            // isSelf must be set before bindViews, because bindViews looks up the send status,
            // progress, failure text and right voice view only for own rows and the left voice
            // view only for received rows.
            holder.isSelf = isSelf;
            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else
            holder = (MessageHolder) convertView.getTag();
        //显示时间
        if (position > 0) {
            // Creation times are parsed as milliseconds and shown when they differ by more than 60
            // * 1000; e.g. previous 1000000 and current 1061000 give a gap of 61000, so the time
            // is shown, while a current value of 1060000 gives exactly 60000 and hides it. If
            // either time is empty, the time is hidden.
            if (!TextUtils.isEmpty(message.getMsg_created()) && !TextUtils.isEmpty(messages.get(position - 1).getMsg_created())) {
                long currentTime = Long.parseLong(message.getMsg_created());
                long messageTime = Long.parseLong(messages.get(position - 1).getMsg_created());
                if (currentTime - messageTime > 60 * 1000) {
                    holder.dateTv.setVisibility(View.VISIBLE);
                    // The millisecond value is divided by 1000 before formatting, so
                    // formatRelativeTime receives seconds.
                    holder.dateTv.setText(Utils.formatRelativeTime(Long.parseLong(message.getMsg_created()) / 1000));
                } else {
                    holder.dateTv.setVisibility(View.GONE);
                }
            } else {
                holder.dateTv.setVisibility(View.GONE);
            }
        } else {
            // The first row has no earlier message to compare with, so it shows its time whenever
            // one is present.
            if (!TextUtils.isEmpty(message.getMsg_created())) {
                holder.dateTv.setVisibility(View.VISIBLE);
                holder.dateTv.setText(Utils.formatRelativeTime(Long.parseLong(message.getMsg_created()) / 1000));
            } else {
                holder.dateTv.setVisibility(View.GONE);
            }
        }
        //显示头像
        bindSender(holder, message);
        //消息类型：1文本，2图片，3语音
        int msg_type = message.getMsg_type();
        // Each case sets the visibility of every content view because rows are recycled, and a row
        // last used for another type would otherwise keep that type's view visible.
        switch (msg_type) {
            case 1:
                holder.textMessageTv.setVisibility(View.VISIBLE);
                holder.imageMessageView.setVisibility(View.GONE);
                // Only the voice view of the row's own side exists in the holder; the unread-voice
                // tip is hidden only in received rows.
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipTv.setVisibility(View.GONE);
                }
                holder.textMessageTv.setText(message.getContent());
                bindSendStatus(holder, message, position, msg_type);
                break;
            case 2:
                holder.textMessageTv.setVisibility(View.GONE);
                holder.imageMessageView.setVisibility(View.VISIBLE);
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipTv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(message.getContent())) {
                    // The image URL is built from the stored content path and the view's current
                    // width and height with IMGTYPE.WH, then loaded through the controller from
                    // Utils.loadImageInfo. Empty content skips loading.
                    holder.imageMessageView.setController(Utils.loadImageInfo(Uri.parse(Utils.getImageUrlWithSize(context, message.getContent(),
                            holder.imageMessageView.getWidth(), holder.imageMessageView.getHeight(), Utils.IMGTYPE.WH))));
                }
                // A new listener is set on every bind so a recycled row opens the image of the
                // message it now shows.
                holder.imageMessageView.setOnClickListener(new ImageClickListener(message.getContent()));
                bindSendStatus(holder, message, position, msg_type);
                break;
            case 3:
                holder.textMessageTv.setVisibility(View.GONE);
                holder.imageMessageView.setVisibility(View.GONE);
                if (holder.isSelf) {
                    holder.rightVoiceView.setVisibility(View.VISIBLE);
                    // The voice length and the play animation come from the message; isPlay is set
                    // by the player callbacks below.
                    holder.rightVoiceView.setAudioLength(message.getVoice_length());
                    if (messages.get(position).isPlay())
                        holder.rightVoiceView.setStartAnim(true);
                    else
                        holder.rightVoiceView.setStartAnim(false);
                    holder.rightVoiceView.setStartAnim(messages.get(position).isPlay());
                    // Clearing the isPlay flag of the previously clicked row before loading keeps
                    // only one row animating. The callbacks address the message by the index
                    // captured at bind time and redraw the whole list through
                    // notifyDataSetChanged.
                    holder.rightVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //记录上一个播放的点击事件
                            if (playingPosition >= 0)
                                messages.get(playingPosition).setIsPlay(false);
                            playingPosition = position;
                            // The content field holds a storage path that Utils.getStorageUrl
                            // turns into the URL the player loads.
                            AudioPlayer.getInstance().load(context, Utils.getStorageUrl(context, message.getContent()), true).setCallback(new AudioPlayer.AudioPlayCallback() {
                                @Override
                                public void onComplete() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                } else {
                    holder.leftVoiceView.setVisibility(View.VISIBLE);
                    holder.voiceTipTv.setVisibility(View.GONE);
                    holder.leftVoiceView.setAudioLength(message.getVoice_length());
                    if (messages.get(position).isPlay())
                        holder.leftVoiceView.setStartAnim(true);
                    else
                        holder.leftVoiceView.setStartAnim(false);
                    // The tip is visible while a received voice message has not yet been played.
                    if (messages.get(position).is_read())
                        holder.voiceTipTv.setVisibility(View.GONE);
                    else
                        holder.voiceTipTv.setVisibility(View.VISIBLE);
                    holder.leftVoiceView.setStartAnim(messages.get(position).isPlay());
                    holder.leftVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (playingPosition >= 0)
                                messages.get(playingPosition).setIsPlay(false);
                            playingPosition = position;
                            AudioPlayer.getInstance().load(context, Utils.getStorageUrl(context, message.getContent()), true).setCallback(new AudioPlayer.AudioPlayCallback() {
                                @Override
                                public void onComplete() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    // On the first start of an unread message, it is marked read
                                    // both in memory and in the database by msg_id, so the tip
                                    // disappears on the redraw that follows.
                                    if (!messages.get(position).is_read()) {
                                        messages.get(position).setIs_read(true);
                                        ImDatabaseUtils.markMessageRead(context, messages.get(position).getMsg_id());
                                    }
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String errorMsg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                }
                // For received messages this call changes nothing, since bindSendStatus acts only
                // when is_frome_me is true.
                bindSendStatus(holder, message, position, msg_type);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Own rows use the cached name and avatar; received rows use the message's fields, and a
     * parent_type other than 0 appends the name from Utils.getRelationName to the sender name.
     */
    private void bindSender(MessageHolder holder, SocketMsgModel message) {
        if (holder.isSelf) {
            holder.nameTv.setText(myName);
            Utils.setAvatar(context, myName, sexText, holder.avatarView, avatarUrl);
        } else {
            switch (message.getParent_type()) {
                case 0:
                    holder.nameTv.setText(message.getName());
                    break;
                default:
                    holder.nameTv.setText(message.getName() + Utils.getRelationName(message.getParent_type()));
                    break;
            }
            Utils.setAvatar(context, message.getName(), message.getSex(), holder.avatarView, message.getAvatar());
        }
    }

    //绑定发送状态:圆圈或者感叹号
    private void bindSendStatus(MessageHolder holder, SocketMsgModel message, int position, int msgType) {
        // The two flags are checked separately: msg_send_success 0 shows the progress bar, and
        // is_resend 1 shows the failure icon and text, so with both set the progress bar and
        // failure icon are visible together.
        if (message.is_frome_me()) {
            if (message.getMsg_send_success() == 0) {
                holder.sendProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.sendProgressBar.setVisibility(View.GONE);
                holder.sendStatusView.setVisibility(View.GONE);
                holder.sendFailTv.setVisibility(View.GONE);
            }
            if (message.getIs_resend() == 1) {
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.sendFailTv.setVisibility(View.VISIBLE);
                switch (msgType) {
                    case 1:
                        // Text messages quote their content in the failure text, while images and
                        // voice get a fixed message.
                        holder.sendFailTv.setText("可能由网络原因，\"" + message.getContent() + "\"的消息发送失败");
                        break;
                    case 2:
                        holder.sendFailTv.setText("图片发送失败");
                        break;
                    case 3:
                        holder.sendFailTv.setText("语音发送失败");
                        break;
                }
                holder.sendStatusView.setClickable(true);
                // The listener stores the row position, which the resend callback receives as an
                // index into messages.
                holder.sendStatusView.setOnClickListener(new ResendClickListener(position));
            } else {
                holder.sendStatusView.setVisibility(View.GONE);
                holder.sendFailTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The rounding with a corner radius of 20 is applied to the image view once, when the row is
     * inflated, and stays for every later reuse.
     */
    private void bindViews(MessageHolder holder, View convertView) {
        holder.dateTv = (TextView) convertView.findViewById(R.id.date);
        holder.nameTv = (TextView) convertView.findViewById(R.id.name);
        holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
        holder.textMessageTv = (TextView) convertView.findViewById(R.id.text_message);
        holder.imageMessageView = (SimpleDraweeView) convertView.findViewById(R.id.img_message);
        RoundingParams rp = new RoundingParams();
        rp.setCornersRadius(20);
        holder.imageMessageView.getHierarchy().setRoundingParams(rp);
        holder.voiceTipTv = (TextView) convertView.findViewById(R.id.voiceTip);
        if (holder.isSelf) {
            holder.sendStatusView = (ImageView) convertView.findViewById(R.id.sendStatus);
            holder.sendProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.sendFailTv = (TextView) convertView.findViewById(R.id.sendFalseContent);
            holder.rightVoiceView = (AudioProgressViewRight) convertView.findViewById(R.id.voice_message_right);
        } else {
            holder.leftVoiceView = (AudioProgressView) convertView.findViewById(R.id.voice_message_left);
        }
    }

    /**
     * isSelf defaults to true but is always set in getView before the views are looked up.
     */
    class MessageHolder {
        boolean isSelf = true;
        TextView dateTv;
        TextView nameTv;
        SimpleDraweeView avatarView;
        ImageView sendStatusView;
        ProgressBar sendProgressBar;
        TextView textMessageTv;
        TextView voiceTipTv;
        TextView sendFailTv;
        AudioProgressViewRight rightVoiceView;
        AudioProgressView leftVoiceView;
        SimpleDraweeView imageMessageView;
    }

    private class ResendClickListener implements View.OnClickListener {
        private int position;

        public ResendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicking the resend icon does nothing.
            if (resendListener != null)
                resendListener.onResend(position);
        }
    }

    /**
     * -1 means no voice row has been clicked yet; after a click it keeps that index, used only to
     * clear the row's isPlay flag on the next click.
     */
    private int playingPosition = -1;

    private class ImageClickListener implements View.OnClickListener {
        private String imageUrl;

        public ImageClickListener(String url) {
            this.imageUrl = url;
        }

        @Override
        public void onClick(View v) {
            // The pager receives a one-element list under the "files" extra with "position" 0, so
            // it opens on this message's image.
            ArrayList<String> imageList = new ArrayList<>();
            if (imageList.size() != 0)
                imageList.clear();
            imageList.add(imageUrl);
            PhotoPagerActivity_.intentBuilder(context)
                    .extra("files", (Serializable) imageList)
                    .extra("position", 0)
                    .start();
        }
    }

    /**
     * Implementations receive the list position of the own message whose failure icon was clicked.
     */
    public interface OnResendListener {
        void onResend(int position);
    }
}
