/*
 * Receives the call service's client and call events and forwards the invitation events to every
 * registered AGEventHandler. Screens register and unregister through addEventHandler and
 * removeEventHandler, and WorkerThread reads the same list to report logins and online checks.
 */
package com.drarilia.lingtong.agora.model;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * 声网呼叫服务的回调，转给各界面注册的 AGEventHandler
 */
public class MyEngineEventHandler implements RtmClientListener, RtmCallEventListener {

    /**
     * Package-private so WorkerThread can iterate it. Copy-on-write means each loop walks a
     * snapshot, so handlers may register or unregister during a dispatch without errors.
     */
    final CopyOnWriteArrayList<AGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        // A handler added twice stays in the list once and gets each event once.
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Connection, message, token and peer-status changes are received but not forwarded.
     */
    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
    }

    /**
     * A peer receiving our invitation is passed on as onInvitationReceivedByPeer.
     */
    @Override
    public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
        for (AGEventHandler handler : mHandlers) {
            handler.onInvitationReceivedByPeer(invitation);
        }
    }

    @Override
    public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
        for (AGEventHandler handler : mHandlers) {
            handler.onLocalInvitationAccepted(invitation, response);
        }
    }

    @Override
    public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
        for (AGEventHandler handler : mHandlers) {
            handler.onLocalInvitationRefused(invitation, response);
        }
    }

    @Override
    public void onLocalInvitationCanceled(LocalInvitation invitation) {
        for (AGEventHandler handler : mHandlers) {
            handler.onLocalInvitationCanceled(invitation);
        }
    }

    /**
     * Local invitation failures are not forwarded to handlers.
     */
    @Override
    public void onLocalInvitationFailure(LocalInvitation invitation, int errorCode) {
    }

    /**
     * An incoming invitation is passed on as onInvitationReceived.
     */
    @Override
    public void onRemoteInvitationReceived(RemoteInvitation invitation) {
        for (AGEventHandler handler : mHandlers) {
            handler.onInvitationReceived(invitation);
        }
    }

    /**
     * Only incoming invitations that are refused are forwarded; accepted, canceled and failed ones
     * are not.
     */
    @Override
    public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationRefused(RemoteInvitation invitation) {
        for (AGEventHandler handler : mHandlers) {
            handler.onInvitationRefused(invitation);
        }
    }

    @Override
    public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
    }

    @Override
    public void onRemoteInvitationFailure(RemoteInvitation invitation, int errorCode) {
    }
}
