/*
 * Splash screen that decides where a launch goes. onCreate compares the stored version code with
 * the installed one to set isFirstLogin, then shows the agreement dialog if it has not yet been
 * accepted. Accepting, or a launch after earlier acceptance, starts the SDK and LocationService
 * through requestPermissionFinish. That step either shows the login and register buttons (first
 * launch of this version) or calls start, which picks auto-login or the login screen from stored
 * credentials, token expiry and network state. Auto-login reports back through handler, which
 * opens MainActivity or LoginActivity.
 */
package com.drarilia.lingtong.wellcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarilia.lingtong.MainActivity;
import com.drarilia.lingtong.R;
import com.drarilia.lingtong.crash.MyApplication;
import com.drarilia.lingtong.custom.AgreementDialog;
import com.drarilia.lingtong.loginregister.Login;
import com.drarilia.lingtong.loginregister.LoginActivity;
import com.drarilia.lingtong.loginregister.RegisterOneActivity;
import com.drarilia.lingtong.server.LocationService;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.CheckNetwork;
import com.loopj.android.http.RequestParams;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The splash delay; it is set to 100 before it is ever used in start.
     */
    private int nWelcomeScreenDisplay = 3000;
    private Button loginBtn, registerBtn;
    private LinearLayout controlLayout;
    /**
     * REVISION and FIRST_RUN are keys in the system preferences.
     */
    private String strPhoneNumber, REVISION="revision", FIRST_RUN = "first_run";
    private Context context;
    private SharedPreferencesHelper system;
    private boolean isNetwork = true;
    private boolean isAutoLogin = false;
    private boolean isFirstLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wellcome);

        context = this;

        system = new SharedPreferencesHelper(this, "system");
        strPhoneNumber = system.getStringValue("phone");

        controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);


        // Stored version codes are strings. A missing value or a lower one marks this as the first
        // launch of the installed version, and the new code is saved; if the package lookup fails,
        // currentVersionCode stays 0.
        String oldVersionCode = system.getStringValue(REVISION);
        int currentVersionCode = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo("com.drarilia.lingtong",
                    PackageManager.GET_CONFIGURATIONS);
            currentVersionCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(oldVersionCode != null) {
            // A non-numeric stored value makes parseInt throw here.
            int noldVersionCode = Integer.parseInt(oldVersionCode);
            // Example: stored "5" and installed 6 gives isFirstLogin true and stores "6"; stored
            // "6" and installed 6 leaves it false.
            if(currentVersionCode > noldVersionCode) {
                system.putStringValue(REVISION, "" + currentVersionCode);
                isFirstLogin = true;
            }
        }else{
            isFirstLogin = true;
            system.putStringValue(REVISION, "" + currentVersionCode);
        }
        loginBtn.setText("登录");
        registerBtn.setText("立即注册");

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        String firstRun = system.getStringValue(FIRST_RUN);
        // A missing flag counts as not yet accepted, so the agreement dialog is set up on a fresh
        // install and after every refusal.
        if(firstRun == null || firstRun.equals("true")) {
            AgreementDialog tipDialog = new AgreementDialog(context, "同意", "拒绝");
            tipDialog.setOnButtonClick(new AgreementDialog.onButtonClick() {
                @Override
                public void OnPositive() {
                    system.putStringValue(FIRST_RUN, "false");
                    MyApplication.the().initSDK();
                    requestPermissionFinish();
                }

                @Override
                public void OnNegative() {
                    // Refusing keeps the flag at "true" so the dialog comes back next launch; the
                    // SDK and LocationService are not started on this path.
                    system.putStringValue(FIRST_RUN, "true");
                    controlLayout.setVisibility(View.VISIBLE);
                    if (isFirstLogin) {
                        controlLayout.setVisibility(View.VISIBLE);
                    } else {
                        start(1);
                    }
                }
            });
        }else{
            MyApplication.the().initSDK();
            requestPermissionFinish();
        }


    }

    /**
     * True on Android 6.0 (API 23) and later.
     */
    public boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * flag 0 turns auto-login off. Any other flag turns it on when a phone number is stored; a
     * stored expires_in then overrides that, allowing auto-login only while the current time in
     * milliseconds is below it.
     */
    public void start(int flag) {

        if (flag == 0) {
            nWelcomeScreenDisplay = 100;
            isAutoLogin = false;
        } else{
            if(strPhoneNumber != null){
                isAutoLogin = true;
            }
            String strExpiressIn = system.getStringValue("expires_in");
            if ((strExpiressIn != null) && (strExpiressIn.length() > 0)) {
                // The stored expiry is read as epoch milliseconds; a non-numeric value makes
                // parseLong throw.
                long expiress_in = Long.parseLong(system.getStringValue("expires_in"));
                long currentTime = System.currentTimeMillis();
                if (currentTime < expiress_in) {
                    isAutoLogin = true;
                }else{
                    isAutoLogin = false;
                }
            }
        }

        // Without a network the login screen opens at once. Online without auto-login, it opens
        // after the 100ms delay.
        isNetwork = CheckNetwork.checkNetwork(context);
        if (isNetwork) {
            if (isAutoLogin) {
                autoLogin();
            }
            else {
                nWelcomeScreenDisplay = 100;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startLoginActivity();
                    }
                }, nWelcomeScreenDisplay);
            }
        } else {
            startLoginActivity();
        }
    }

    private void gotoMain() {
        Intent intent = new Intent();
        // finish() afterwards removes the splash screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    private void startLoginActivity() {
        Intent mainIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
        WelcomeActivity.this.startActivity(mainIntent);
        WelcomeActivity.this.finish();
    }

    private void startRegisterActivity() {
        Intent mainIntent = new Intent(WelcomeActivity.this, RegisterOneActivity.class);
        WelcomeActivity.this.startActivity(mainIntent);
        WelcomeActivity.this.finish();
    }

    /**
     * Auto-login needs a stored password as well as the phone number. Without one it falls back to
     * the login screen. Login gets handler so it can post the outcome back here, and it is given
     * no progress dialog.
     */
    private void autoLogin() {

        String passwd = system.getStringValue("password");
        if(passwd != null) {
            Dialog progressDialog = null;
            RequestParams params = new RequestParams();
            params.add("userlogin", strPhoneNumber);
            params.add("password", passwd);
            Login login = new Login(handler, system, passwd, params, WelcomeActivity.this, progressDialog);
            login.logining(false);
        }else{
            startLoginActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                startLoginActivity();
                break;
            case R.id.registerBtn:
                startRegisterActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Result codes from Login: 0 and 2 open MainActivity, 1 opens the login screen, and other
     * codes are ignored, leaving the splash screen up.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            int what = msg.what;

            switch (what) {
                case 0: {
                    gotoMain();
                    break;
                }
                case 1: {
                    startLoginActivity();
                    break;
                }
                case 2:
                    gotoMain();
                    break;
                default:
                    break;
            }
        }
    };

    private static final int PERMISSION_CODE = 999;

    /**
     * Runs after the agreement has been accepted in some earlier launch or in this one. It starts
     * the location service, then waits for a button press on the first launch of a version, or
     * moves straight on through start(1).
     */
    private void requestPermissionFinish() {
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
        if (isFirstLogin) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            start(1);
        }
    }

}
