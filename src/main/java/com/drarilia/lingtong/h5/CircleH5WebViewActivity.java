package com.drarilia.lingtong.h5;

import android.app.Activity;
import android.os.Bundle;

import com.drarilia.lingtong.R;

public class CircleH5WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_h5);
    }
}
