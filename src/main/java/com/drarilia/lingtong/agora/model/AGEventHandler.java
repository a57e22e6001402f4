/*
 * Callbacks for the call service. MyEngineEventHandler and WorkerThread pass events to every
 * registered handler. The login, peer-status and invitation methods are fed by those two classes;
 * the video and channel methods carry values from the io.agora.rtc event types.
 */
package com.drarilia.lingtong.agora.model;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

/**
 * 声网呼叫服务的事件回调，由 MyEngineEventHandler 分发给注册的界面
 */
public interface AGEventHandler {

    /**
     * uid is the account passed to WorkerThread.connectToRtmService.
     */
    void onLoginSuccess(String uid);

    void onLoginFailed(String account, ErrorInfo ei);

    /**
     * isOnline is true only when the query result maps peerId to TRUE.
     */
    void onPeerOnlineStatusQueried(String peerId, boolean isOnline);

    void onInvitationReceivedByPeer(LocalInvitation ll);

    void onLocalInvitationAccepted(LocalInvitation ll, String response);

    void onLocalInvitationRefused(LocalInvitation ll, String response);

    void onLocalInvitationCanceled(LocalInvitation ll);

    void onInvitationReceived(RemoteInvitation ri);

    void onInvitationRefused(RemoteInvitation ri);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onExtraCallback(int type, Object... data);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);
}
