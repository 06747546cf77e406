/*
 * Presents choices plus a cancel row at the bottom of the screen as a DialogFragment. Builder
 * packs the cancel title, item labels and outside-touch flag into the fragment arguments, sets the
 * listener on the new instance and adds it through the FragmentManager. onCreateDialog then builds
 * the dialog from those arguments. A tapped item reports its index before the sheet dismisses, and
 * each dismissal ends in one onSheetDismiss call.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * A bottom sheet of choices with a cancel button, shown as a fragment:
 * {@code ActionSheet.create(ctx, fm).setCancelButtonTitle(..).addItems(..).setCancelableOnTouchOutside(..)
 * .setListener(..).show()}. Its colours come from the activity theme (R.style.ActionSheetStyleIOS7).
 */
public class ActionSheet extends DialogFragment {

    /**
     * Keys written by Builder.show and read by onCreateDialog and buildView; changing a key on one
     * side only loses that setting.
     */
    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";
    private static final String TAG = "actionSheet";

    /** Told which item was chosen, and that the sheet went away (isCancel when nothing was chosen). */
    public interface ActionSheetListener {
        void onSheetDismiss(ActionSheet actionSheet, boolean isCancel);

        void onSheetItemSelected(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener listener;
    /**
     * Set by an item tap before the dismissal it starts. The cancel row, the back key and an
     * outside touch leave it false, which onDismiss reports as a cancel.
     */
    private boolean itemChosen;

    public static Builder create(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildView(args));
        // Builder.show always writes this key, so the default of true only covers arguments
        // without it.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_OUTSIDE, true));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private View buildView(Bundle args) {
        // Missing theme attributes fall back to a white background and to widgets_sheet_text for
        // both text colours. The TypedArray is recycled once the three colours are read.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
        int background = a.getColor(R.styleable.ActionSheet_actionSheetBackground, Color.WHITE);
        int itemColor = a.getColor(R.styleable.ActionSheet_actionSheetItemTextColor,
                getResources().getColor(R.color.widgets_sheet_text));
        int cancelColor = a.getColor(R.styleable.ActionSheet_actionSheetCancelTextColor,
                getResources().getColor(R.color.widgets_sheet_text));
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root = inflater.inflate(R.layout.action_sheet, null);
        LinearLayout itemsLayout = (LinearLayout) root.findViewById(R.id.action_sheet_items);
        String[] items = args.getStringArray(ARG_ITEMS);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Inflated against itemsLayout without attaching, so the row gets LinearLayout
                // params; it is then added below, in array order.
                TextView item = (TextView) inflater.inflate(R.layout.action_sheet_item, itemsLayout, false);
                item.setText(items[i]);
                item.setTextColor(itemColor);
                item.setBackgroundColor(background);
                // Each click listener keeps its own row's position: with items {"Camera",
                // "Album"}, tapping Album reports index 1.
                final int index = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before dismissAllowingStateLoss so the following onDismiss sees it:
                        // the listener hears onSheetItemSelected(sheet, 1), then
                        // onSheetDismiss(sheet, false).
                        itemChosen = true;
                        if (listener != null) {
                            listener.onSheetItemSelected(ActionSheet.this, index);
                        }
                        dismissAllowingStateLoss();
                    }
                });
                itemsLayout.addView(item);
            }
        }

        TextView cancel = (TextView) root.findViewById(R.id.action_sheet_cancel);
        cancel.setText(args.getString(ARG_CANCEL_TITLE));
        cancel.setTextColor(cancelColor);
        cancel.setBackgroundColor(background);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves itemChosen false, so the listener gets onSheetDismiss(sheet, true).
                dismissAllowingStateLoss();
            }
        });
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls super first so the fragment is removed, then reports isCancel as the opposite of
        // itemChosen.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSheetDismiss(this, !itemChosen);
        }
    }

    /** Collects the sheet's settings and shows it. */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] items;
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        private Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            // The cancel row defaults to the platform Cancel string.
            this.cancelButtonTitle = context.getString(android.R.string.cancel);
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelButtonTitle = title;
            return this;
        }

        /**
         * Replaces rather than appends: addItems("A").addItems("B", "C") shows the two rows B and
         * C.
         */
        public Builder addItems(String... items) {
            this.items = items;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call adds a new sheet, built from the current settings, under the same tag.
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_ITEMS, items);
            args.putBoolean(ARG_CANCELABLE_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            // The listener is not in the arguments; it lives only on this instance.
            sheet.listener = listener;
            // commitAllowingStateLoss lets the add go through even after the activity's state was
            // saved, where commit would throw.
            fragmentManager.beginTransaction().add(sheet, TAG).commitAllowingStateLoss();
            return sheet;
        }
    }
}
