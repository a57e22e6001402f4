// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: a picker of one of a
// list of options, reported to the app's OnOptionsSelectListener by its index.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final NumberPicker wheel;
    private List<T> items;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        wheel = addWheel();
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems;
        if (items.isEmpty()) {
            return;
        }
        String[] shown = new String[items.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = String.valueOf(items.get(i));
        }
        setValues(wheel, 0, shown);
        wheel.setValue(Math.max(0, Math.min(shown.length - 1, options.option1)));
    }

    @Override
    public void returnData() {
        if (items != null && !items.isEmpty() && options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, clickView);
        }
    }
}
