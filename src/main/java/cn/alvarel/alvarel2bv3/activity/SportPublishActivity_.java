/*
 * AndroidAnnotations subclass of SportPublishActivity that sets activity_sport_publish as the
 * content view, finds the form views by id into the parent's fields, and then calls onViewsReady.
 * Binding runs through an OnViewChangedNotifier: onCreate registers this activity with it, and
 * each setContentView override reports a view change, which calls back onViewChanged. The nested
 * IntentBuilder_ starts the activity, or starts it for a result from a support fragment, platform
 * fragment or activity.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of SportPublishActivity: binds the form views, then calls onViewsReady. Start it through
 * intentBuilder(Context) with int type (2 subject activity, else moral education) and an optional entity.
 */
public final class SportPublishActivity_
    extends SportPublishActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; onViewChanged is called through it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs after the swap, so registerOnViewChangedListener adds this activity to its
        // own notifier rather than whichever one was current. The previous notifier is restored
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set only after super.onCreate returns, so the base onCreate runs before any view is
        // bound; the views and onViewsReady come from this point on.
        setContentView(R.layout.activity_sport_publish);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all fields and calls onViewsReady again.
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

    public static SportPublishActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new SportPublishActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back here only below SDK 5, where onBackPressed is not called by the system; the
        // key still goes on to super in every case.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned one by one and onViewsReady is called last, so it sees them all set.
        // An id missing from the layout leaves its field null.
        this.titleInput = ((EditText) hasViews.findViewById(R.id.sport_publish_title));
        this.purposeInput = ((EditText) hasViews.findViewById(R.id.sport_publish_purpose));
        this.typeText = ((TextView) hasViews.findViewById(R.id.sport_publish_type_content));
        this.targetText = ((TextView) hasViews.findViewById(R.id.sport_publish_target_content));
        this.typeAddIcon = ((IconTextView) hasViews.findViewById(R.id.sport_publish_type_add));
        this.targetAddIcon = ((IconTextView) hasViews.findViewById(R.id.sport_publish_target_add));
        this.contentInput = ((EditText) hasViews.findViewById(R.id.sport_publish_content_et));
        this.imageList = ((RecyclerView) hasViews.findViewById(R.id.sport_publish_imgs));
        this.chooseImgIcon = ((IconTextView) hasViews.findViewById(R.id.sport_publish_buttom_choose_img));
        this.commentStateText = ((TextView) hasViews.findViewById(R.id.sport_publish_buttom_comment_state));
        onViewsReady();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SportPublishActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SportPublishActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then an Activity
            // context. A plain Context cannot receive a result, so it only starts the activity and
            // requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
