/*
 * Subclass of PicturePixActivity that binds its layout views and click handlers, and offers an
 * intent builder for launching it. During onCreate a per-instance OnViewChangedNotifier is made
 * the current notifier, so injectState registers this activity on it, and the previous notifier is
 * restored afterwards. The later setContentView call fires that notifier, and onViewChanged then
 * looks up the views, wires four buttons to onButtonClick and finally calls initViews. The view
 * fields and initViews are therefore usable only after setContentView has run.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicturePixActivity_
        extends PicturePixActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * This activity is its only registered listener. Each setContentView overload fires it, so the
     * view fields are looked up again whenever the content changes.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap super.onCreate so that the registration in injectState, and anything
        // the superclass registers, lands on this instance's notifier. Restoring the previous one
        // afterwards leaves other notifiers untouched.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // This runs after the notifier is restored, but the override below notifies viewHelper
        // directly, so onViewChanged still runs here.
        setContentView(R.layout.activity_picture_pix);
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the layout is attached, so findViewById in onViewChanged
        // can resolve the views.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static PicturePixActivity_.IntentBuilder intentBuilder(Context context) {
        return new PicturePixActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // SDK levels below 5 have no onBackPressed dispatch, so there a first, non-repeated back
        // press is routed to it by hand. The event still goes on to the superclass afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the new content; an id missing from the layout leaves
        // the field null rather than throwing.
        imageView = ((ImageView) hasViews.findViewById(R.id.image));
        linearSpeed = ((LinearLayout) hasViews.findViewById(R.id.linear_speed));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.my_progress));
        bottomState = ((RelativeLayout) hasViews.findViewById(R.id.bottom_state));
        progressText = ((TextView) hasViews.findViewById(R.id.tv_progress));
        View view_cancel = hasViews.findViewById(R.id.cancel);
        // The null check lets a layout without this button skip the listener. All four buttons
        // share onButtonClick, which must tell them apart by view id.
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PicturePixActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        View view_re_photo = hasViews.findViewById(R.id.re_photo);
        if (view_re_photo!= null) {
            view_re_photo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PicturePixActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        View view_go_photo = hasViews.findViewById(R.id.go_photo);
        if (view_go_photo!= null) {
            view_go_photo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PicturePixActivity_.this.onButtonClick(view);
                }

            }
            );
        }
        View view_finish = hasViews.findViewById(R.id.finish);
        if (view_finish!= null) {
            view_finish.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PicturePixActivity_.this.onButtonClick(view);
                }

            }
            );
        }

        // This runs last, so initViews sees every field and listener already in place.
        initViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<PicturePixActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, PicturePixActivity_.class);
        }


        /**
         * The launcher is picked in this order: support fragment, platform fragment, then the
         * builder's context. The result returns to whichever of these started the activity. A
         * context that is not an Activity cannot receive results, so it falls back to a plain
         * startActivity and requestCode has no effect.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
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
