/*
 * Subclass of ParentIsSelectedActivity that binds the views of activity_parent_is_select, routes
 * clicks to onViewClick and provides an intent builder for launching it. onCreate briefly makes
 * hierarchyHolder the current notifier, so injectExtras registers this activity on it. It restores
 * the previous notifier after super.onCreate and then sets the layout. Each setContentView
 * overload fires hierarchyHolder, which calls onViewChanged to look up thirteen views, attach
 * click listeners to five of them and call initViews, so initViews runs only after every field
 * here is assigned.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParentIsSelectedActivity_ extends ParentIsSelectedActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during onCreate; it is swapped in as the static current
     * notifier only while super.onCreate runs.
     */
    private final OnViewChangedNotifier hierarchyHolder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the notifier that was current so it can be restored afterwards; injectExtras
        // registers on whichever one is current, hierarchyHolder at this point.
        OnViewChangedNotifier previousHierarchyHolder = OnViewChangedNotifier.replaceNotifier(hierarchyHolder);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHierarchyHolder);
        // Set after the notifier is restored; the override below turns this into a call to
        // onViewChanged.
        setContentView(R.layout.activity_parent_is_select);
    }

    /**
     * The bundle is ignored; the only effect is registering this activity as a view-change
     * listener.
     */
    private void injectExtras(Bundle extras_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        hierarchyHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hierarchyHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hierarchyHolder.notifyViewChanged(this);
    }

    public static ParentIsSelectedIntentBuilder createIntentBuilder(Context context) {
        return new ParentIsSelectedIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 there is no onBackPressed dispatch, so the first back press, not
        // repeats, is forwarded here; super.onKeyDown still handles the event.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * startForResult tries a support fragment, then a framework fragment, then an activity
     * context; any other context gets a plain startActivity, which returns no result.
     */
    public static class ParentIsSelectedIntentBuilder extends ActivityIntentBuilder<ParentIsSelectedIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ParentIsSelectedIntentBuilder(Context context) {
            super(context, ParentIsSelectedActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // telIcon, voiceLayout, voiceTimeView, voiceMsgView, chatInput, selectedListView and
        // voiceButton are bound here but get no click listener in this method.
        audioIcon = ((IconTextView) hasViews.findViewById(R.id.imAudio));
        voiceLayout = ((RelativeLayout) hasViews.findViewById(R.id.im_voice));
        telIcon = ((IconTextView) hasViews.findViewById(R.id.imTel));
        voiceTimeView = ((TextView) hasViews.findViewById(R.id.voice_time));
        hideVoiceButton = ((ImageButton) hasViews.findViewById(R.id.btnHideVoice));
        voiceMsgView = ((TextView) hasViews.findViewById(R.id.voice_msg));
        sendView = ((TextView) hasViews.findViewById(R.id.chat_send_btn));
        chatInput = ((EditText) hasViews.findViewById(R.id.imChatInput));
        selectedListView = ((PinnedHeaderExpandableListView) hasViews.findViewById(R.id.is_selected_listview));
        selectedLayout = ((RelativeLayout) hasViews.findViewById(R.id.is_selected_lt));
        voiceButton = ((ImageButton) hasViews.findViewById(R.id.voice_btn));
        selectedView = ((TextView) hasViews.findViewById(R.id.is_selected_tv));
        imageIcon = ((IconTextView) hasViews.findViewById(R.id.imImage));
        // Each listener is attached only when the lookup found the view. All five pass the clicked
        // view to the same onViewClick, so that one method receives clicks from every one of them.
        if (selectedLayout != null) {
            selectedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentIsSelectedActivity_.this.onViewClick(view);
                }
            });
        }
        if (audioIcon != null) {
            audioIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentIsSelectedActivity_.this.onViewClick(view);
                }
            });
        }
        if (imageIcon != null) {
            imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentIsSelectedActivity_.this.onViewClick(view);
                }
            });
        }
        if (hideVoiceButton != null) {
            hideVoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentIsSelectedActivity_.this.onViewClick(view);
                }
            });
        }
        if (sendView != null) {
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentIsSelectedActivity_.this.onViewClick(view);
                }
            });
        }
        // Called last, after all thirteen lookups and the listener wiring.
        initViews();
    }

}
