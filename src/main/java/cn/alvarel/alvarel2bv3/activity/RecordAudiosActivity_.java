/*
 * Subclass of RecordAudiosActivity that fills the annotated view fields and then calls loadData
 * once a layout is set. onCreate installs its own notifier while the parent's onCreate runs and
 * then sets the layout. Each setContentView overload fires that notifier, and the listener, which
 * is this instance, looks up the views by id and then runs loadData. IntentBuilder_ builds an
 * Intent aimed at this class and starts it from a fragment, an activity or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecordAudiosActivity_
        extends RecordAudiosActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Callers start the screen through this builder so the Intent targets this subclass, which
     * does the view wiring.
     */
    public static RecordAudiosActivity_.IntentBuilder_ intent(Context context) {
        return new RecordAudiosActivity_.IntentBuilder_(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the parent's onCreate, so the registration in
        // registerInjections lands on this instance's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so the permission request there runs
        // before any view exists.
        setContentView(R.layout.activity_record_audios);
    }

    private void registerInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds the views and calls loadData each time a layout is set this way.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is routed to onBackPressed here; on later versions the
        // framework does this.
        if (SdkVersionHelper.getSdkInt() < 5 &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be assigned before loadData, which uses them right away.
        voiceTimeView = (TextView) hasViews.findViewById(R.id.voice_time);
        voiceButton = (ImageView) hasViews.findViewById(R.id.voice_btn);
        leftCountView = (TextView) hasViews.findViewById(R.id.record_audio_left_count);
        voiceMsgView = (TextView) hasViews.findViewById(R.id.voice_msg);
        recordList = (RecyclerView) hasViews.findViewById(R.id.record_audio);
        loadData();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<RecordAudiosActivity_.IntentBuilder_> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RecordAudiosActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries a support fragment first, then a platform fragment, then an activity; a plain
            // context cannot receive a result, so it just starts the activity and the request code
            // is not used.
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

}
