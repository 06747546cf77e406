package cn.alvarel.alvarel2bv3.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.AnimLayout;

/**
 * The chooser that slides up from the bottom of the screen when a teacher publishes a new
 * activity: the first option is a subject activity (学科活动), the second a moral-education
 * activity (德育活动). The type given to create decides which options show: ALL both, XUEKE only
 * the first, DEIYU only the second. A tap on an option tells the GuideActionListener, then the
 * panel slides away; the GuideCallback hears the start and the end of that closing animation,
 * and the dialog is gone when onFinish runs.
 */
public class GuideDialog extends Dialog {

    public interface GuideActionListener {
        void onFirstOptionClick();

        void onSecondOptionClick();
    }

    public interface GuideCallback {
        void onStart();

        void onFinish();
    }

    private static final long ANIM_DURATION = 250;

    private final View panel;
    private GuideActionListener actionListener;
    private GuideCallback guideCallback;
    private boolean closing;

    private GuideDialog(Context context, AnimLayout.TYPE type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        panel = findViewById(R.id.guide_panel);
        View firstOption = findViewById(R.id.guide_first_option);
        View secondOption = findViewById(R.id.guide_second_option);
        firstOption.setVisibility(type == AnimLayout.TYPE.DEIYU ? View.GONE : View.VISIBLE);
        secondOption.setVisibility(type == AnimLayout.TYPE.XUEKE ? View.GONE : View.VISIBLE);

        firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closing) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onFirstOptionClick();
                }
                close();
            }
        });
        secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closing) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onSecondOptionClick();
                }
                close();
            }
        });
        findViewById(R.id.guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!closing) {
                    guideCallback = null;
                    close();
                }
            }
        });
    }

    public static GuideDialog create(Context context, AnimLayout.TYPE type) {
        return new GuideDialog(context, type);
    }

    /**
     * Returns this dialog, so the caller can go on with setCancelable.
     */
    public GuideDialog setGuideActionListener(GuideActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Heard by the next closing animation only; it is dropped once onFinish has run.
     */
    public void setGuideCallback(GuideCallback callback) {
        this.guideCallback = callback;
    }

    /**
     * True while the panel is sliding away after a choice, until the dialog is dismissed.
     */
    public boolean isShown() {
        return closing;
    }

    @Override
    public void show() {
        closing = false;
        super.show();
        panel.post(new Runnable() {
            @Override
            public void run() {
                panel.setTranslationY(panel.getHeight());
                panel.animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
            }
        });
    }

    private void close() {
        closing = true;
        if (guideCallback != null) {
            guideCallback.onStart();
        }
        panel.animate().translationY(panel.getHeight()).setDuration(ANIM_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        panel.animate().setListener(null);
                        finishClose();
                    }
                }).start();
    }

    private void finishClose() {
        if (!closing) {
            return;
        }
        if (isShowing()) {
            dismiss();
        }
        closing = false;
        GuideCallback callback = guideCallback;
        guideCallback = null;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
