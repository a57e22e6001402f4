/*
 * Shows one forum thread and lets the user reply to it, comment on replies, like it, bookmark it
 * and share it; the ThemeInfo comes from the "themeinfo" extra and the list family from "tag". The
 * thread body loads in a WebView inside the list header. When that page finishes, one message 3 on
 * the handler starts background requests for the view count, likers, image list, first comment
 * page and bookmark state. Each request carries a what code that the handler uses to send the JSON
 * reply to a parse method, which then updates views. Comments live in two parallel lists shared
 * with the list adapter, one CommentyInfo per row and one joined reply text per row, so every add
 * to one list must be matched by an add to the other.
 */
package com.drarilia.lingtong.persion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.toast.MyToast;
import com.drarilia.lingtong.util.CancelNotification;
import com.drarilia.lingtong.util.DateUtil;
import com.drarilia.lingtong.util.ImgUtil;
import com.drarilia.lingtong.wellcome.WelcomeActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情
 */
public class MyDetailMessageActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Button backButton, closeBtn, sendButton;
	private ImageButton shareBtn;
	private TextView title;
	private RelativeLayout titleLayout;
	private RelativeLayout commentyLayout;
	private LinearLayout bottomLayout;
	private LinearLayout praiseLayout, collectLayout, commLayout, praisePersionLayout;
	private XListView listview;
	private ThemeInfo info;
	private EditText edit;
	private SharedPreferencesHelper system;
	/**
	 * The thread id is appended directly to build the page URL that the header WebView loads.
	 */
	private final String HTTP_URL = "http://forum.example:81/api/menjin/wenzhang.php?tid=";
	/**
	 * onCreate appends the thread id to this to build shareUrl for the share dialog.
	 */
	private final String SHARE_URL = "http://forum.example:81/api/menjin/forum_viewthreadwebshare.php?tid=";
	public final String THEME_INFO = "themeinfo";
	/**
	 * Endpoints for the remaining requests. URL_HEAD is the host prefix that initShare puts before
	 * relative image paths. Each request to one of these passes a what code that the handler
	 * matches.
	 */
	private final String URL_ADD_COMMENT = "http://forum.example:81/api/menjin/dianping.php",
			URL_COMMENT = "http://forum.example:81/api/menjin/pinglun.php",
			URL_REPLAY = "http://forum.example:81/api/menjin/bbsreply.php",
			URL_HEAD = "http://forum.example:81",
			URL_IMG = "http://forum.example:81/api/menjin/forum_post_pic.php",
			URL_PRAISE = "http://forum.example:81/api/menjin/forum_thread_zan.php",
			URL_SUM_PRAISE = "http://forum.example:81/api/menjin/forum_thread_zan_uid.php",
			URL_GET_VIEWS = "http://forum.example:81/api/menjin/thread_views.php";
	/**
	 * The signed-in user's id from the "system" preferences. It is sent with replies, likes and
	 * bookmarks, and compared with author ids to choose between the own profile and a friend's
	 * profile.
	 */
	private String userId;
	private ImageView praise, collect;
	private CommentyAdapter adapter;
	/**
	 * Ids of users who liked the thread, with a like made on this screen put first. The same list
	 * object goes to CommentyAdapter and PraiseGridAdapter, so edits here show after
	 * notifyDataSetChanged.
	 */
	private List<String> arrayUid = new ArrayList<String>();
	/**
	 * True while the input panel targets a single comment (set by handler case 7) and false for a
	 * plain thread reply; replayPost picks its endpoint from it.
	 */
	private boolean badd = false;
	private NoScrollGridView gridview;
	private TextView views, line, sumView;
	// 加载网页内容的视图
	private WebView webview;
	private MaxRoundImageView imgView;
	Bitmap bitmap = null;
	// 每条评论下的回复文本
	private List<String> commentList = new ArrayList<String>();
	/**
	 * countPage is the total comment page count reported by the server; it stays 0 unless the
	 * first row reports more than one page. countPraise is the like count last read from the
	 * server.
	 */
	private int countPage = 0, countPraise = 0;
	private PraiseGridAdapter gridAdapter = null;
	/**
	 * item is the index into list of the comment being replied to. nTag selects the broadcast
	 * action family: 0 city, 1 community, 2 driver, 3 auto.
	 */
	private int item = 0, nTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_message);
		nTag = this.getIntent().getIntExtra("tag", 0);
		system = new SharedPreferencesHelper(this, "system");
		userId = system.getStringValue("uid");
		// Stores the current date under "request_bbs_time" each time the screen opens.
		system.putStringValue("request_bbs_time", "" + DateUtil.getCurrentDate());
		backButton = (Button) findViewById(R.id.backButton);
		shareBtn = (ImageButton) findViewById(R.id.setupButton);
		sendButton = (Button) findViewById(R.id.btn_send);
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
		// Read before shareUrl and addListViewHead, because both use info right away.
		info = (ThemeInfo) this.getIntent().getSerializableExtra(THEME_INFO);
		shareUrl = SHARE_URL + info.tid;
		title.setText("帖子");
		backButton.setText("");
		sendButton.setText("回复");
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		commLayout.setOnClickListener(this);
		// Pull-to-refresh stays off. Load-more starts off and parseCommentyResult turns it on only
		// while more pages exist.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		CancelNotification.cancelNotification(this);
		// Builds the header and the comment adapter and starts the WebView load; the other thread
		// data waits until that page finishes.
		addListViewHead();
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input switches the list to always-scroll transcript mode, so later
				// content changes keep its end in view. Returning false lets the EditText still
				// receive the touch.
				listview.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				return false;
			}
		});
		initShare();
		// The author's profile is requested off the main thread; its reply arrives as handler case
		// 4 and fills userInfo.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getUserInformation();
			}
		}).start();
	}

	/**
	 * 关闭输入框
	 */
	private void closeKeyboard() {
		// Hides the soft keyboard attached to the input box's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * 加载弹出框
	 */
	Dialog progressDialog;
	/**
	 * Created on the main thread during construction, so the parse methods called here may touch
	 * views. Each case number matches the what code passed with a request or sent by the WebView
	 * client (case 3).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 回帖
				String result = (String) msg.obj;
				parseReplayResult(result);
				break;
			case 2:// 获取评论列表
				String strResult = (String) msg.obj;
				parseCommentyResult(strResult, 0);
				break;
			case 3:
				// The five requests start from one worker thread. Their replies come back on their
				// own as cases 11, 10, 5, 2 and 13, so no parse method may assume another has
				// already run.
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
				String resArray = (String) msg.obj;
				// Only the first parsed entry is kept, as the thread author's profile used by
				// userInfor.
				List<FriendsInfo> parseList = new ParseData().parseResult(resArray, 2);
				if (!parseList.isEmpty() && 0 < parseList.size()) {
					userInfo = parseList.get(0);
				}
				break;
			case 5:
				String imgResult = (String) msg.obj;
				parseImgs(imgResult);
				break;
			case 7:// 回复某人
				// Message 7 carries the row index in arg1 and the target nickname in obj. It puts
				// the input panel into comment mode and shows it in place of the bottom bar.
				item = msg.arg1;
				String nickname = (String) msg.obj;
				if (null != nickname && !nickname.equals("")) {
					edit.setHint("回复" + nickname);
				}
				badd = true;
				commentyLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case 8:// 回复某人后结果
				// Comment mode is cleared before parsing, so the next send is a thread reply
				// again.
				badd = false;
				String resultStr = (String) msg.obj;
				praseReplySomeResult(resultStr);
				break;
			case 9:// 点赞结果
				String praiseResult = (String) msg.obj;
				prasePraiseResult(praiseResult);
				break;
			case 10:
				String sumResult = (String) msg.obj;
				praseSumResult(sumResult);
				break;
			case 11:
				String viewsResult = (String) msg.obj;
				praseViews(viewsResult);
				break;
			case 12:// 收藏
				String collectResult = (String) msg.obj;
				parseCollectResult(collectResult);
				break;
			case 13:// 是否收藏
				String isCollectResult = (String) msg.obj;
				parseIsCollect(isCollectResult);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The WebView is resumed and paused together with the activity.
		webview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webview.onPause();
	}

	public int getSendType(boolean type) {
		// Maps true to 0 and false to 1.
		return type ? 0 : 1;
	}

	/**
	 * 解析是否收藏结果信息
	 * 
	 * @param result
	 */
	private void parseIsCollect(String result) {
		// A reply whose msg is "yes" switches the bookmark icon to its filled form; any other msg
		// leaves the icon unchanged.
		if (null != result && !result.equals("") && result.contains("msg")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String msg = jsonObject.getString("msg");
				if (null != msg && !msg.equals("") && "yes".equals(msg)) {
					Bitmap bitmap = ImgUtil.decodeRaw(MyDetailMessageActivity.this, R.drawable.ic_collect_bbs_pre);
					collect.setImageBitmap(bitmap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析回复结果
	 * 
	 * @param result
	 */
	private void parseReplayResult(String result) {
		if (null != result && !result.equals("") && result.contains("msg")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String msg = jsonObject.getString("msg");
				String strToast = "回帖失败";
				// On "ok" the new post is appended locally instead of fetching the list again.
				if (msg.equals("ok")) {// 回复成功
					strToast = "回帖成功";
					commentyLayout.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					CommentyInfo item = new CommentyInfo();
					if (!jsonObject.isNull("id")) {
						item.pid = jsonObject.getString("id");
					}
					// The content is read from the input before setText("") below clears it;
					// swapping the two would add an empty comment.
					item.content = edit.getText().toString().trim();
					item.date = DateUtil.getCurrentDate();
					item.nickname = system.getStringValue("name");
					// The current user's avatar URL, built from userId with the small size
					// requested.
					item.img = "http://www.media.example/uc_server/avatar.php?uid=" + userId + "&size=small.jpg";
					item.uid = userId;
					edit.setText("");
					list.add(item);
					// An empty reply text keeps commentList the same length as list.
					commentList.add("");
					adapter.setNoticeList(list, commentList);
					adapter.notifyDataSetChanged();
					// Scrolls to the last row so the new post is visible.
					listview.setSelection(adapter.getCount() - 1);
				} else if (msg.equals("thread_nonexistence")) {
					strToast = "当前主题不存在或已被删除或正在被审核";
				} else if (msg.equals("post_thread_closed")) {
					strToast = "当前主题关闭";
				} else if (msg.equals("post_message_toolong")) {
					strToast = "抱歉, 您回复的帖子内容超出限制长度";
				}
				// An unknown msg keeps the default failure text.
				MyToast.toast(this, strToast);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析点赞结果
	 * 
	 * @param result
	 */
	private void prasePraiseResult(String result) {
		if (null != result && !result.equals("") && result.contains("msg")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("msg")) {
					String strMsg = jsonObject.getString("msg");
					if (null != strMsg || !strMsg.equals("")) {
						String strToast = "";
						if ("ok".equals(strMsg)) {// 点赞成功
							strToast = "赞成功";
							Bitmap bitmap = ImgUtil.decodeRaw(MyDetailMessageActivity.this, R.drawable.ic_praise_pre);
							praise.setImageBitmap(bitmap);
							// The current user is put at the front, so the grid shows them first
							// and the label uses arrayUid.size(); for example, 3 earlier likers
							// give "4 人赞过".
							arrayUid.add(0, userId);
							// If the thread had no likers, there is no grid adapter yet on the
							// first local like, so the divider and liker row are shown and an
							// adapter is created over arrayUid.
							if (null == gridAdapter) {
								if (null != line && !line.isShown()) {
									line.setVisibility(View.VISIBLE);
								}
								praisePersionLayout.setVisibility(View.VISIBLE);
								sumView.setText(arrayUid.size() + " 人赞过");
								gridAdapter = new PraiseGridAdapter(arrayUid, this);
								gridview.setAdapter(gridAdapter);
							} else {
								sumView.setText(arrayUid.size() + " 人赞过");
								gridAdapter.setNoticeList(arrayUid);
								gridAdapter.notifyDataSetChanged();
							}
						} else if ("yizan".equals(strMsg)) {
							strToast = "亲-您已经赞过啦!";
						} else {
							strToast = "操作失败，请重试!";
						}
						MyToast.toast(this, strToast);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析回复某人之后的返回信息
	 * 
	 * @param result
	 */
	private void praseReplySomeResult(String result) {
		if (null != result && !result.equals("") && result.contains("msg")) {
			// The panel closes and the input clears as soon as a reply containing msg arrives,
			// before parsing, so a parse failure still leaves the panel closed.
			commentyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			edit.setText("");
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Here msg is an object, not a string; its authorname and comment fields give a
				// line such as "A：ok".
				jsonObject = jsonObject.getJSONObject("msg");
				String strComment = "";
				if (!jsonObject.isNull("authorname")) {
					String author = jsonObject.getString("authorname");
					strComment = author + "：";
				}
				if (!jsonObject.isNull("comment")) {
					String comment = jsonObject.getString("comment");
					strComment = strComment + comment;
				}
				// The text is changed only when item is within commentList. The new line is added
				// after a newline: "A：hi" becomes "A：hi\nB：ok", and a row with no text gets just
				// the new line.
				if (item < commentList.size()) {
					String content = commentList.get(item);
					if (content != null && !content.equals("")) {
						content = content + "\n" + strComment;
						commentList.set(item, content);
					} else {
						content = strComment;
						commentList.set(item, content);
					}
				}
				adapter.setNoticeList(list, commentList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析点赞人数
	 * 
	 * @param result
	 */
	private void praseSumResult(String result) {
		if (null != result && !result.equals("") && result.contains("count")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("count")) {
					// Likers are shown only when count is above zero; with zero, the current
					// display is left as it is.
					countPraise = jsonObject.getInt("count");
					if (0 < countPraise) {
						if (null != line && !line.isShown()) {
							line.setVisibility(View.VISIBLE);
						}
						if (!jsonObject.isNull("uid")) {
							JSONArray jsonArray = jsonObject.getJSONArray("uid");
							// The uid list is rebuilt from the server each time. If the current
							// user's id is among the recommenduid values, the like icon switches
							// to its filled form.
							arrayUid.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = (JSONObject) jsonArray.opt(i);
								String recommendUid = item.getString("recommenduid");
								arrayUid.add(recommendUid);
								if (null != recommendUid && !recommendUid.equals("")) {
									if (null != userId && userId.equals(recommendUid)) {
										Bitmap bitmap = ImgUtil.decodeRaw(MyDetailMessageActivity.this, R.drawable.ic_praise_pre);
										praise.setImageBitmap(bitmap);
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
	 * 显示点赞的人
	 */
	private void shownPraisepersion() {
		// A new PraiseGridAdapter is created on each call, and the label shows countPraise (the
		// server count) rather than the list size. An empty list hides the grid.
		if (0 < arrayUid.size()) {
			praisePersionLayout.setVisibility(View.VISIBLE);
			sumView.setText(countPraise + " 人赞过");
			gridAdapter = new PraiseGridAdapter(arrayUid, this);
			gridview.setAdapter(gridAdapter);
		} else {
			gridview.setVisibility(View.GONE);
		}
	}

	private List<CommentyInfo> list = new ArrayList<CommentyInfo>();

	/**
	 * 解析评论列表
	 * 
	 * @param result
	 * @param tag
	 */
	private void parseCommentyResult(String result, int tag) {
		if (null != result && !result.equals("")) {
			ParseData parseData = new ParseData();
			// 只为本页新加的评论补充回复文本，保持与list一一对应
			int start = list.size();
			// Parsed rows are appended, so page 2 extends page 1's rows instead of replacing them.
			list.addAll(parseData.parseCommentyResult(result));
			if (!list.isEmpty() && 0 < list.size()) {
				if (null != line && !line.isShown()) {
					line.setVisibility(View.VISIBLE);
				}
				// Only the first row's countpage is read, and only values above 1 are kept. A
				// one-page thread leaves countPage at 0, so load-more stays off.
				if (1 < list.get(0).countpage) {
					countPage = list.get(0).countpage;
				}
				// Each new row gets exactly one commentList entry, either "" or the joined reply
				// text from praiseUserComment, so both lists stay aligned from start onward.
				for (int i = start; i < list.size(); i++) {
					CommentyInfo item = list.get(i);
					String strComment = item.comment;
					if (null != strComment && !strComment.equals("")) {
						praiseUserComment(strComment);
					} else {
						commentList.add("");
					}
				}
			}
			// A page that returned no rows is undone. For example, page 3 with nothing new puts
			// page back to 2, so the next load-more asks for page 3 again.
			if (page > 1 && list.size() == start) {
				page--;
			}
			// Load-more stays on only while page < countPage: with page 2 of 3 it stays on, and at
			// page 3 of 3 it turns off.
			if (page < countPage) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
			adapter.setNoticeList(list, commentList);
			adapter.notifyDataSetChanged();
			onLoad();
			// The broadcast action follows nTag. replies is the number of rows loaded so far, not
			// a server total; after two pages with 10 and 4 rows it is "14".
			if (list.size() > 0) {
				String action = "";
				switch (nTag) {
				case 0:
					action = "cityComment";
					break;
				case 1:
					action = "communityComment";
					break;
				case 2:
					action = "driverComment";
					break;
				case 3:
					action = "autoComment";
					break;
				}
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("tid", "" + info.tid);
				intent.putExtra("replies", "" + list.size());
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * 解析用户评论
	 */
	private void praiseUserComment(String strComment) {
		// The input is a JSON array of objects with authorname and comment. Each becomes
		// "name：comment", joined with newlines and no trailing newline, so two objects give
		// "A：x\nB：y". Each normal return adds exactly one entry, and "" when the array can't be
		// parsed.
		if (null != strComment && !strComment.equals("")) {
			try {
				JSONArray array = new JSONArray(strComment);
				StringBuffer buffer = new StringBuffer();
				int arrayLength = array.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject jsonObject = (JSONObject) array.get(i);
					String comm = jsonObject.getString("comment");
					String name = jsonObject.getString("authorname");
					buffer.append(name);
					buffer.append("：");
					buffer.append(comm);
					if (i < arrayLength - 1) {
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

	private int page = 1;

	// 帖子大图地址
	private String[] maxImg = null;

	/**
	 * 解析图片信息
	 * 
	 * @param result
	 */
	private void parseImgs(String result) {
		// data.img holds a comma-separated list of relative paths. Each one gets the media host
		// put in front so that getItem can match it against a clicked image's src; for example,
		// "/p/1.jpg,/p/2.jpg" yields two full URLs.
		if (null != result && !result.equals("") && result.contains("data")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject = jsonObject.getJSONObject("data");
				if (!jsonObject.isNull("img")) {
					String img = jsonObject.getString("img");
					if (null != img && !img.equals("")) {
						maxImg = img.split(",");
						for (int i = 0; i < maxImg.length; i++) {
							maxImg[i] = "http://www.media.example" + maxImg[i];
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void addListViewHead() {
		View view = getLayoutInflater().inflate(R.layout.my_top_detail_message, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		gridview = (NoScrollGridView) view.findViewById(R.id.gridView);
		praisePersionLayout = (LinearLayout) view.findViewById(R.id.praisePersionLayout);
		TextView date = (TextView) view.findViewById(R.id.date);
		views = (TextView) view.findViewById(R.id.views);
		line = (TextView) view.findViewById(R.id.line);
		sumView = (TextView) view.findViewById(R.id.sum);
		webview = (WebView) view.findViewById(R.id.webview);
		title.setText(info.subject);
		String strTime = DateUtil.friendlyDate(info.dateline);
		date.setText(strTime);
		int sumViews = info.views;
		// Only a non-negative count is shown; otherwise the layout's own text stays.
		if (0 <= sumViews) {
			views.setText("浏览" + "(" + sumViews + ")");
		}
		listview.addHeaderView(view);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// The adapter gets the handler and the same three lists, so later edits reach it through
		// setNoticeList and notifyDataSetChanged.
		adapter = new CommentyAdapter(handler, this, list, commentList, arrayUid);
		listview.setAdapter(adapter);
		praisePersionLayout.setOnClickListener(this);
		// The like grid takes no clicks itself; praisePersionLayout carries the click that opens
		// PraisePersionActivity.
		gridview.setClickable(false);
		gridview.setPressed(false);
		gridview.setEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setSaveFormData(false);
		webview.requestFocus();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		// Network images stay blocked until onPageFinished lifts the block, so the page text shows
		// first.
		webview.getSettings().setBlockNetworkImage(true);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// A cached copy is used when one is available; otherwise the page is fetched from the
		// network.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.loadUrl(HTTP_URL + info.tid);
		// Registered under "imagelistner", the name that the script in addImageClickListner calls.
		webview.addJavascriptInterface(new WebJavascriptInterface(), "imagelistner");
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * 获取最新浏览数
	 */
	private void getNewViews() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		// The reply arrives as case 11 and is handled by praseViews.
		new RequestData(this, params, handler, URL_GET_VIEWS, 11).getData();
	}

	/**
	 * 获取是否已经收藏
	 */
	private void getCollect() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		params.add("uid", "" + userId);
		// The reply arrives as case 13 and is handled by parseIsCollect.
		new RequestData(this, params, handler, "http://forum.example:81/api/menjin/isfavoritethread.php", 13)
				.getData();
	}

	/**
	 * 解析浏览数
	 */
	private void praseViews(String result) {
		// The label is updated, and a views broadcast sent, only when the new count differs from
		// info.views and isn't the text "null". For example, info.views 12 and a server value "13"
		// give "浏览(13)".
		if (null != result && !result.equals("") && result.contains("views")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String strSumViews = jsonObject.getString("views");
				String strOld = "" + info.views;
				if (null != strSumViews && !strSumViews.equals("") && !strSumViews.equals(strOld)
						&& !strSumViews.equals("null")) {
					views.setText("浏览" + "(" + strSumViews + ")");
					String action = null;
					switch (nTag) {
					case 0:
						action = "cityViews";
						break;
					case 1:
						action = "communityViews";
						break;
					case 2:
						action = "driverViews";
						break;
					case 3:
						action = "autoViews";
						break;
					}
					Intent intent = new Intent();
					intent.setAction(action);
					intent.putExtra("tid", "" + info.tid);
					intent.putExtra("views", "" + strSumViews);
					sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param imgView
	 * @param url
	 */
	private void setImg(ImageView imgView, String url) {
		// If loadImage returns a bitmap right away, it is set now; otherwise the callback sets it
		// when the download finishes.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		Bitmap bitmap = asyncImageLoader.loadImage(0, imgView, url, new AsyncImageLoader.ImageDownloadCallBack() {
			@Override
			public void onImageDownloaded(ImageView imageView, Bitmap imgBitmap) {
				imageView.setImageBitmap(imgBitmap);
			}
		});
		if (null != bitmap) {
			imgView.setImageBitmap(bitmap);
		}
	}

	private FriendsInfo userInfo = null;

	/**
	 * 查询用户信息
	 */
	private void getUserInformation() {
		RequestParams params = new RequestParams();
		// The author is looked up by info.userId, sent as "fusername".
		params.add("fusername", info.userId);
		RequestData requestData = new RequestData(this, params, handler,
				"http://forum.example:81/api/menjin/userinfo.php", 4);
		requestData.getData();
	}

	/**
	 * 获取评论列表
	 */
	private void getCommenty() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		// Sends the current page; onLoadMore raises page before calling this.
		params.add("page", "" + page);
		RequestData requestData = new RequestData(this, params, handler, URL_COMMENT, 2);
		requestData.getData();
	}

	/**
	 * 获取主题内容中的图片地址
	 */
	private void getImgUrl() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		RequestData requestData = new RequestData(this, params, handler, URL_IMG, 5);
		requestData.getData();
	}

	/**
	 * 获取赞总数
	 */
	private void getSumPraises() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		RequestData requestData = new RequestData(this, params, handler, URL_SUM_PRAISE, 10);
		requestData.getData();
	}

	/**
	 * listener头像和评论
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Rows without a content TextView, such as the header, are ignored. The row's CommentyInfo
		// is read from that view's tag.
		TextView textView = (TextView) view.findViewById(R.id.content);
		if (null == textView) {
			return;
		}
		CommentyInfo item = (CommentyInfo) textView.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Another user's comment opens FriendInfoActivity with a FriendsInfo copied from the row,
		// where nowaddress joins address and xiaoqu with no separator. The user's own comment, or
		// a null userId, opens MyInfoActivity with flag 0.
		if (null != userId && !userId.equals(item.uid)) {
			FriendsInfo info = new FriendsInfo();
			info.uid = item.uid;
			info.imgUrl = item.img;
			info.nickName = item.nickname;
			info.userName = item.username;
			info.gender = item.gender;
			info.age = item.birthyear;
			info.constellation = item.constellation;
			info.nowaddress = item.address + item.xiaoqu;
			bundle.putSerializable("friend_info", info);
			intent.putExtras(bundle);
			intent.setClass(MyDetailMessageActivity.this, FriendInfoActivity.class);
		} else {
			intent.putExtra("flag", 0);
			intent.setClass(MyDetailMessageActivity.this, MyInfoActivity.class);
		}
		startActivity(intent);
	}

	public void onLoad() {
		// Stops both list indicators; it is called after every comment page parse and when
		// load-more finds no page left.
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Waits one second, then requests the next page only while page < countPage. With
		// countPage 3 and page already 3, it just stops the indicator.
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
	 * current_activity标记为true时转到欢迎页并关闭当前页
	 */
	private void isCurrentActivity() {
		// When the "current_activity" preference is "true", WelcomeActivity starts and this screen
		// finishes.
		String current_activity = system.getStringValue("current_activity");
		if (null != current_activity && "true".equals(current_activity)) {
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The welcome-page check runs first, then the default back-key handling proceeds.
			isCurrentActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView when the activity is destroyed.
		webview.destroy();
	}

	String strTitle, strContent, shareUrl, strImg;

	/**
	 * 调用分享功能
	 */
	private void showShare() {
		// Builds a one-key share from the fields set by initShare and from shareUrl. An empty or
		// missing image falls back to a fixed default image URL.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		oks.setTitle(strTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(strContent);
		// 没有图片时使用默认图片
		if (null != strImg && 0 < strImg.length()) {
			oks.setImageUrl(strImg);
		} else {
			oks.setImageUrl("http://forum.example:81/1x1.jpg");
		}
		oks.setUrl(shareUrl);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// Per-platform changes: "SinaWeibo" gets the content followed by the link, and
				// "QQ" gets a shortened title and text.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(strContent + shareUrl);
				} else if ("QQ".equals(platform.getName())) {
					// QQ分享时截短标题和内容
					int strTitleLength = 30;
					int strTextLength = 40;
					// A title longer than 30 characters is cut to its first 29, and content longer
					// than 40 to its first 39. A 35-character title becomes 29 characters, while
					// one of exactly 30 is kept.
					if (strTitleLength < strTitle.length()) {
						paramsToShare.setTitle(strTitle.substring(0, 29));
					}
					if (strTextLength < strContent.length()) {
						paramsToShare.setText(strContent.substring(0, 39));
					}
				}
			}
		});
		oks.show(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			isCurrentActivity();
			finish();
			break;
		case R.id.setupButton:
			showShare();
			break;
		case R.id.closeBtn:
			// Closing the panel also ends comment mode, so the next send replies to the thread.
			badd = false;
			commentyLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send:// 回复
			replayPost();
			break;
		case R.id.praiseLayout:// 点赞
			praisePost();
			break;
		case R.id.praisePersionLayout:
			Intent intent = new Intent();
			intent.setClass(MyDetailMessageActivity.this, PraisePersionActivity.class);
			intent.putExtra("tid", "" + info.tid);
			intent.putExtra("flag", "message");
			startActivity(intent);
			break;
		case R.id.collectLayout://收藏
			collectBbs();
			break;
		case R.id.commLayout:// 评论
			// Opens the input panel without changing badd, so the mode stays whatever case 7,
			// closeBtn or case 8 last set.
			commentyLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 回复帖子
	 */
	private void replayPost() {
		String strConent = edit.getText().toString().trim();
		// Empty or whitespace-only input only shows a toast and sends nothing.
		if (null != strConent && !strConent.equals("")) {
			RequestParams params = new RequestParams();
			// The loading dialog is handed to RequestData along with the request.
			Dialog loadingDialog = new LoadingDialog(this).AlertLoadingDialog("正在提交数据...");
			params.add("uid", userId);
			RequestData requestData = null;
			// In comment mode, the target row's pid goes to the comment endpoint, whose reply is
			// case 8; otherwise a thread reply goes out, with reply case 1. this.item must still
			// be a valid index into list.
			if (badd) {
				CommentyInfo item = list.get(this.item);
				String pid = item.pid;
				params.add("tid", "" + info.tid);
				params.add("pid", pid);
				params.add("comment", strConent);
				requestData = new RequestData(this, params, loadingDialog, handler, URL_ADD_COMMENT, 8);
			} else {
				params.add("tid", "" + info.tid);
				params.add("message", strConent);
				requestData = new RequestData(this, params, loadingDialog, handler, URL_REPLAY, 1);
			}
			requestData.getData();
		} else {
			MyToast.toast(this, "请输入内容!");
		}
	}

	/**
	 * 点赞
	 */
	private void praisePost() {
		RequestParams params = new RequestParams();
		params.add("tid", "" + info.tid);
		params.add("uid", "" + userId);
		// The reply arrives as case 9 and is handled by prasePraiseResult.
		RequestData requestData = new RequestData(this, params, handler, URL_PRAISE, 9);
		requestData.getData();
	}
	
	/**
	 * 收藏主题
	 */
	private void collectBbs() {
		RequestParams params = new RequestParams();
		params.add("id", "" + info.tid);
		params.add("uid", "" + userId);
		RequestData requestData = new RequestData(this, params, handler,
				"http://forum.example:81/api/menjin/addfavoritethread.php", 12);
		// The thread id is sent as "id" here; the reply arrives as case 12.
		requestData.getData();
	}
	
	/**
	 * 解析收藏结果
	 * @param result
	 */
	private void parseCollectResult(String result) {
		if (null != result && !result.equals("") && result.contains("msg")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("msg")) {
					String strMsg = jsonObject.getString("msg");
					if (null != strMsg || !strMsg.equals("")) {
						String strToast = "";
						// "success" fills the bookmark icon, two known codes get their own toast,
						// and anything else shows a retry message.
						if ("success".equals(strMsg)) {// 收藏成功
							strToast = "收藏成功";
							Bitmap bitmap = ImgUtil.decodeRaw(MyDetailMessageActivity.this, R.drawable.ic_collect_bbs_pre);
							collect.setImageBitmap(bitmap);
						} else if ("favorite_repeat".equals(strMsg)) {
							strToast = "亲-您已经收藏过啦!";
						} else if ("favorite_cannot_favorite".equals(strMsg)) {
							strToast = "抱歉，该贴无法收藏";
						} else {
							strToast = "收藏失败，请重试!";
						}
						MyToast.toast(this, strToast);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 头像点击事件
	 */
	private void userInfor() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Another user's profile opens only after userInfo has arrived through case 4; until then
		// a tap does nothing. The user's own thread, or a null userId, opens MyInfoActivity.
		if (null != userId && !userId.equals(info.uid)) {
			if (null != userInfo) {
				bundle.putSerializable("friend_info", userInfo);
				intent.putExtras(bundle);
				intent.setClass(MyDetailMessageActivity.this, FriendInfoActivity.class);
				startActivity(intent);
			}
		} else {
			intent.putExtra("flag", 0);
			intent.setClass(MyDetailMessageActivity.this, MyInfoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 给网页中的图片添加点击监听
	 */
	private void addImageClickListner() {
		// The script sets an onclick on every img in the page that passes its src to openImage on
		// the "imagelistner" interface; it runs as a javascript: URL.
		String strjs = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "      {  "
				+ "          window.imagelistner.openImage(this.src);  " + "      }  " + "}" + "})()";
		webview.loadUrl(strjs);
	}

	/**
	 * 图片查看
	 * 
	 * @param img
	 *            url
	 */
	private void imageBrower(String img) {
		Intent intent = new Intent(MyDetailMessageActivity.this, ImagePagerActivity.class);
		// If the clicked src is in maxImg, the whole list opens at its index. Otherwise, or before
		// parseImgs has filled maxImg, only the clicked image is shown. flag 2 is sent in both
		// cases.
		if (null != maxImg && 0 < maxImg.length) {
			int nItem = getItem(img);
			if (0 <= nItem) {
				intent.putExtra("image_urls", maxImg);
				intent.putExtra("image_index", nItem);
			} else {
				intent.putExtra("image_urls", new String[] { img });
				intent.putExtra("image_index", 0);
			}
		} else {
			intent.putExtra("image_urls", new String[] { img });
			intent.putExtra("image_index", 0);
		}
		intent.putExtra("flag", 2);
		MyDetailMessageActivity.this.startActivity(intent);
	}

	/**
	 * 比较图片的位置
	 * 
	 * @param image
	 * @return
	 */
	private int getItem(String image) {
		// Exact string match, returning the first matching index or -1; the second entry gives 1.
		int nItem = -1;
		for (int i = 0; i < maxImg.length; i++) {
			if (image.equals(maxImg[i])) {
				nItem = i;
				break;
			}
		}
		return nItem;
	}

	/**
	 * 初始化分享信息
	 */
	private void initShare() {
		// The share title and text come from the ThemeInfo, and only the first of its
		// comma-separated images is used.
		strTitle = info.subject;
		strContent = info.content;
		// 设置分享图片，取第一张图的缩略图
		strImg = info.img;
		if (null != strImg && !strImg.equals("")) {
			String[] resource = strImg.split(",");
			if (0 < resource.length) {
				// "thumb_" is inserted after the last slash, so "/a/b.jpg" becomes
				// "/a/thumb_b.jpg", and URL_HEAD is then put in front. A path with no slash gets
				// only the prefix.
				if (resource[0].contains("/")) {
					StringBuffer buffer = new StringBuffer(resource[0]);
					buffer.insert(resource[0].lastIndexOf("/") + 1, "thumb_");
					resource[0] = buffer.toString();
				}
				strImg = URL_HEAD + resource[0];
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
				// The image is loaded into a throwaway ImageView. Either the returned bitmap or
				// the later callback stores an 80x80 scaled copy in bitmap.
				Bitmap cachedBitmap = asyncImageLoader.loadImage(0, new ImageView(this), strImg,
						new AsyncImageLoader.ImageDownloadCallBack() {
							@Override
							public void onImageDownloaded(ImageView imageView, Bitmap imgBitmap) {
								MyDetailMessageActivity.this.bitmap = Bitmap.createScaledBitmap(imgBitmap, 80, 80,
										true);
							}
						});
				if (null != cachedBitmap) {
					bitmap = Bitmap.createScaledBitmap(cachedBitmap, 80, 80, true);
				}
			}
		}
	}

	public class WebJavascriptInterface {
		WebJavascriptInterface() {

		}

		@JavascriptInterface
		public void openImage(String img) {
			// 点击图片进入图片浏览页面
			imageBrower(img);
		}
	}

	/**
	 * 网页加载监听
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only passes progress to the base class.
			super.onProgressChanged(view, newProgress);

		}

	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Makes the data load happen once: message 3 is sent on the first onPageFinished only, so
		 * the five requests are not repeated if the page finishes again.
		 */
		private boolean dataRequested = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		// 页面加载结束后显示图片、添加图片点击监听并请求其余数据
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			// Lifting the image block here lets the images load after the page text is done.
			webview.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			// Click handlers are attached on every finish, since a reload replaces the page's img
			// elements.
			addImageClickListner();
			if (!dataRequested) {
				dataRequested = true;
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the whole WebView is hidden; the header still shows the title, date
			// and view count.
			webview.setVisibility(View.GONE);
		}
	}
}
