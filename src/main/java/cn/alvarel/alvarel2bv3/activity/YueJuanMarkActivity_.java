/*
 * Prepares YueJuanMarkActivity before its setup runs by reading the intent extras, looking up the
 * marking views, attaching click handlers and then calling initViews. Extras are read in init_,
 * before super.onCreate, and again whenever setIntent replaces the intent, in each case only when
 * the intent carries a bundle. Any setContentView overload fires the notifier, which calls
 * onViewChanged. That method binds the 26 view fields and the nine click listeners, all of which
 * forward to the single onViewClicked, and then calls initViews. So initViews runs with the extras
 * read, if there were any, and with every view in place; a second setContentView repeats the whole
 * binding.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.CirclePageIndicator;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyKeyboardView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of YueJuanMarkActivity: reads the extras (readExtras), binds the marking views, routes the
 * nine buttons to onViewClicked and then calls initViews. Start it through intent(Context) with int exam_paper_id,
 * question_type and question_id.
 */
public final class YueJuanMarkActivity_
    extends YueJuanMarkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this screen as its one listener, set by init_ while this notifier is installed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ so the registration there attaches to this screen rather than to
        // an outer one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_yue_juan_mark);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reading the extras here, before super.onCreate and the layout, lets initViews use them
        // as soon as the views are bound.
        injectExtras_();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras bundle, readExtras is skipped and the fields keep whatever they already
        // hold.
        if (extras_!= null) {
            readExtras();
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The new intent is stored first so readExtras reads it; the views are not rebound and
        // initViews does not run again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Starts onViewChanged, which binds the views and runs initViews.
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
     * The builder targets this subclass, so the extras handling and bindings above run for the
     * started screen.
     */
    public static YueJuanMarkActivity_.IntentBuilder_ intent(Context context) {
        return new YueJuanMarkActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press, not a key repeat, is sent to onBackPressed and then
        // still passed to super.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are bound before any listener is attached, so both the handlers and initViews
        // find them set.
        this.stateView = ((MultiStateView) hasViews.findViewById(R.id.msvJobTask));
        this.canvasView = ((PinchZoomCanvasView) hasViews.findViewById(R.id.imgView));
        this.isMarkText = ((TextView) hasViews.findViewById(R.id.tvIsMark));
        this.haveMarkText = ((TextView) hasViews.findViewById(R.id.tvHaveMark));
        this.viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        this.indicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        this.tvPrevious = ((TextView) hasViews.findViewById(R.id.tvPrevious));
        this.tvNext = ((TextView) hasViews.findViewById(R.id.tvNext));
        this.tvCommit = ((TextView) hasViews.findViewById(R.id.tvCommit));
        this.tvNum = ((TextView) hasViews.findViewById(R.id.tvNum));
        this.tvScore = ((TextView) hasViews.findViewById(R.id.tvScore));
        this.tvSelectNumber = ((TextView) hasViews.findViewById(R.id.tvSelectNumber));
        this.viewpagerLayout = ((LinearLayout) hasViews.findViewById(R.id.viewpager_layout));
        this.twelveRecycler = ((RecyclerView) hasViews.findViewById(R.id.rlvTwelve));
        this.inputLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_input_layout));
        this.inputNum = ((TextView) hasViews.findViewById(R.id.inputNum));
        this.inputScore = ((TextView) hasViews.findViewById(R.id.inputScore));
        this.hideKeyLayout = ((LinearLayout) hasViews.findViewById(R.id.hideKeyLayout));
        this.hidePrevious = ((TextView) hasViews.findViewById(R.id.hide_tvPrevious));
        this.hideNext = ((TextView) hasViews.findViewById(R.id.hide_tvNext));
        this.hideCommit = ((TextView) hasViews.findViewById(R.id.hide_tvCommit));
        this.hideInputNum = ((TextView) hasViews.findViewById(R.id.hide_inputNum));
        this.hideInputScore = ((EditText) hasViews.findViewById(R.id.hide_inputScore));
        this.keyboardView = ((MyKeyboardView) hasViews.findViewById(R.id.view_keyboard));
        this.allTopbar = ((RelativeLayout) hasViews.findViewById(R.id.all_topbar));
        this.bottomLayout = ((RelativeLayout) hasViews.findViewById(R.id.rlBottom));
        {
            // Each of the nine clickable ids gets the same forwarding listener; if an id is not in
            // the layout, the null check skips it and no listener is attached.
            View view_iconBack = hasViews.findViewById(R.id.iconBack);
            if (view_iconBack!= null) {
                view_iconBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_imgPiZhu = hasViews.findViewById(R.id.imgPiZhu);
            if (view_imgPiZhu!= null) {
                view_imgPiZhu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            // inputScore is both a bound field and a click target.
            View view_inputScore = hasViews.findViewById(R.id.inputScore);
            if (view_inputScore!= null) {
                view_inputScore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_tvPrevious = hasViews.findViewById(R.id.tvPrevious);
            if (view_tvPrevious!= null) {
                view_tvPrevious.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            // Each hide_ button forwards to the same onViewClicked as its main counterpart; only
            // the view passed in differs.
            View view_hide_tvPrevious = hasViews.findViewById(R.id.hide_tvPrevious);
            if (view_hide_tvPrevious!= null) {
                view_hide_tvPrevious.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_tvNext = hasViews.findViewById(R.id.tvNext);
            if (view_tvNext!= null) {
                view_tvNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_hide_tvNext = hasViews.findViewById(R.id.hide_tvNext);
            if (view_hide_tvNext!= null) {
                view_hide_tvNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_tvCommit = hasViews.findViewById(R.id.tvCommit);
            if (view_tvCommit!= null) {
                view_tvCommit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        {
            View view_hide_tvCommit = hasViews.findViewById(R.id.hide_tvCommit);
            if (view_hide_tvCommit!= null) {
                view_hide_tvCommit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        YueJuanMarkActivity_.this.onViewClicked(view);
                    }

                }
                );
            }
        }
        // Runs last, once every field and listener is in place.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<YueJuanMarkActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        /**
         * One of the two fragment fields picks the branch in startForResult; when both are null,
         * the context decides.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, YueJuanMarkActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Order: support fragment, then framework fragment, then an Activity context, and
            // otherwise a plain start with no result; the support-fragment branch leaves out
            // lastOptions.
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
