/*
 * Binds the layout of a screen holding a pinch-zoom canvas and routes its tool clicks, then hands
 * control to initViews. onCreate makes this instance's notifier current while the activity
 * registers as a listener, then restores the old notifier and inflates activity_lianxi_pizhu. Each
 * setContentView overload fires that notifier, which calls onViewChanged. onViewChanged looks up
 * every view by id and sends the clicks of the pen, text, rectangle, move, undo, reset, confirm,
 * cancel and finish controls to a single handler, onToolClick, before calling initViews. A nested
 * builder starts the screen, for a result when the caller can receive one.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiPiZhuActivity_
    extends LianxiPiZhuActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance: it holds the listener registered during onCreate and is
     * fired by each setContentView overload.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration goes into whichever notifier is current, so this instance's
        // notifier is swapped in first and the previous one is kept so it can be put back.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier before inflating keeps later registrations elsewhere out
        // of this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Inflating here triggers notifyViewChanged through the override below, so onViewChanged
        // binds the fields and calls initViews only once the layout exists; code in the parent's
        // onCreate runs before this and cannot use those fields yet.
        setContentView(R.layout.activity_lianxi_pizhu);
    }

    /**
     * Registers this activity with the notifier that onCreate made current; the saved-state bundle
     * is not read.
     */
    private void setupInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload lets the framework build the view tree first, so the lookups in onViewChanged
     * find views in it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Returns a builder whose intent targets this class, for callers that open this screen.
     */
    public static LianxiPiZhuActivity_ .LianxiPiZhuIntentBuilder intentBuilder(Context context) {
        return new LianxiPiZhuActivity_ .LianxiPiZhuIntentBuilder(context);
    }

    public static class LianxiPiZhuIntentBuilder
        extends ActivityIntentBuilder<LianxiPiZhuActivity_ .LianxiPiZhuIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianxiPiZhuIntentBuilder(Context context) {
            super(context, LianxiPiZhuActivity_ .class);
        }

        /**
         * Picks the launcher in fixed order: a support fragment, then a platform fragment, then
         * the context if it is an Activity. A plain Context cannot receive a result, so it only
         * starts the activity with the options.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }

    }

    /**
     * On SDK versions below 5, the first back-key press (repeat count 0) becomes onBackPressed;
     * the key is still passed to the framework afterwards, so its default handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after each setContentView. Every field is assigned even when its lookup returns null,
     * so a layout missing an id leaves that field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        moveTextView = ((TextView) hasViews.findViewById(R.id.text_move));
        resetTextView = ((TextView) hasViews.findViewById(R.id.text_reset));
        canvasLayout = ((RelativeLayout) hasViews.findViewById(R.id.canvas_layout));
        textLayout = ((LinearLayout) hasViews.findViewById(R.id.text_layout));
        inputEditText = ((EditText) hasViews.findViewById(R.id.input));
        penTextView = ((TextView) hasViews.findViewById(R.id.text_pen));
        textIcon = ((IconTextView) hasViews.findViewById(R.id.icon_text));
        confirmButton = ((TextView) hasViews.findViewById(R.id.confirm));
        rectangleTextView = ((TextView) hasViews.findViewById(R.id.text_rectangle));
        canvasView = ((PinchZoomCanvasView) hasViews.findViewById(R.id.canvas_view));
        rectangleIcon = ((IconTextView) hasViews.findViewById(R.id.icon_rectangle));
        undoTextView = ((TextView) hasViews.findViewById(R.id.text_undo));
        undoIcon = ((IconTextView) hasViews.findViewById(R.id.icon_undo));
        bottomLayout = ((LinearLayout) hasViews.findViewById(R.id.bottom_layout));
        editLayout = ((LinearLayout) hasViews.findViewById(R.id.edit_layout));
        moveIcon = ((IconTextView) hasViews.findViewById(R.id.icon_move));
        penIcon = ((IconTextView) hasViews.findViewById(R.id.icon_pen));
        textTextView = ((TextView) hasViews.findViewById(R.id.text_text));
        resetIcon = ((IconTextView) hasViews.findViewById(R.id.icon_reset));
        // Containers without a field are looked up only to attach a click listener; the null
        // checks skip any id the layout lacks.
        View view_pen_layout = hasViews.findViewById(R.id.pen_layout);
        if (view_pen_layout!= null) {
            view_pen_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Every tool control passes the clicked view itself to onToolClick, which has
                    // to tell the controls apart by the view it receives.
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        if (textLayout!= null) {
            textLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        View view_rectangle_layout = hasViews.findViewById(R.id.rectangle_layout);
        if (view_rectangle_layout!= null) {
            view_rectangle_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        View view_move_layout = hasViews.findViewById(R.id.move_layout);
        if (view_move_layout!= null) {
            view_move_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        if (undoIcon!= null) {
            undoIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        if (resetIcon!= null) {
            resetIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        View view_cancel = hasViews.findViewById(R.id.cancel);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        View view_finish = hasViews.findViewById(R.id.finish);
        if (view_finish!= null) {
            view_finish.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPiZhuActivity_ .this.onToolClick(view);
                }

            });
        }
        // initViews runs last, after every field is bound and every listener is attached.
        initViews();
    }

}
