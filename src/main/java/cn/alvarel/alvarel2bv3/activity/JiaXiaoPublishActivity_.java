/*
 * Subclass of the publish activity that binds its thirteen view fields, offers intent builders
 * from a Context or a platform Fragment, and uses the AndroidAnnotations notifier. onCreate makes
 * this instance's notifier current while init_ registers the activity and the parent's onCreate
 * runs, then restores the old notifier and sets the layout. The overridden setContentView notifies
 * the listener. onViewChanged then looks up every field and calls init, so init only runs with a
 * content view in place.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.ScrollViewGetTouch;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoPublishActivity_
    extends JiaXiaoPublishActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saving and restoring the previous notifier confines this instance's notifier to the span
        // of the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which notifies onViewChanged and so reaches
        // init.
        setContentView(R.layout.activity_jia_xiao_publish);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Builder for starting from any Context; only an Activity context can get a result back.
     */
    public static JiaXiaoPublishActivity_.PublishIntentBuilder intentBuilder(Context context) {
        return new JiaXiaoPublishActivity_.PublishIntentBuilder(context);
    }

    /**
     * Builder for starting from a platform Fragment. The fragment is kept so the result goes to
     * that fragment rather than to its activity.
     */
    public static JiaXiaoPublishActivity_.PublishIntentBuilder intentBuilder(Fragment fragment) {
        return new JiaXiaoPublishActivity_.PublishIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is only called by the platform from API level 5, so below that a first,
        // non-repeated back press is forwarded by hand. The parent's onKeyDown still runs
        // afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view with that id in activity_jia_xiao_publish has the given type.
        // The order of the lookups does not matter, since nothing reads the fields until init is
        // called at the end.
        audioRecycler = (RecyclerView) hasViews.findViewById(R.id.jiaxiao_publish_audio_layout);
        contentEdit = (EditText) hasViews.findViewById(R.id.jiaxiao_publish_edit_view);
        selectAudioLayout = (LinearLayout) hasViews.findViewById(R.id.jiaxiao_publish_target_select_audio);
        selectVoteLayout = (LinearLayout) hasViews.findViewById(R.id.jiaxiao_publish_target_select_vote);
        voteDelete = (IconTextView) hasViews.findViewById(R.id.jiaxiao_publish_vote_delete);
        voteMaxText = (TextView) hasViews.findViewById(R.id.jiaxiao_publish_vote_max);
        voteRecycler = (RecyclerView) hasViews.findViewById(R.id.jiaxiao_publish_vote_recyclerview);
        targetLayout = (RelativeLayout) hasViews.findViewById(R.id.jiaxiao_publish_target_layout);
        scrollView = (ScrollViewGetTouch) hasViews.findViewById(R.id.publish_scroll);
        selectImgLayout = (LinearLayout) hasViews.findViewById(R.id.jiaxiao_publish_target_select_img);
        voteLayout = (LinearLayout) hasViews.findViewById(R.id.jiaxiao_publish_vote_layout);
        imgsRecycler = (RecyclerView) hasViews.findViewById(R.id.jiaxiao_publish_imgs_recyclerview);
        targetClassesText = (TextView) hasViews.findViewById(R.id.jiaxiao_publish_target_classes);
        // init runs only after every field above is assigned.
        init();
    }

    public static class PublishIntentBuilder
        extends ActivityIntentBuilder<JiaXiaoPublishActivity_.PublishIntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public PublishIntentBuilder(Context context) {
            super(context, JiaXiaoPublishActivity_.class);
        }

        public PublishIntentBuilder(Fragment fragment) {
            // The fragment must be attached to an activity here, since getActivity supplies the
            // context the intent is built with.
            super(fragment.getActivity(), JiaXiaoPublishActivity_.class);
            this.fragment = fragment;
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

}
