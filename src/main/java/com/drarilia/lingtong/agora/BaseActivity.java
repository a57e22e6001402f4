/*
 * Base for screens that use the shared WorkerThread. Subclasses set up and tear down their UI and
 * event handlers through the two abstract hooks. Call results and permission results reset the
 * shared EngineConfig.
 */
package com.drarilia.lingtong.agora;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarilia.lingtong.agora.model.EngineConfig;
import com.drarilia.lingtong.agora.model.MyEngineEventHandler;
import com.drarilia.lingtong.agora.model.WorkerThread;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * 使用声网呼叫服务的界面的基类
 */
public abstract class BaseActivity extends FragmentActivity implements OnPermissionCallback {

    /**
     * Subclasses start the call screen for a result with this request code, so its return can be
     * recognised.
     */
    protected static final int REQUEST_CALL = 2;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so subclasses can unregister handlers while the activity is
        // still whole.
        deInitUIandEvent();
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    protected WorkerThread worker() {
        // Every screen gets the same WorkerThread, so config() and event() return shared state.
        return WorkerThread.getInstance(this);
    }

    protected final EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        return worker().eventHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code leave the config as it is.
        if (requestCode == REQUEST_CALL) {
            // 通话结束，可以接听下一个呼叫
            config().reset();
        }
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // 授权时来电已错过，可以接听下一个呼叫
        config().reset();
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        config().reset();
    }
}
