/*
 * Extends TeacherIsSelectActivity to inflate activity_teacher_is_select, copy its views into the
 * parent's fields, send clicks to onClickView and then call initViews. onCreate makes this
 * instance's notifier the current one and registers the activity as its listener. It then runs
 * super.onCreate, restores the previous notifier and only after that sets the content view. Each
 * setContentView overload fires the notifier, which calls back onViewChanged, so registration must
 * come before any layout is set. The nested builder makes intents aimed at this subclass and
 * starts them from a support fragment, framework fragment, activity or plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherIsSelectActivity_
        extends TeacherIsSelectActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered during onCreate; every setContentView overload fires it so
     * view binding follows each layout change.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once
        // super.onCreate returns and later registrations do not land in this instance's notifier.
        OnViewChangedNotifier previousInjectionHelper = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper);
        // Setting the layout after super.onCreate means onViewChanged, and therefore initViews,
        // runs at the end of onCreate with all views bound.
        this.setContentView(R.layout.activity_teacher_is_select);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Registers into whichever notifier is current, which is injectionHelper only because
        // onCreate swapped it in first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notify must come after inflation, otherwise findViewById in onViewChanged would see
        // no views.
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injectionHelper.notifyViewChanged(this);
    }

    /**
     * Callers chain extra(...) and then start or startForResult on the returned builder, as
     * TeacherSelectActivity does with a "bundle" extra.
     */
    public static TeacherIsSelectActivity_.TeacherIsSelectIntentBuilder intentBuilder(Context context) {
        return new TeacherIsSelectActivity_.TeacherIsSelectIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 is the first back press (repeat count 0) routed to onBackPressed by
        // hand; the event is still passed to super either way.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id absent from the inflated layout yields null, which is why each click listener
        // below is attached only behind a null check.
        this.hideVoiceButton = (ImageButton)hasViews.findViewById(R.id.btnHideVoice);
        this.selectedText = (TextView)hasViews.findViewById(R.id.is_selected_tv);
        this.selectedListView = (ListView)hasViews.findViewById(R.id.is_selected_listview);
        this.sendButton = (TextView)hasViews.findViewById(R.id.chat_send_btn);
        this.audioButton = (IconTextView)hasViews.findViewById(R.id.imAudio);
        this.imageButton = (IconTextView)hasViews.findViewById(R.id.imImage);
        this.inputEdit = (EditText)hasViews.findViewById(R.id.imChatInput);
        this.voiceTimeText = (TextView)hasViews.findViewById(R.id.voice_time);
        this.telButton = (IconTextView)hasViews.findViewById(R.id.imTel);
        this.voiceMsgText = (TextView)hasViews.findViewById(R.id.voice_msg);
        this.voiceButton = (ImageButton)hasViews.findViewById(R.id.voice_btn);
        this.selectedLayout = (RelativeLayout)hasViews.findViewById(R.id.is_selected_lt);
        this.voiceLayout = (RelativeLayout)hasViews.findViewById(R.id.im_voice);
        // All five click targets share onClickView, so that method has to tell them apart by view
        // id.
        if(this.selectedLayout != null) {
            this.selectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherIsSelectActivity_.this.onClickView(v);
                }
            });
        }
        if(this.audioButton != null) {
            this.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.onClickView(view);
                }
            });
        }
        if(this.imageButton != null) {
            this.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.onClickView(view);
                }
            });
        }
        if(this.hideVoiceButton != null) {
            this.hideVoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.onClickView(view);
                }
            });
        }
        if(this.sendButton != null) {
            this.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TeacherIsSelectActivity_.this.onClickView(view);
                }
            });
        }
        // Runs after every field is assigned and listeners attached; a later setContentView call
        // would bind views and run initViews again.
        TeacherIsSelectActivity_.this.initViews();
    }

    public static class TeacherIsSelectIntentBuilder extends ActivityIntentBuilder<TeacherIsSelectIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TeacherIsSelectIntentBuilder(Context context) {
            super(context, TeacherIsSelectActivity_.class);
        }

        @Override
        public void  startForResult(int requestCode) {
            // A support fragment takes precedence, then a framework fragment, then an Activity
            // context; a plain Context cannot receive results, so it falls back to startActivity
            // and the requestCode is dropped.
            if(this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if(this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else {
                if (this.context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
                } else {
                    this.context.startActivity(this.intent, this.lastOptions);
                }
            }
        }
    }
}
