/*
 * Subclass of SocketContactActivity that binds the chat screen's views and click handlers once a
 * layout is set. onCreate installs this instance's OnViewChangedNotifier, registers the activity
 * with it, runs the parent onCreate and restores the previous notifier. It then sets
 * activity_socket_contact as the content view. Each setContentView overload calls
 * notifyViewChanged, which runs onViewChanged: fourteen fields are looked up by id, clicks on five
 * of them go to onViewClicked, and initViews is called last. createIntent returns an IntentBuilder
 * that starts the screen from a support fragment, a platform fragment or a context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SocketContactActivity_ extends cn.alvarel.alvarel2bv3.activity.SocketContactActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the old notifier. Keeping it lets the swap be undone after
        // super.onCreate, so registerOnViewChangedListener in init_ attaches only to this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        {
            // The content view is set after super.onCreate, so the parent's onCreate sees unbound
            // (null) view fields.
            this.setContentView(R.layout.activity_socket_contact);
        }
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must happen while this instance's notifier is current, which is why init_
        // runs between the two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies after the view is attached; without this, onViewChanged and
        // initViews would never run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SocketContactActivity_.IntentBuilder createIntent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platforms older than ECLAIR (API 5), the first back-key press (repeat count 0) is
        // sent to onBackPressed by hand. The event is still passed to super.
        if (SdkVersionHelper.getSdkInt() < VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. Only the five clickable fields are
        // null-checked before a listener is attached.
        voiceBtn = ((ImageButton) hasViews.findViewById(R.id.voice_btn));
        voiceMsgText = ((TextView) hasViews.findViewById(R.id.voice_msg));
        sendBtn = ((TextView) hasViews.findViewById(R.id.chat_send_btn));
        inputEdit = ((EditText) hasViews.findViewById(R.id.imChatInput));
        titleText = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.im_refresh));
        audioBtn = ((IconTextView) hasViews.findViewById(R.id.imAudio));
        imageBtn = ((IconTextView) hasViews.findViewById(R.id.imImage));
        rootView = ((RelativeLayout) hasViews.findViewById(R.id.rootView));
        hideVoiceBtn = ((ImageButton) hasViews.findViewById(R.id.btnHideVoice));
        voiceLayout = ((RelativeLayout) hasViews.findViewById(R.id.im_voice));
        chatList = ((ListView) hasViews.findViewById(R.id.lvChatMsg));
        telBtn = ((IconTextView) hasViews.findViewById(R.id.imTel));
        voiceTimeText = ((TextView) hasViews.findViewById(R.id.voice_time));
        // All five clickable views share onViewClicked, which has to tell them apart by the
        // clicked view.
        if (sendBtn != null) {
            sendBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SocketContactActivity_.this.onViewClicked(v);
                }

            });
        }
        if (audioBtn != null) {
            audioBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SocketContactActivity_.this.onViewClicked(v);
                }

            });
        }
        if (imageBtn != null) {
            imageBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SocketContactActivity_.this.onViewClicked(v);
                }

            });
        }
        if (hideVoiceBtn != null) {
            hideVoiceBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SocketContactActivity_.this.onViewClicked(v);
                }

            });
        }
        if (telBtn != null) {
            telBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SocketContactActivity_.this.onViewClicked(v);
                }

            });
        }
        // initViews runs after every field is assigned and every listener is attached.
        initViews();
    }

    /**
     * The field initializer runs before onCreate, so the notifier is ready when onCreate swaps it
     * in.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Carries an Intent aimed at SocketContactActivity_; startForResult picks the component that
     * launches it.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<SocketContactActivity_.IntentBuilder>
    {

        public IntentBuilder(Context context) { super(context, SocketContactActivity_.class); }

        @Override
        public void startForResult(int requestCode) {
            // Priority order is support fragment, then platform fragment, then an Activity
            // context. The support-fragment call passes no launch options.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result back, so it simply
                        // starts the screen and ignores requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

    }

}
