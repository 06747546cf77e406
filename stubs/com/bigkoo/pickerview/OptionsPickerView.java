package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * Stand-in for the options picker of the Android-PickerView library (com.bigkoo.pickerview). It
 * holds only the members the app calls: one wheel of items in a dialog; the chosen index goes to
 * the OnOptionsSelectListener (the second and third indices are 0, there is one wheel).
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private ArrayList<T> optionsItems = new ArrayList<T>();
    private boolean cyclic;
    private OnOptionsSelectListener optionsSelectListener;
    private NumberPicker wheel;

    public OptionsPickerView(Context context) {
        super(context);
    }

    public void setPicker(ArrayList<T> optionsItems) {
        this.optionsItems = optionsItems == null ? new ArrayList<T>() : optionsItems;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected View createContentView() {
        wheel = new NumberPicker(context);
        String[] labels = new String[Math.max(optionsItems.size(), 1)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i < optionsItems.size() ? String.valueOf(optionsItems.get(i)) : "";
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
        return wheel;
    }

    @Override
    protected void onConfirm() {
        // An empty list offers nothing to choose.
        if (optionsSelectListener != null && !optionsItems.isEmpty()) {
            optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
        }
    }
}
