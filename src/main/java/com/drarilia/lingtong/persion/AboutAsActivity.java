package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.loginregister.AgreeMentActivity;
import com.drarilia.lingtong.update.UpdateManager;

public class AboutAsActivity extends Activity implements View.OnClickListener {
    private Button backBtn;
    private TextView title;
    private TextView currentVersion;
    private TextView copyrightTop;
    private TextView copyright;
    private TextView newInfo;
    private RelativeLayout updateLayout;
    private RelativeLayout secretLayout;
    private RelativeLayout agreementLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about_as);
        backBtn = findViewById(R.id.backButton);
        title = findViewById(R.id.topTitle);
        currentVersion = findViewById(R.id.currentVersion);
        copyrightTop = findViewById(R.id.copyrightTopText);
        copyright = findViewById(R.id.copyrightText);
        newInfo = findViewById(R.id.newInfo);

        updateLayout = findViewById(R.id.checkUpdateLayout);
        secretLayout = findViewById(R.id.secretLayout);
        agreementLayout = findViewById(R.id.agreementLayout);

        title.setText("关于我们");

        copyrightTop.setText("示例科技 版权所有");
        copyright.setText("Copyright © 2020 Example" + ".All Rights Reserved.");

        backBtn.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);

        String version = getVersion();
        // getVersion returns null when the package lookup fails, and the label then keeps its
        // layout text.
        if (version != null)
            currentVersion.setText("版本号" + version);

        // With isTestShop true, the update row is hidden and no check runs at startup.
        if (MyApplication.isTestShop) {
            updateLayout.setVisibility(View.GONE);
        } else {
            // The startup check passes (2, 1) while a tap on the update row passes (1, 0); what
            // these numbers mean is decided inside UpdateManager.
            new UpdateManager(handler, AboutAsActivity.this, 2).checkUpdate(1);
        }
    }

    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        String version = null;
        PackageInfo packInfo;
        try {
            // Flag 0 asks for basic PackageInfo only; versionName can itself be null when the
            // manifest does not set it.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;

            case R.id.checkUpdateLayout:
                new UpdateManager(handler, AboutAsActivity.this, 1).checkUpdate(0);
                break;

            // The secret and agreement rows open the same AgreeMentActivity and differ only in the
            // flag extra, "1" versus "0".
            case R.id.secretLayout:
                intent = new Intent(this, AgreeMentActivity.class);
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;

            case R.id.agreementLayout:
                intent = new Intent(this, AgreeMentActivity.class);
                intent.putExtra("flag", "0");
                startActivity(intent);
                break;

        }
    }

    /**
     * Only message 4 has an effect; every other what value is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    newInfo.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };
}
