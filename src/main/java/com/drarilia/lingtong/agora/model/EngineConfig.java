/*
 * Holds the settings for one call: the channel name, the user id, the video dimensions, and the
 * local and remote invitations.
 */
package com.drarilia.lingtong.agora.model;

import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public class EngineConfig {
    //频道名称
    public String mChannel;
    //用户ID
    public int mUid;
    //分辨率
    VideoEncoderConfiguration.VideoDimensions mVideoDimension;
    //邀请
    LocalInvitation mInvitation;
    //远程邀请
    public RemoteInvitation mRemoteInvitation;
    //构造函数
    EngineConfig() {

    }

    /**
     * Clears the invitations and the channel name, but keeps the user id and the video dimensions.
     */
    public void reset(){
        mInvitation = null;
        mRemoteInvitation = null;
        mChannel = null;
    }

}
