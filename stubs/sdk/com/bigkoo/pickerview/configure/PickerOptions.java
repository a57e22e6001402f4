// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: what a builder set,
// read by the picker it builds.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    /** 0: the picker's own layout; else the app's layout, handed to customListener. */
    public int layoutRes;
    public CustomListener customListener;
    public int textSizeContent = 18;
    public boolean cancelable = true;

    // date picker
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    /** year, month, day, hours, minutes, seconds: which wheels show. */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};

    // options picker
    public int option1;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
