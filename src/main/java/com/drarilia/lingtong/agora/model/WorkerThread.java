/*
 * Holds the process-wide call-service client together with the shared EngineConfig and event
 * dispatcher. getInstance creates everything once. connectToRtmService and queryPeersOnlineStatus
 * report their results to the handlers registered in MyEngineEventHandler, not to the caller, so a
 * screen must register before calling them.
 */
package com.drarilia.lingtong.agora.model;

import android.content.Context;
import android.util.Log;

import com.drarilia.lingtong.comm.Constant;

import java.util.Collections;
import java.util.Map;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;

/**
 * 声网呼叫服务（RTM）的登录、在线查询与呼叫状态，整个应用共用一个
 */
public class WorkerThread {

    private static WorkerThread sInstance;

    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private RtmClient mRtmClient;

    /**
     * Synchronized so two first calls still create one client. The application context keeps it
     * from holding an activity.
     */
    public static synchronized WorkerThread getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WorkerThread(context.getApplicationContext());
        }
        return sInstance;
    }

    private WorkerThread(Context context) {
        try {
            // The same handler object listens to client events and, on the next line, to call
            // events, so both kinds reach one handler list.
            mRtmClient = RtmClient.createInstance(context, Constant.SW_APP_ID, mEngineEventHandler);
            mRtmClient.getRtmCallManager().setEventListener(mEngineEventHandler);
        } catch (Exception e) {
            // A failure here is only logged.
            Log.e("WorkerThread", "RtmClient.createInstance " + e);
        }
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    public RtmCallManager getRtmCallManager() {
        return mRtmClient.getRtmCallManager();
    }

    public void connectToRtmService(final String uid) {
        // The login passes a null token. Success and failure are both sent to every registered
        // handler along with the uid.
        mRtmClient.login(null, uid, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                for (AGEventHandler handler : mEngineEventHandler.mHandlers) {
                    handler.onLoginSuccess(uid);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                for (AGEventHandler handler : mEngineEventHandler.mHandlers) {
                    handler.onLoginFailed(uid, errorInfo);
                }
            }
        });
    }

    public void disconnectFromRtmService() {
        mRtmClient.logout(null);
    }

    public void queryPeersOnlineStatus(final String uid) {
        mRtmClient.queryPeersOnlineStatus(Collections.singleton(uid), new ResultCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> status) {
                // A missing or null entry counts as offline.
                boolean online = Boolean.TRUE.equals(status.get(uid));
                for (AGEventHandler handler : mEngineEventHandler.mHandlers) {
                    handler.onPeerOnlineStatusQueried(uid, online);
                }
            }

            // A failed query reports nothing to the handlers.
            @Override
            public void onFailure(ErrorInfo errorInfo) {
            }
        });
    }
}
