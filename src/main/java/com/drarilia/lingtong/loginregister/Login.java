/*
 * Sends the login request and turns the server's reply into stored user data plus a handler
 * message. logining issues an asynchronous GET through AbbcRequestClient. On success it runs
 * parseLoginResult and posts message 0 only when that returns 1; every other outcome posts message
 * 1. parseLoginResult writes each returned field into the shared SharedPreferencesHelper, so the
 * receiver reads the profile from there, not from the message. The progress dialog travels in
 * message 0 for the receiver to close, and is closed here on every other outcome.
 */
package com.drarilia.lingtong.loginregister;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.drarilia.lingtong.comm.Constant;
import com.drarilia.lingtong.http.AbbcRequestClient;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登陆
 * 
 */
public class Login {
	private RequestParams params;
	private SharedPreferencesHelper system;
	private Context context;
	private Handler handler;
	private Dialog progressDialog;
	private String passwd;

	/**
	 * Each argument is kept as given; every use of progressDialog checks it for null first, and
	 * the same helper receives every value parsed from the response.
	 */
	public Login(Handler handler, SharedPreferencesHelper system, String passwd, RequestParams params, Context context, Dialog progressDialog) {
		this.handler = handler;
		this.passwd = passwd;
		this.params = params;
		this.context = context;
		this.progressDialog = progressDialog;

		this.system = system;
	}

