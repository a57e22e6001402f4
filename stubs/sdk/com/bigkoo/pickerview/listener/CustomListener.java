// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: lets the app wire its own
// picker layout (its confirm and cancel views) once it is inflated.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
