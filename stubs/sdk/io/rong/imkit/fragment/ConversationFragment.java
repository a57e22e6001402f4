// Stand-in for the RongCloud chat SDK (io.rong.*): not the real SDK. The chat view of one conversation,
// a plain list of its messages with a text box and a send button. It reads the conversation from the
// activity's data URI (rong://<package>/conversation/<type>?targetId=..), as RongIM.startConversation writes it.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment implements Runnable {

    private Conversation.ConversationType type;
    private String targetId;
    private List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.length() > 0) {
                input.setText("");
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null,
                        new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                            }

                            @Override
                            public void onSuccess(Message message) {
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                input.setError(errorCode.getMessage());
                            }
                        });
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(-2, -2));
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeListener(this);
        run();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeChangeListener(this);
    }

    /** Shows the conversation's messages, which are read once shown. */
    @Override
    public void run() {
        RongIMClient.getInstance().clearUnread(type, targetId);
        messages = RongIMClient.getInstance().getMessages(type, targetId);
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message m = messages.get(position);
            final UserInfo sender = RongIM.getInstance().getUserInfo(m.getSenderUserId());
            final RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setPadding(16, 8, 16, 8);
            TextView name = new TextView(parent.getContext());
            name.setText(sender.getName() + "：");
            name.setOnClickListener(v -> {
                if (l != null) {
                    l.onUserPortraitClick(v.getContext(), type, sender, targetId);
                }
            });
            name.setOnLongClickListener(v -> l != null && l.onUserPortraitLongClick(v.getContext(), type, sender, targetId));
            TextView text = new TextView(parent.getContext());
            // Only text content is shown, and any other content leaves the row's text empty, where
            // the real conversation screen renders images, voice and other kinds.
            text.setText(m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "");
            text.setOnClickListener(v -> {
                if (l != null) {
                    // The listener's result is ignored because this stub has no default tap
                    // handling to skip. onMessageLinkClick is never called here, while the real
                    // screen calls it when a link in a text is tapped.
                    l.onMessageClick(v.getContext(), v, m);
                }
            });
            text.setOnLongClickListener(v -> l != null && l.onMessageLongClick(v.getContext(), v, m));
            row.addView(name);
            row.addView(text);
            return row;
        }
    }
}