	public void logining(final boolean bool) {
		// 参数中含有密码，不写入日志
		Log.e("hb======", Constant.URL_LOGIN);
		// The call returns at once; the outcome arrives later through the callbacks below.
		AbbcRequestClient.get(Constant.URL_LOGIN, this.params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (null != Login.this.progressDialog) {
					Login.this.progressDialog.show();
				}
			}

			@Override
			public void onSuccess(String result) {
				Log.e("hb======onSuccess", result);
				// Only a return of 1 counts as success; 0 and -1 (a reply without "flag") both
				// take the failure branch.
				if (1 == parseLoginResult(result)) {
					Message mesg = Message.obtain(Login.this.handler);
					mesg.what = 0;
					if (null != Login.this.progressDialog) {
						// On success the dialog is left open and handed over in obj, so whoever
						// handles what 0 must dismiss it.
						mesg.obj = Login.this.progressDialog;
					} else {
						mesg.obj = "";
					}
					mesg.sendToTarget();
				} else {

					if ((null != Login.this.progressDialog) && (Login.this.progressDialog.isShowing())) {
						Login.this.progressDialog.dismiss();
					}
					Message mesg = Message.obtain(Login.this.handler);
					mesg.what = 1;
					mesg.sendToTarget();

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.e("hb======onFailure", String.valueOf(content));
				String errorMessage = error.getLocalizedMessage();
				// The toast appears only when the error carries a real message; an empty message
				// or the literal text "null" gives no toast, though message 1 is still sent.
				if ((null != errorMessage) && (!errorMessage.equals("null")) && (!errorMessage.equals(""))) {
					MyToast.toast(Login.this.context, "登录失败请稍后重试！");
				}
				if ((null != Login.this.progressDialog) && (Login.this.progressDialog.isShowing())) {
					Login.this.progressDialog.dismiss();
				}
				Message mesg = Message.obtain(Login.this.handler);
				mesg.what = 1;
				mesg.sendToTarget();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	// 解析登录结果，成功返回1
	private int parseLoginResult(String result) {

		// Returns 1 on success and 0 for an empty body, a rejected login or a JSON error. It
		// returns -1, with no toast, when the body lacks the text "flag". Example:
		// {"flag":1,"token":"t","msg":"{\"uid\":5}"} stores h5_token "t", uid "5" and username
		// "5", then returns 1.
		int bool = -1;
		if ((null == result) || (result.equals(""))) {
			MyToast.toast(this.context, "登录失败,请检查账户是否正确！");
			return 0;
		} else {
			if (result.contains("flag")) {
				JSONTokener jsonParser = new JSONTokener(result);
				try {
					JSONObject jsonResult = (JSONObject) jsonParser.nextValue();
					int flag = jsonResult.getInt("flag");
					// token is read before flag is checked, so it is stored even for a rejected
					// login, and a reply without a token key jumps to the catch below and counts
					// as failure.
					String token = jsonResult.getString("token"); // 临时会话的token
					if (!TextUtils.isEmpty(token)) {
						this.system.putStringValue("h5_token", token);
					}
					if (1 == flag) {
						String msg = jsonResult.getString("msg");

						// On success msg is itself a JSON string, so it is parsed a second time to
						// reach the profile fields.
						JSONTokener jsonMsg = new JSONTokener(msg);
						JSONObject jsonResult_2 = (JSONObject) jsonMsg.nextValue();
						{
							// isNull is true for a missing key as well as a JSON null, so absent
							// fields leave any previously stored value untouched.
							if (!jsonResult_2.isNull("uid")) {
								int uid = jsonResult_2.getInt("uid");
								this.system.putStringValue("uid", "" + uid);
								this.system.putStringValue("username", "" + uid);
							}

							if (!jsonResult_2.isNull("mobile")) {
								String strMobile = jsonResult_2.getString("mobile");
								this.system.putStringValue("phone", "" + strMobile);
							}
							if (!jsonResult_2.isNull("city")) {
								String strCity = jsonResult_2.getString("city");
								this.system.putStringValue("city", "" + strCity);
							}
							if (!jsonResult_2.isNull("cfid")) { // bbs 我的小区的id
								String strFid = jsonResult_2.getString("cfid");
								this.system.putStringValue("fid", "" + strFid);
							}
							if (!jsonResult_2.isNull("name")) { // 昵称
								String strName = jsonResult_2.getString("name");
								this.system.putStringValue("name", "" + strName);
							}

							if (!jsonResult_2.isNull("imqun")) {
								String imqun = jsonResult_2.getString("imqun");
								this.system.putStringValue("imqun", "" + imqun);
							}
							if (!jsonResult_2.isNull("bio")) {
								String strBio = jsonResult_2.getString("bio");
								this.system.putStringValue("bio", "" + strBio);
							}
							// Stored keys don't always match the JSON keys: sightml is saved as
							// signhtml, isstop as is_stop_open_door and cfid as fid.
							if (!jsonResult_2.isNull("sightml")) { // 个性签名
								String strSign = jsonResult_2.getString("sightml");
								this.system.putStringValue("signhtml", "" + strSign);
							}
							if (!jsonResult_2.isNull("age")) {
								String strAge = jsonResult_2.getString("age");
								this.system.putStringValue("age", "" + strAge);
							}
							if (!jsonResult_2.isNull("isstop")) {
								String strIsStopOpenDoor = jsonResult_2.getString("isstop");
								this.system.putStringValue("is_stop_open_door", "" + strIsStopOpenDoor);
							}
							// 缓存小区本地位置id，地址
							if (!jsonResult_2.isNull("fw"))
							{
								String strAddress = jsonResult_2.getString("fw");
								// fw holds another JSON string; a parse error here is caught
								// locally, so a bad address does not turn a successful login into
								// a failure, and keys written before the error stay stored.
								try {
									JSONObject jsonObject = new JSONObject(strAddress);
									// bbs 我的小区的id
									if (!jsonObject.isNull("fid")) {
										String bbs_village_id = jsonObject.getString("fid");
										this.system.putStringValue("bbs_village_id", bbs_village_id);
									}
									// 小区id
									if (!jsonObject.isNull("xqid")) {
										String strVillageId = jsonObject.getString("xqid");
										this.system.putStringValue("village_id", strVillageId);
									}
									// 小区名称
									if (!jsonObject.isNull("xqname")) {
										String strVillageName = jsonObject.getString("xqname");
										this.system.putStringValue("village_name", strVillageName);
									}
									// 房屋Id
									if (!jsonObject.isNull("fwid")) {
										String strRoomId = jsonObject.getString("fwid");
										this.system.putStringValue("room_id", strRoomId);
									}
									// 房屋名称
									if (!jsonObject.isNull("bianhao")) {
										String strRoomName = jsonObject.getString("bianhao");
										this.system.putStringValue("room_name", strRoomName);
									}
									// 楼栋id
									if (!jsonObject.isNull("louid")) {
										String strBuildId = jsonObject.getString("louid");
										this.system.putStringValue("build_id", strBuildId);
									}
									// 楼栋name
									if (!jsonObject.isNull("louname")) {
										String strBuildName = jsonObject.getString("louname");
										this.system.putStringValue("build_name", strBuildName);
									}
									// 单元号Id
									if (!jsonObject.isNull("dyid")) {
										String strUnitId = jsonObject.getString("dyid");
										this.system.putStringValue("unit_id", strUnitId);
									}
									// 单元号
									if (!jsonObject.isNull("dyname")) {
										String strUnitName = jsonObject.getString("dyname");
										this.system.putStringValue("unit_name", strUnitName);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						bool = 1;
					} else {
						String msg = jsonResult.getString("msg");
						// Only these two server messages produce the wrong-credentials toast; any
						// other rejection fails silently.
						if ((msg.equals("login_error")) || (msg.equals("mobile_error"))) {
							MyToast.toast(this.context, "账号或密码错误！");

						}
						bool = 0;
					}
				} catch (JSONException e) {
					// Any JSON error above ends here, including a missing flag, token or msg key;
					// preference writes made before the error are not undone.
					bool = 0;
					MyToast.toast(this.context, "登录失败,请检查账户是否正确！");

				}
			}
		}
		return bool;
	}
}
