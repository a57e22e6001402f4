/*
 * Shows one forum thread: a list header with the subject, author, date, view count, avatar and a
 * WebView rendering the post body, followed by a paged list of replies, each with its nested
 * comments. Each server call goes through RequestData, and its response comes back to the shared
 * Handler as a String under a numeric code that picks the parser. Code 3 is sent once, when the
 * WebView first finishes loading, and it starts the follow-up fetches for views, likes, images,
 * replies and favorite status. The fields list and commentList stay index-aligned and are shared
 * with CommentyAdapter. Changed view and reply counts are broadcast back to the listing screen
 * chosen by the "tag" extra.
 */
package com.drarilia.lingtong.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.CommentyAdapter;
import com.drarilia.lingtong.adapter.PraiseGridAdapter;
import com.drarilia.lingtong.custom.MaxRoundImageView;
import com.drarilia.lingtong.custom.NoScrollGridView;
import com.drarilia.lingtong.custom.XListView;
import com.drarilia.lingtong.data.ParseData;
import com.drarilia.lingtong.downloadimg.AsyncImageLoader;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.img.ImagePagerActivity;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.model.CommentyInfo;
import com.drarilia.lingtong.model.FriendsInfo;
import com.drarilia.lingtong.model.ThemeInfo;
import com.drarilia.lingtong.persion.FriendInfoActivity;
import com.drarilia.lingtong.persion.MyInfoActivity;
import com.drarilia.lingtong.persion.PraisePersionActivity;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CancelNotification;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.wellcome.WelcomeActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailMessageActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private Button backButton, btnSend;
	private EditText edit;
	private Button closeBtn;

	Dialog progressDialog;
	private SharedPreferencesHelper system;
	private String userId;
	private XListView listview;
	private WebView webview;

	private CommentyAdapter adapter;
	private TextView views, line;
	private ThemeInfo info;
	/**
	 * The thread id is appended to this base to form the page that the header WebView loads.
	 */
	private final String HTTP_URL = "http://app.example:81/api/menjin/wenzhang.php?tid=";
	/**
	 * The thread id is appended to this base to form the link handed to the share sheet.
	 */
	private final String SHARE_URL = "http://app.example:81/api/menjin/forum_viewthreadwebshare.php?tid=";
	/**
	 * Key of the Intent extra that carries the ThemeInfo. onCreate and the header code dereference
	 * it with no null check, so every caller must supply it.
	 */
	public final String THEME_INFO = "themeinfo";
	private final String URL_ADD_COMMENT = "http://app.example:81/api/menjin/dianping.php";
	private final String URL_COMMENT = "http://app.example:81/api/menjin/pinglun.php";
	private final String URL_REPLAY = "http://app.example:81/api/menjin/bbsreply.php";
	/**
	 * Host prefix that initShare puts in front of the relative image path taken from
	 * ThemeInfo.img.
	 */
	private final String URL_HEAD = "http://app.example:81";
	private final String URL_IMG = "http://app.example:81/api/menjin/forum_post_pic.php";
	private final String URL_PRAISE = "http://app.example:81/api/menjin/forum_thread_zan.php";
	private final String URL_SUM_PRAISE = "http://app.example:81/api/menjin/forum_thread_zan_uid.php";
	private final String URL_GET_VIEWS = "http://app.example:81/api/menjin/thread_views.php";
	private RelativeLayout titleLayout, commentyLayout;
	private LinearLayout bottomLayout, praiseLayout, collectLayout, commLayout,
			praisePersionLayout;

	/**
	 * Uids of users who liked the thread. The same list object is given to CommentyAdapter and
	 * PraiseGridAdapter, so changes here show up in both after a notify.
	 */
	private List<String> arrayUid = new ArrayList<String>();
	/**
	 * True while the input box targets a nested comment on the reply at index item (set by message
	 * 7). False means a top-level reply. replayPost reads it to pick the endpoint.
	 */
	private boolean badd = false;
	/**
	 * Guards onPageFinished so message 3, and with it the follow-up fetches, is sent only on the
	 * first finished load.
	 */
	private boolean pageLoaded = false;
	private ImageButton shareBtn;
	private ImageView praise, collect;
	/**
	 * Receives the 80x80 scaled share thumbnail from initShare, either at once or later from the
	 * loader callback.
	 */
	Bitmap bitmap = null;
	String shareUrl,strTitle,strContent,strImg;

	/**
	 * One string per entry of list, at the same index: that reply's nested comments as "name：text"
	 * lines joined by newlines, or "" when it has none.
	 */
	private List<String> commentList = new ArrayList<String>();

	/**
	 * countPage is the total number of reply pages, as reported by the first parsed reply.
	 * countPraise is the like count the server sends, and it is what the header shows.
	 */
	private int countPage = 0, countPraise = 0;

	private PraiseGridAdapter gridAdapter = null;
	private NoScrollGridView gridview;
	private TextView title;
	private MaxRoundImageView imgView;

	/**
	 * item is the index in list of the reply being commented on. nTag (0 to 3) picks which set of
	 * broadcast action names is used.
	 */
	private int item = 0, nTag = 0;

	/**
	 * Replies accumulated across every page loaded so far, in server order.
	 */
	private List<CommentyInfo> list = new ArrayList<CommentyInfo>();
	/**
	 * Full URLs of the thread's images, built by parseImgs. imageBrower uses them to open the
	 * gallery at the tapped picture.
	 */
	private String[] maxImg = null;

	/**
	 * Current reply page, starting at 1. onLoadMore advances it, and parseCommentyResult steps it
	 * back when a page comes back empty.
	 */
	private int page = 1;
	private TextView sumView;

	/**
	 * Author profile from message 4. It stays null until that response arrives, and userInfor does
	 * nothing for other users while it is null.
	 */
	private FriendsInfo userInfo = null;
	/**
	 * Created during field initialisation on the UI thread, so every parser below runs on the UI
	 * thread and may touch views. Each case casts msg.obj to the raw response String.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String strReplayResult = (String) msg.obj;
				parseReplayResult(strReplayResult);
				break;
			case 2:
				String strComment = (String) msg.obj;
				parseCommentyResult(strComment,0);
				break;
			case 3:
				// The five requests are issued from a worker thread. Their responses come back
				// here as messages 11, 10, 5, 2 and 13.
				new Thread() {
					@Override
					public void run() {
						getNewViews();
						getSumPraises();
						getImgUrl();
						getCommenty();
						getCollect();
					}
				}.start();
				break;
			case 4:
				String strUserInfo = (String) msg.obj;
				ParseData parseData = new ParseData();
				// Mode 2 of parseResult is used for the profile response. Only the first parsed
				// entry is kept as the author's profile.
				List<FriendsInfo> listInfo = parseData.parseResult(strUserInfo,
						2);
				if (!listInfo.isEmpty() && listInfo.size() > 0) {
					userInfo = listInfo.get(0);
				}
				break;
			case 5:
				String strResultImg = (String) msg.obj;
				parseImgs(strResultImg);
				break;
			case 7:
				// arg1 is the index of the target reply in list. obj is an optional display name
				// shown in the input hint.
				item = msg.arg1;
				String strName = (String) msg.obj;
				if (strName != null && !strName.equals("")) {
					edit.setHint("回复" + strName);
				}
				badd = true;
				commentyLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case 8:
				// badd is cleared before parsing, so the next send is a top-level reply even if
				// parsing fails.
				badd = false;
				String strValue8 = (String) msg.obj;
				praseReplySomeResult(strValue8);
				break;
			case 9:
				String strResultPraise = (String) msg.obj;
				prasePraiseResult(strResultPraise);
				break;
			case 10:
				String strResultSum = (String) msg.obj;
				praseSumResult(strResultSum);
				break;
			case 11:
				String strResultViews = (String) msg.obj;
				praseViews(strResultViews);
				break;
			case 12:
				String strCollectResult = (String) msg.obj;
				parseCollectResult(strCollectResult);
				break;
			case 13:
				String strIsCollect = (String) msg.obj;
				parseIsCollect(strIsCollect);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_message);
		// A missing "tag" extra defaults to 0, which selects the first set of broadcast actions.
		nTag = this.getIntent().getIntExtra("tag", 0);

		system = new SharedPreferencesHelper(this, "system");
		// Logged-in user id from the "system" preferences. If it is null, onItemClick and
		// userInfor treat every author as the current user.
		userId = system.getStringValue("uid");
		backButton = (Button) findViewById(R.id.backButton);
		shareBtn = (ImageButton) findViewById(R.id.setupButton);
		btnSend = (Button) findViewById(R.id.btn_send);
		closeBtn = (Button) findViewById(R.id.closeBtn);
		title = (TextView) findViewById(R.id.topTitle);
		edit = (EditText) findViewById(R.id.et_sendmessage);
		praise = (ImageView) findViewById(R.id.praiseImg);
		collect = (ImageView) findViewById(R.id.collectImg);
		listview = (XListView) findViewById(R.id.listview);

		titleLayout = (RelativeLayout) findViewById(R.id.nearTitleLayout);
		commentyLayout = (RelativeLayout) findViewById(R.id.commentyLayout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		praiseLayout = (LinearLayout) findViewById(R.id.praiseLayout);
		collectLayout = (LinearLayout) findViewById(R.id.collectLayout);
		commLayout = (LinearLayout) findViewById(R.id.commLayout);
		// The thread passed in by the caller. It must be read before addListViewHead and
		// initShare, which both use it.
		info = (ThemeInfo) this.getIntent().getSerializableExtra(THEME_INFO);

		shareUrl = SHARE_URL + info.tid;
		title.setText("帖子");
		backButton.setText("");
		btnSend.setText("回复");
		backButton.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		commLayout.setOnClickListener(this);
		// 设置刷新图标
		listview.setPullRefreshEnable(false);
		// Load-more stays off until parseCommentyResult finds that more than one page exists.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		CancelNotification.cancelNotification(this);
		// Creates the header, the adapter and the WebView. It must run before onResume and
		// onPause, which call into webview.
		addListViewHead();

		// Touching the input box switches the list to always-scroll transcript mode, so it jumps
		// to the newest row whenever its data changes.
		edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listview.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				return false;
			}
		});

		initShare();
		// The author profile is fetched off the UI thread, and its response returns as message 4.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getUserInformation();
			}
		}).start();
	}

	/**
	 * 关闭软键盘
	 */
	private void closeKeyboard() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Paired with webview.onPause, so the page's timers and scripts pause while the screen is
		// hidden.
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}

	/**
	 * Maps true to 0 and false to 1.
	 */
	public int getSendType(boolean flag) {
		if (flag) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only a "msg" value of "yes" marks the thread as favorited. Any other value, or a malformed
	 * body, leaves the default icon.
	 */
	private void parseIsCollect(String result) {
		if (result != null && !result.equals("") && result.contains("msg")) {
			try {
				JSONObject obj = new JSONObject(result);
				String msg = obj.getString("msg");
				if (msg != null && !msg.equals("")) {
					if ("yes".equals(msg)) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								this.getResources(),
								R.drawable.ic_collect_bbs_pre);
						if (bitmap != null) {
							collect.setImageBitmap(bitmap);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On "ok" the new reply is appended locally from the input text rather than by refetching the
	 * page. The other known codes only pick a failure toast.
	 */
	private void parseReplayResult(String result) {
		if (result != null && !result.equals("") && result.contains("msg")) {
			String toast = "回帖失败";
			JSONObject obj = null;
			try {
				obj = new JSONObject(result);
				String msg = obj.getString("msg");
				if (msg.equals("ok")) {
					commentyLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					CommentyInfo infoBbs = new CommentyInfo();
					// The server's "id" becomes the reply's pid, which a later nested comment on
					// this reply sends back.
					if (!obj.isNull("id")) {
						infoBbs.pid = obj.getString("id");
					}
					// The text is read before edit is cleared below. Clearing first would store an
					// empty reply.
					infoBbs.content = edit.getText().toString().trim();
					infoBbs.date = DateUtil.getCurrentDate();
					infoBbs.nickname = system.getStringValue("name");
					infoBbs.img="http://www.site.example/uc_server/avatar.php?uid=" + userId
							+ "&size=small.jpg";
					infoBbs.uid = userId;
					edit.setText("");
					list.add(infoBbs);
					// An empty nested-comment entry keeps commentList the same length as list.
					commentList.add("");
					adapter.setNoticeList(list, commentList);
					adapter.notifyDataSetChanged();
					// Scrolls to the last adapter row, which is the reply just added.
					listview.setSelection(adapter.getCount() - 1);
					toast = "回帖成功";
				} else if (msg.equals("thread_nonexistence")) {
					toast = "当前主题不存在或已被删除或正在被审核";
				} else if (msg.equals("post_thread_closed")) {
					toast = "当前主题关闭";
				} else if (msg.equals("post_message_toolong")) {
					toast = "抱歉, 您回复的帖子内容超出限制长度";
				} else {
					toast = "回帖失败";
				}
				MyToast.toast(DetailMessageActivity.this, toast);
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	}

	/**
	 * 赞
	 * 
	 * @param result
	 */
	private void prasePraiseResult(String result) {
		// "ok" marks the like icon, puts the current user first in arrayUid and shows or refreshes
		// the liker grid. "yizan" means this user already liked the thread.
		if (result != null && !result.equals("") && result.contains("msg")) {
			String toast = "操作失败，请重试!";
			try {
				JSONObject obj = new JSONObject(result);
				if (!obj.isNull("msg")) {
					String msg = obj.getString("msg");
					if (msg != null || !msg.equals("")) {
						if ("ok".equals(msg)) {
							toast = "赞成功";
							Bitmap bitmap = BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.ic_praise_pre);
							if (bitmap != null) {
								praise.setImageBitmap(bitmap);
							}
							// Inserting at index 0 puts the newest liker first. The label below
							// counts arrayUid entries, not countPraise.
							arrayUid.add(0, userId);
							// A null gridAdapter means shownPraisepersion never ran (there were no
							// likers), so the grid and separator are first made visible here.
							if (gridAdapter == null) {
								if (line != null && !line.isShown()) {
									line.setVisibility(View.VISIBLE);
								}
								praisePersionLayout.setVisibility(View.VISIBLE);
								sumView.setText(arrayUid.size() + " 人赞过");
								gridAdapter = new PraiseGridAdapter(arrayUid,
										this);
								gridview.setAdapter(gridAdapter);
							} else {
								sumView.setText(arrayUid.size() + " 人赞过");
								gridAdapter.setNoticeList(arrayUid);
								gridAdapter.notifyDataSetChanged();
							}
						} else if ("yizan".equals(msg)) {
							toast = "亲-您已经赞过啦!";
						} else {
							toast = "操作失败，请重试!";
						}
						MyToast.toast(DetailMessageActivity.this, toast);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * "msg" is an object with authorname and comment, added as one "name：comment" line under the
	 * reply at item. For example, an entry "A：hi" plus author B with comment "ok" becomes
	 * "A：hi\nB：ok".
	 */
	private void praseReplySomeResult(String result) {
		if (result != null && !result.equals("") && result.contains("msg")) {
			JSONObject obj = null;
			// The input box is closed and cleared before parsing, so this happens whatever the
			// body contains.
			commentyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			edit.setText("");
			try {
				obj = new JSONObject(result);
				obj = obj.getJSONObject("msg");
				String name = "", content = "";
				if (!obj.isNull("authorname")) {
					name = obj.getString("authorname");
					name = name + "：";
				}

				if (!obj.isNull("comment")) {
					content = obj.getString("comment");
				}
				name = name + content;
				// When item is out of range, the comment is dropped and the list is only redrawn.
				if (item < commentList.size()) {
					content = commentList.get(item);
					if (content != null && !content.equals("")) {
						content = content + "\n" + name;
					} else {
						content = name;
					}
					commentList.set(item, content);
				}
				adapter.setNoticeList(list, commentList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	}

	/**
	 * 解析赞过的人数和用户
	 * 
	 * @param result
	 */
	private void praseSumResult(String result) {
		// Reads the like count and the liker uids, and marks the like icon when the current user
		// is among them. A count of zero leaves the grid hidden.
		if (result != null && !result.equals("") && result.contains("count")) {
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray jsonArray = null;
				if (!obj.isNull("count")) {
					countPraise = obj.getInt("count");
					if (countPraise > 0) {
						if (line != null && !line.isShown()) {
							line.setVisibility(View.VISIBLE);
						}
						if (!obj.isNull("uid")) {
							jsonArray = obj.getJSONArray("uid");
							String uid;
							// Cleared before refilling, so this response replaces any earlier
							// liker list.
							arrayUid.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element is an object whose recommenduid is added even when
								// empty. Only non-empty uids are compared with the current user.
								JSONObject o = (JSONObject) jsonArray.opt(i);
								uid = o.getString("recommenduid");
								arrayUid.add(uid);
								if (uid != null && !uid.equals("")) {

									if (userId != null && userId.equals(uid)) {
										Bitmap bitmap = BitmapFactory
												.decodeResource(
														this.getResources(),
														R.drawable.ic_praise_pre);
										if (bitmap != null) {
											praise.setImageBitmap(bitmap);
										}
									}
								}
							}
							shownPraisepersion();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a fresh grid adapter on every call. The label shows the server's count, which can
	 * differ from the number of uids received.
	 */
	private void shownPraisepersion() {
		if (arrayUid.size() > 0) {
			praisePersionLayout.setVisibility(View.VISIBLE);
			sumView.setText(countPraise + " 人赞过");
			gridAdapter = new PraiseGridAdapter(arrayUid, this);
			gridview.setAdapter(gridAdapter);
		} else {
			gridview.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends one page of replies to list, then fills commentList for the new rows only. The loop
	 * starts at commentList.size(), so after a 10-reply first page and a 10-reply second page it
	 * visits indexes 10 to 19.
	 */
	private void parseCommentyResult(String result,int type) {
		if (result != null && !result.equals("")) {
			ParseData data = new ParseData();
			int oldSize = list.size();
			list.addAll(data.parseCommentyResult(result));
			if (list.isEmpty() || list.size() < 1) {// 无数据

			} else {
				if (line != null && !line.isShown()) {
					line.setVisibility(View.VISIBLE);
				}
				String strComment = null;
				// countPage is taken only when it is above 1. A single-page thread leaves it at 0,
				// and load-more stays disabled.
				if (1 < list.get(0).countpage) {
					countPage = list.get(0).countpage;
				}
				for (int i = commentList.size(); i < list.size(); i++) {
					strComment = list.get(i).comment;
					if (strComment != null && !strComment.equals("")) {
						praiseUserComment(strComment);
					} else {
						commentList.add("");
					}

				}
			}
			// An empty page after a load-more undoes the increment, so the next pull asks for the
			// same page again. For example, an empty page 3 sets page back to 2.
			if (page > 1 && list.size() == oldSize) {
				page--;
			}

			if (page < countPage) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
			adapter.setNoticeList(list, commentList);
			adapter.notifyDataSetChanged();
			onLoad();
			// Tells the listing screen how many replies are now loaded, as list.size(), keyed by
			// thread id. The action name depends on nTag.
			if (list.size() > 0) {
				String strActivity = "";
				switch (nTag) {
				case 0:
					strActivity = "cityComment";
					break;
				case 1:
					strActivity = "communityComment";
					break;
				case 2:
					strActivity = "driverComment";
					break;
				case 3:
					strActivity = "autoComment";
					break;
				}
				Intent intentBrocast = new Intent();
				intentBrocast.setAction(strActivity);
				intentBrocast.putExtra("tid", info.tid + "");
				intentBrocast.putExtra("replies", list.size() + "");
				sendBroadcast(intentBrocast);
			}
		}
	}

	/**
	 * Adds exactly one entry to commentList on every path, including empty input and JSON errors,
	 * which keeps it aligned with list. Two items become "A：x\nB：y", with no trailing newline.
	 */
	private void praiseUserComment(String result) {
		if (result != null && !result.equals("")) {
			try {
				JSONArray array = new JSONArray(result);
				int length = array.length();
				StringBuffer buffer = new StringBuffer();
				JSONObject obj = null;
				String comment, name;
				for (int i = 0; i < length; i++) {
					obj = (JSONObject) array.get(i);
					comment = obj.getString("comment");
					name = obj.getString("authorname");
					buffer.append(name);
					buffer.append("：");
					buffer.append(comment);
					if (i < (length - 1)) {
						buffer.append("\n");
					}
				}
				commentList.add(buffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				commentList.add("");
			}
		} else {
			commentList.add("");
		}

	}

	/**
	 * data.img is a comma-separated list of relative paths. Each is prefixed with the site host,
	 * so "/a.jpg,/b.jpg" gives two full URLs in the same order.
	 */
	private void parseImgs(String result) {
		if (result != null && !result.equals("") && result.contains("data")) {
			try {
				JSONObject obj = new JSONObject(result);
				obj = obj.getJSONObject("data");
				if (!obj.isNull("img")) {
					String img = obj.getString("img");
					if (img != null && !img.equals("")) {
						maxImg = img.split(",");
						for (int i = 0; i < maxImg.length; i++) {
							maxImg[i] = "http://www.site.example" + maxImg[i];
						}
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflates the thread header, fills it from info, installs the adapter and configures and
	 * starts the WebView that shows the post body.
	 */
	private void addListViewHead() {
		// 获得layoutInflater来操作布局
		View view = this.getLayoutInflater().inflate(
				R.layout.top_detail_message, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		imgView = (MaxRoundImageView) view.findViewById(R.id.headImg);
		gridview = (NoScrollGridView) view.findViewById(R.id.gridView);
		praisePersionLayout = (LinearLayout) view
				.findViewById(R.id.praisePersionLayout);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView date = (TextView) view.findViewById(R.id.date);
		views = (TextView) view.findViewById(R.id.views);
		line = (TextView) view.findViewById(R.id.line);
		sumView = (TextView) view.findViewById(R.id.sum);
		webview = (WebView) view.findViewById(R.id.webview);

		title.setText(info.subject);
		name.setText(info.authorname);
		String strTime = DateUtil.friendlyDate(info.dateline);
		date.setText(strTime);
		int viewsCount = info.views;
		// A negative view count leaves the label as laid out.
		if (viewsCount >= 0) {
			views.setText("浏览(" + viewsCount + ")");
		}
		setImg(imgView, info.headImg);

		// The header is added before setAdapter, which older ListView versions require.
		listview.addHeaderView(view);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// The adapter shares the same list, commentList and arrayUid objects, and receives the
		// handler so it can post messages to it.
		adapter = new CommentyAdapter(handler, this, list, commentList,
				arrayUid);
		listview.setAdapter(adapter);
		imgView.setOnClickListener(this);
		praisePersionLayout.setOnClickListener(this);

		// 其他设置
		gridview.setClickable(false);
		gridview.setPressed(false);
		gridview.setEnabled(false);

		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setSaveFormData(false);
		webview.requestFocus();
		webview.getSettings().setJavaScriptEnabled(true);// 设置运行JS
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		// Network images are held back so the text renders first. onPageFinished turns them back
		// on.
		webview.getSettings().setBlockNetworkImage(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Disables the cache, so the post body is fetched fresh on every load.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		// 加载需要显示的网页
		webview.loadUrl(HTTP_URL + info.tid);

		// The name "imagelistner" must match the window object used in the script injected by
		// addImageClickListner.
		webview.addJavascriptInterface(new WebJavascriptInterface(),
				"imagelistner");
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * 新的浏览数
	 */
	private void getNewViews() {
		// Fetches the current view count. The response arrives as message 11.
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		RequestData data = new RequestData(this, params, handler,
				URL_GET_VIEWS, 11);
		data.getData();
	}

	/**
	 * 获得收藏的信息
	 */
	private void getCollect() {
		// Asks whether the current user has favorited this thread. The response arrives as message
		// 13.
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		params.add("uid", userId + "");
		RequestData requestData = new RequestData(this, params, handler,
				"http://app.example:81/api/menjin/isfavoritethread.php", 13);
		requestData.getData();
	}

	/**
	 * Updates the label and broadcasts the new count only when the server's value is present, not
	 * "null" and different from the count the thread was opened with.
	 */
	private void praseViews(String result) {
		if (result != null && !result.equals("") && result.contains("views")) {
			JSONObject subObject = null;
			try {
				subObject = new JSONObject(result);
				String views = subObject.getString("views");
				String strOld = "" + info.views;
				if (views != null && !views.equals("") && !views.equals(strOld)
						&& !views.equals("null")) {
					this.views.setText("浏览(" + views + ")");
					String strActivity = null;
					switch (nTag) {
					case 0:
						strActivity = "cityViews";
						break;
					case 1:
						strActivity = "communityViews";
						break;
					case 2:
						strActivity = "driverViews";
						break;
					case 3:
						strActivity = "autoViews";
						break;
					}
					Intent intentBrocast = new Intent();
					intentBrocast.setAction(strActivity);
					intentBrocast.putExtra("tid", info.tid + "");
					intentBrocast.putExtra("views", views + "");
					sendBroadcast(intentBrocast);
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * If loadImage returns a bitmap, it is shown at once. Otherwise the callback sets it on the
	 * view it is given when the download completes.
	 */
	private void setImg(ImageView imgView, String url) {
		AsyncImageLoader loader = new AsyncImageLoader(this);
		Bitmap bitmap = loader.loadImage(0, imgView, url,
				new AsyncImageLoader.ImageDownloadCallBack() {

					@Override
					public void onImageDownloaded(ImageView imageView,
							Bitmap bitmap) {

						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			imgView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 获取会员信息
	 */
	private void getUserInformation() {
		// Looks up the thread author by info.userId. The response arrives as message 4.
		RequestParams params = new RequestParams();
		params.add("fusername", info.userId);
		RequestData data = new RequestData(this, params, handler,
				"http://app.example:81/api/menjin/userinfo.php", 4);
		data.getData();
	}

	/**
	 * 获取评论信息
	 */
	private void getCommenty() {
		// Requests the reply page numbered by the current page. The response is parsed as message
		// 2.
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		params.add("page", page + "");
		RequestData data = new RequestData(this, params, handler, URL_COMMENT,
				2);
		data.getData();
	}

	/**
	 * 获取图片方法
	 */
	private void getImgUrl() {
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		RequestData data = new RequestData(this, params, handler, URL_IMG, 5);
		data.getData();
	}

	/**
	 * 获得赞过的人数和用户
	 */
	private void getSumPraises() {
		// Requests the like count and liker uids. The response arrives as message 10.
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		RequestData data = new RequestData(this, params, handler,
				URL_SUM_PRAISE, 10);
		data.getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		View contentView = view.findViewById(R.id.content);
		if (contentView == null || contentView.getTag() == null) {
			return;
		}
		CommentyInfo info = (CommentyInfo) contentView.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (userId != null && !userId.equals(info.uid)) {
			FriendsInfo friendsInfo = new FriendsInfo();
			friendsInfo.uid = info.uid;
			friendsInfo.imgUrl=info.img;
			friendsInfo.nickName = info.nickname;
			friendsInfo.userName = info.username;
			friendsInfo.gender = info.gender;
			friendsInfo.age = info.birthyear;
			friendsInfo.constellation = info.constellation;
			// The address shown on the profile is the reply's address with xiaoqu appended.
			friendsInfo.nowaddress = info.address + info.xiaoqu;
			bundle.putSerializable("friend_info", friendsInfo);
			intent.putExtras(bundle);
			intent.setClass(DetailMessageActivity.this,
					FriendInfoActivity.class);
		} else {
			intent.putExtra("flag", 0);
			intent.setClass(DetailMessageActivity.this,
					MyInfoActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * 停止刷新
	 */
	public void onLoad() {
		// Ends both pull animations. It is called after every reply page and when no further page
		// exists.
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// After a one-second delay, requests the next page if one remains. Otherwise it just stops
		// the load-more spinner.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (page < countPage) {
					page++;
					getCommenty();
				} else {
					onLoad();
				}
			}
		}, 1000);
	}

	/**
	 * When the "current_activity" preference is "true", opens WelcomeActivity and finishes this
	 * screen.
	 */
	private void isCurrentActivity() {
		String strValue = system.getStringValue("current_activity");
		if (strValue != null && "true".equals(strValue)) {
			Intent it = new Intent();
			it.setClass(this, WelcomeActivity.class);
			startActivity(it);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back still reaches super.onKeyDown after the check, so the usual back handling also
		// happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isCurrentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// Restores the network images that were blocked while the page loaded.
			webview.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			// html加载完成之后，添加监听图片的点击js函数
			addImageClickListner();
			// onPageFinished can fire on later loads too. The flag keeps the follow-up fetches to
			// a single run.
			if (!pageLoaded) {
				pageLoaded = true;
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		// 这个方法用来在加载页面发生错误的时候执行。
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load hides the post body, leaving the header text and the replies.
			webview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown.
		webview.destroy();

	}

	/**
	 * 添加图片点击时间
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
		webview.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function() " + "     {"
				+ "          window.imagelistner.openImage(this.src);  "
				+ "    }" + "  }" + "})()");
	}

	/**
	 * Builds the share sheet from the fields prepared by initShare. It falls back to a fixed image
	 * URL when the thread has no picture.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare(); 
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// Silent mode is turned on for the share sheet.
		oks.setSilent(true);
		// title标题，印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网微博使用
		oks.setTitle(strTitle);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(strContent);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		if(strImg != null && strImg.length()>0){
			oks.setImageUrl(strImg);
		}else{
			oks.setImageUrl("http://app.example:81/1x1.jpg");//默认图片
		}
		// url在微信、Facebook等平台中使用
		oks.setUrl(shareUrl);
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);

		// Adjusts content per target: one named platform gets the link appended to its text. The
		// other truncates a title over 30 characters to its first 29 and text over 40 characters
		// to its first 39, so a 35-character title keeps 29.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				// 改写二级页面分享内容逻辑主题
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(strContent+shareUrl);
				}else {
				    if ("QQ".equals(platform.getName())) {
					    if (30 < strTitle.length()) {
					        paramsToShare.setTitle(strTitle.substring(0, 29));
					    }
					    if (40 < strContent.length()) {
					        paramsToShare.setText(strContent.substring(0, 39));
					    }
				    }
				}
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// isCurrentActivity may already finish and open the welcome screen. finish is called
			// either way.
			isCurrentActivity();
			finish();
			break;
		case R.id.setupButton:
			showShare();
			break;
		case R.id.headImg:
			userInfor();
			break;
		case R.id.btn_send:// 回复主贴
			replayPost();
			break;
		case R.id.closeBtn:
			// Closing the input box clears badd, so the next send is a top-level reply.
			badd = false;
			commentyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.commLayout:
			commentyLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.praiseLayout:
			// 赞
			praisePost();
			break;
		case R.id.praisePersionLayout:
			Intent intent = new Intent();
			intent.setClass(DetailMessageActivity.this,
					PraisePersionActivity.class);
			intent.putExtra("tid", info.tid + "");
			intent.putExtra("flag", "message");
			startActivity(intent);
			break;
		case R.id.collectLayout:// 收藏
			collectBbs();
			break;
		}

	}

	/**
	 * Sends the trimmed input. With badd set, it posts a nested comment on the reply at item using
	 * that reply's pid (message 8). Otherwise it posts a top-level reply (message 1). Empty input
	 * only shows a toast.
	 */
	private void replayPost() {
		String strEdit = edit.getText().toString().trim();
		if (strEdit == null || strEdit.equals("")) {
			MyToast.toast(this, "请输入内容!");
			return;
		}
		RequestData data=null;
		RequestParams params = new RequestParams();
		// The loading dialog is created here and handed to RequestData together with the request.
		Dialog dialog = new LoadingDialog(DetailMessageActivity.this)
				.AlertLoadingDialog("正在提交数据...");
		params.add("uid", userId);
		if (badd) {
			String pid = list.get(item).pid;
			params.add("tid", info.tid + "");
			params.add("pid", pid);
			params.add("comment", strEdit);
			data = new RequestData(this,params,dialog, handler,URL_ADD_COMMENT,8);
		} else {
			params.add("tid", info.tid + "");
			params.add("message", strEdit);
			data = new RequestData(this,params, dialog, handler,URL_REPLAY,1);
		}
		data.getData();
	}

	/**
	 * 赞方法
	 */
	private void praisePost() {
		// Sends a like for this thread as the current user. The response arrives as message 9.
		RequestParams params = new RequestParams();
		params.add("tid", info.tid + "");
		params.add("uid", userId + "");
		RequestData data = new RequestData(this, params, handler, URL_PRAISE,
				9);
		data.getData();
	}

	/**
	 * 收藏
	 */
	private void collectBbs() {
		RequestParams params = new RequestParams();
		// This endpoint takes the thread id under "id", not "tid". The response arrives as message
		// 12.
		params.add("id", info.tid + "");
		params.add("uid", userId + "");
		RequestData data = new RequestData(
				this,
				params,
				handler,
				"http://app.example:81/api/menjin/addfavoritethread.php",
				12);
		data.getData();
	}
	
	/**
	 * "success" marks the favorite icon. "favorite_repeat" and "favorite_cannot_favorite" choose
	 * their own toasts, and anything else shows the generic failure text.
	 */
	private void parseCollectResult(String result) {
		if (result != null && !result.equals("") && result.contains("msg")) {
			String toast = "收藏失败，请重试!";
			try {
				JSONObject obj = new JSONObject(result);
				if (!obj.isNull("msg")) {
					String msg = obj.getString("msg");
					if (msg != null || !msg.equals("")) {
						if ("success".equals(msg)) {
							toast = "收藏成功";
							Bitmap bitmap = BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.ic_collect_bbs_pre);
							if (bitmap != null) {
								collect.setImageBitmap(bitmap);
							}
						} else if ("favorite_repeat".equals(msg)) {
							toast = "亲-您已经收藏过啦!";
						} else if ("favorite_cannot_favorite".equals(msg)) {
							toast = "抱歉，该贴无法收藏";
						} else {
							toast = "收藏失败，请重试!";
						}
						MyToast.toast(DetailMessageActivity.this, toast);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Avatar tap. For another author, it opens their profile only once message 4 has filled
	 * userInfo. For the current user, it opens their own page with flag 0.
	 */
	private void userInfor() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (userId != null && !userId.equals(info.uid)) {
			if (userInfo != null) {
				bundle.putSerializable("friend_info", userInfo);
				intent.putExtras(bundle);
				intent.setClass(DetailMessageActivity.this,
						FriendInfoActivity.class);
				startActivity(intent);
			}

		} else {
			intent.putExtra("flag", 0);
			intent.setClass(DetailMessageActivity.this,
					MyInfoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Object exposed to page script as "imagelistner". Its openImage is called by the click
	 * handlers that addImageClickListner attaches to every img element.
	 */
	public class WebJavascriptInterface {

		WebJavascriptInterface() {
		}

		@JavascriptInterface
		public void openImage(String img) {
			imageBrower(img);
		}
	}

	/**
	 * 加载大图的方法
	 * 
	 * @param img
	 */
	private void imageBrower(String img) {
		// If the tapped URL is among maxImg, the gallery opens on all thread images at that index.
		// For example, tapping b in [a, b, c] opens at index 1. Otherwise only the tapped image is
		// shown.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		if (maxImg != null && maxImg.length > 0) {
			int i = getItem(img);
			if (i >= 0) {
				intent.putExtra("image_urls", maxImg);
				intent.putExtra("image_index", i);
			} else {
				intent.putExtra("image_urls", new String[] { img });
				intent.putExtra("image_index", 0);
			}
		} else {
			intent.putExtra("image_urls", new String[] { img });
			intent.putExtra("image_index", 0);
		}
		intent.putExtra("flag", 2);
		startActivity(intent);

	}

	/**
	 * Linear search by exact string equality, returning -1 when the URL is absent. Callers check
	 * that maxImg is non-null first.
	 */
	private int getItem(String img) {
		int item = -1;
		for (int i = 0; i < maxImg.length; i++) {
			if (img.equals(maxImg[i])) {
				item = i;
				break;
			}
		}
		return item;
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Prepares the share title, text and thumbnail. The first comma-separated image path gets
	 * "thumb_" inserted after its last slash and the host prefix in front, so "/d/a.jpg,/d/b.jpg"
	 * becomes host plus "/d/thumb_a.jpg".
	 */
	private void initShare() {
		
		strTitle = info.subject;
		strContent = info.content;
		strImg = info.img;
		if (strImg != null && !strImg.equals("")) {
			if (strImg != null && !strImg.equals("")) {
				String[] arrayImg = strImg.split(",");
				if (arrayImg.length > 0) {
					String img2 = arrayImg[0];
					if (img2.contains("/")) {
						StringBuffer buffer = new StringBuffer(img2);
						int index = img2.lastIndexOf("/");
						buffer.insert(index + 1, "thumb_");
						img2 = buffer.toString();
						arrayImg[0] = img2;
					}
					// A path with no slash is used unchanged apart from the host prefix.
					strImg = URL_HEAD + arrayImg[0];
					AsyncImageLoader loader = new AsyncImageLoader(this);
					// A throwaway ImageView serves as the loader's target. Only the scaled bitmap
					// is kept, whether it returns now or through the callback.
					Bitmap bitmap = loader.loadImage(0, new ImageView(this),
							strImg, new AsyncImageLoader.ImageDownloadCallBack() {
								@Override
								public void onImageDownloaded(ImageView imageView,Bitmap bitmap) {
									DetailMessageActivity.this.bitmap = Bitmap
											.createScaledBitmap(bitmap, 80, 80,true);
								}
							});
					if (bitmap!= null) {
						this.bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80,
								true);
					}
				}
			}
		}
	}

}
