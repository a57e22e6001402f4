package com.drarilia.lingtong.agora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.toast.MyToast;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * 门禁的视频对讲来电界面：接听、拒绝、挂断，通话中可给呼叫的门禁（mac）发开门指令；
 * 结束时带结果返回 MainActivity（请求码 2）
 */
public class SWCallActivity extends BaseActivity implements View.OnClickListener {

	private Button answerBtn, refuseBtn, hangupBtn, openBtn;
	private TextView stateText;
	private RemoteInvitation invitation;
	private String strMac;

	private BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("dooropen")) {
				MyToast.toast(context, "^_^ 门已开");
			} else {
				MyToast.toast(context, "无法开门，请联系物业！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sw_call);
		strMac = getIntent().getStringExtra("mac");
		TextView callerText = (TextView) findViewById(R.id.callerText);
		stateText = (TextView) findViewById(R.id.stateText);
		answerBtn = (Button) findViewById(R.id.answerBtn);
		refuseBtn = (Button) findViewById(R.id.refuseBtn);
		hangupBtn = (Button) findViewById(R.id.hangupBtn);
		openBtn = (Button) findViewById(R.id.openBtn);
		callerText.setText("" + getIntent().getStringExtra("exSubscriber"));
		if (getIntent().getIntExtra("ecxxMakeOrRece", 0) == Constant.CALL_IN) {
			stateText.setText("门禁呼叫中...");
		}
		answerBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		hangupBtn.setOnClickListener(this);
		openBtn.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("dooropen");
		filter.addAction("doorclose");
		registerReceiver(Receiver, filter, Constant.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void initUIandEvent() {
		invitation = config().mRemoteInvitation;
	}

	@Override
	protected void deInitUIandEvent() {
		unregisterReceiver(Receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answerBtn:
			worker().getRtmCallManager().acceptRemoteInvitation(invitation, new ResultCallback<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					stateText.setText("通话中");
					answerBtn.setVisibility(View.GONE);
					refuseBtn.setVisibility(View.GONE);
					hangupBtn.setVisibility(View.VISIBLE);
					openBtn.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailure(ErrorInfo errorInfo) {
					endCall();
				}
			});
			break;
		case R.id.refuseBtn:
			worker().getRtmCallManager().refuseRemoteInvitation(invitation, new ResultCallback<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					endCall();
				}

				@Override
				public void onFailure(ErrorInfo errorInfo) {
					endCall();
				}
			});
			break;
		case R.id.hangupBtn:
			endCall();
			break;
		case R.id.openBtn:
			sendOpenDoorMessage();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		endCall();
	}

	private void endCall() {
		setResult(RESULT_OK);
		finish();
	}

	private void sendOpenDoorMessage() {
		TextMessage myTextMessage = TextMessage.obtain("");
		myTextMessage.setExtra("opendoor");
		io.rong.imlib.model.Message myMessage = io.rong.imlib.model.Message.obtain(strMac, Conversation.ConversationType.PRIVATE, myTextMessage);
		RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(io.rong.imlib.model.Message message) {
			}

			@Override
			public void onSuccess(io.rong.imlib.model.Message message) {
			}

			@Override
			public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
				MyToast.toast(SWCallActivity.this, "开门请求失败！");
			}
		});
	}
}
