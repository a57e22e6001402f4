/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, one
 * ImageDetailFragment per page, with a page indicator, a title bar that hides after one second,
 * and a popup menu opened from the info layout. The menu returns its choice through handler, which
 * saves the shown bitmap or, when flag is 1, can also toggle privacy or delete the current photo
 * over HTTP. Page changes keep the static imgUrl, imgId and isopen in step with the visible page.
 * Request replies arrive on the same handler, are parsed in parseResult and broadcast with the
 * photo id.
 */
package com.drarilia.lingtong.img;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.http.RequestData;
import com.drarilia.lingtong.loadingdialog.LoadingDialog;
import com.drarilia.lingtong.popupwindow.PopWindow;
import com.drarilia.lingtong.sharedpreferences.SharedPreferencesHelper;
import com.drarilia.lingtong.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	
	// 照片id和是否设置私密
	public static final String EXTRA_IMAGE_IDS = "image_ids";
	public static final String EXTRA_IMAGE_OPEN = "image_open";
	/**
	 * Any value other than 1, including the default 0, leaves ids and open unread and routes every
	 * menu choice to saving.
	 */
	public static final String FLAG = "flag";

	private static final String STATE_POSITION = "STATE_POSITION";

	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;
	
	private String[] ids;
	private String[] open;
	
	/**
	 * Public static state for the visible page; imgUrl is updated for every flag, but imgId and
	 * isopen only when flag is 1.
	 */
	public static String imgUrl;
	public static String imgId;
	public static String isopen;
	
	public static String userId;
	
	private Button back;
	private LinearLayout saveLayout;
	private RelativeLayout titleLayout;
	private ImageView img;
	private int flag;
	
	private Context context;
	private SharedPreferencesHelper system;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		
		context = this;
		// 获取保存的用户名
		system = new SharedPreferencesHelper(this, "system");
		userId = system.getStringValue("username");

		// flag 为 1 时可设置私密和删除图片
		flag = getIntent().getIntExtra(FLAG, 0);

		// After recreation the saved page wins over the intent index, so rotation keeps the page
		// the user was on.
		pagerPosition = savedInstanceState != null
				? savedInstanceState.getInt(STATE_POSITION)
				: getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		back = (Button) findViewById(R.id.backButton);
		saveLayout = (LinearLayout) findViewById(R.id.inforLayout);
		titleLayout = (RelativeLayout) findViewById(R.id.nearTitleLayout);
		img = (ImageView) findViewById(R.id.imgOpen);

		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		
		// pagerPosition must be a valid index into urls, or this line throws before any page is
		// shown.
		imgUrl = urls[pagerPosition];
		
		if(1 == flag){
			ids = getIntent().getStringArrayExtra(EXTRA_IMAGE_IDS);
			open = getIntent().getStringArrayExtra(EXTRA_IMAGE_OPEN);
			imgId = ids[pagerPosition];
			isopen = open[pagerPosition];
			// Only the visible case is set here; onPageSelected also hides the icon for other
			// values.
			if(isopen.equals("1")){
				img.setVisibility(View.VISIBLE);
			}
		}
		
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					@Override
					public void onPageSelected(int position) {
						imgUrl = urls[position];
						if(1 == flag){
							pagerPosition = position;
							imgId = ids[position];
							isopen = open[position];
							if(isopen.equals("1")){
								img.setVisibility(View.VISIBLE);
							}else{
								img.setVisibility(View.GONE);
							}
						}
						CharSequence text = getString(
								R.string.viewpager_indicator, position + 1, mPager
										.getAdapter().getCount());
						indicator.setText(text);
					}
				});
		// The listener is registered first, so jumping to a nonzero start page runs onPageSelected
		// and corrects the indicator that was set to page 1 above.
		mPager.setCurrentItem(pagerPosition);

		// Alpha 200 of 255 leaves the title bar background partly see-through.
		titleLayout.getBackground().setAlpha(200);
		
		back.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		
		// Runs on the same handler that carries menu and network messages, and hides the title bar
		// one second after creation.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				titleLayout.setVisibility(View.GONE);
			}
		}, 1000);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate as STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing URL array gives an empty pager instead of a crash here.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}

	}

	
	// 得到图片名，
	private String getImageName(){
		// The name is the last path segment, e.g. "a/b/c.jpg" gives "c.jpg"; a URL without '/' is
		// returned whole.
		String[] strs = imgUrl.split("/");
		return strs[strs.length-1];
	}
	
	/**
	 * 处理获取到的Json数据
	 * @param result json数据
	 * @param tag 0:更改私密设置和取消私密  1:删除图片
	 */
	private void parseResult(String result, int tag, String nxt){
		// Only a non-empty reply containing "data" is parsed, and only a "data" value of "success"
		// changes anything.
		if(result != null && !result.equals("") && result.contains("data")){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("data");
				if(status.equals("success")){
					Intent intent = new Intent();
					if(tag > 0){
						intent.setAction("delete");
					}else{
						// The privacy toggle is applied locally only after the server confirms it,
						// flipping "0" and "1" and the lock icon together.
						if(isopen.equals("0")){
							isopen = "1";
							img.setVisibility(View.VISIBLE);
						}else{
							isopen = "0";
							img.setVisibility(View.GONE);
						}
						// Writing back into open makes the new value show when the user swipes
						// away and returns to this page.
						if(pagerPosition < open.length){
							open[pagerPosition] = isopen;
						}
						intent.setAction("openPhoto");
					}
					intent.putExtra("id", imgId);
					sendBroadcast(intent);
					
					// After a delete the activity closes, once the "delete" broadcast has carried
					// the removed id.
					if(tag > 0){
						finish();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	 Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// what 0 is a menu choice with the item in arg1; what 1 and 2 carry the privacy and
			// delete replies as a String in obj.
			switch (msg.what) {
			
			case 0: // 弹窗菜单选项
				int action = msg.arg1;
				// With flag 1 the menu items map 0 to privacy, 1 to save and 2 to delete;
				// otherwise any choice saves.
				if(1 == flag){
					switch (action) {
					case 0:
						setImgSecret();
						break;
					case 1:
						saveImg();
						break;
					case 2:
						deleteImg();
						break;
					}
				}else{
					saveImg();
				}
				
				break;
			case 1: // 设置照片私密
				String result1 = (String) msg.obj;
				parseResult(result1, 0, "");
				break;
				
			case 2: // 删除照片
				String result2 = (String) msg.obj;
				parseResult(result2, 1, "");
				break;
			}
		};
	};
	
	/**
	 * 设置图片私密
	 */
	private void setImgSecret(){
		String url = "";
		// The endpoint is picked by the current isopen, so the same menu item sets or clears
		// privacy.
		if(isopen.equals("0")){
			url = "http://service.example:81/api/menjin/jiayuan.php?mod=space&do=album&ac=up";
		}else{
			url = "http://service.example:81/api/menjin/jiayuan.php?mod=space&do=album&ac=op";
		}
		RequestParams params = new RequestParams();
		params.add("username", userId);
		params.add("picid", imgId);

		LoadingDialog loadingDialog = new LoadingDialog(context);
		Dialog dialog = loadingDialog.AlertLoadingDialog("正在设置中...");
		// The trailing 1 lines up with handler's case 1, the branch that parses a privacy reply.
		RequestData request = new RequestData(context,
				params, dialog, handler, url, 1);
		request.getData();
	}
	
	/**
	 * 删除图片
	 */
	private void deleteImg(){
		RequestParams params = new RequestParams();
		params.add("username", userId);
		params.add("picid", imgId);
		
		LoadingDialog loadingDialog = new LoadingDialog(context);
		Dialog dialog = loadingDialog.AlertLoadingDialog("正在删除中...");
		// The trailing 2 lines up with handler's case 2, which parses the reply as a delete and
		// finishes the activity.
		RequestData request = new RequestData(context,
				params, dialog, handler,
				"http://service.example:81/api/menjin/jiayuan.php?mod=space&do=album&ac=del", 2);
		request.getData();
		
	}
	
	/**
	 * 保存图片
	 */
	private void saveImg(){
		// The bitmap comes from a static field on ImageDetailFragment; nothing is saved while it
		// is null, and IO failures are only logged.
		Bitmap bitmap = ImageDetailFragment.bitmap;
		String imgName = getImageName();
		if (bitmap != null) {
			FileUtil fileUtil = new FileUtil(context);
			try {
				fileUtil.savePhotos(imgName, bitmap, context, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.inforLayout:
			PopWindow pw = new PopWindow();
			// The popup is anchored to titleLayout and gets flag and isopen; its choice comes back
			// as handler message what 0.
			pw.popPhotoSetupWindow(context, titleLayout, handler, flag, isopen);
			break;
		}
	}
}
