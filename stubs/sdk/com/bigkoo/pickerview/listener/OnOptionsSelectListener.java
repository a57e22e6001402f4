// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: hears the picked option.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** options1: index of the picked option; options2 and options3 are 0 (one-level options only). */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
