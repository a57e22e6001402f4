/*
 * Inflates the fragment_message layout for the message tab without attaching it to the container,
 * since the fragment manager adds the returned view itself.
 */
package com.drarilia.lingtong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 消息标签：融云的会话列表（布局中的 ConversationListFragment），点击进入会话
 */
public class MessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }
}
