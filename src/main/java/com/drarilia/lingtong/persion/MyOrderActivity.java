/*
 * Shows an order list split into five tabs, each backed by its own fragment page in a ViewPager,
 * with a sliding underline under the label row. Tapping a label or swiping both end in a pager
 * page change; the page-change listener then greys the old label, colours the new one and animates
 * the underline. The listener and the click handlers share currIndex, the last selected page, and
 * position_one, one tab's width in pixels. onCreate must run InitWidth before setData so the width
 * is known before the page listener is attached.
 */
package com.drarilia.lingtong.persion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.FragmentAdapter;

import java.util.ArrayList;

/**
 * 我的订单
 * 
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
	private Button backBtn;
	/**
	 * Underline view found in InitWidth, not onCreate; its position is changed only through
	 * animations, never through its layout.
	 */
	private ImageView ivBottomLine;
	private int currIndex = 0;// 当前页卡编号
	private int position_one;// 一倍滑动量

	private TextView allText;
	private TextView pendPayText;
	private TextView receviceText;
	private TextView usedText;
	private TextView completeText;

	private ViewPager viewpager;
	private TextView title;
	/**
	 * D_COLOR is applied to every label that is not selected, B_COLOR to the single selected one.
	 */
	private final String D_COLOR = "#666666";
	private final String B_COLOR = "#429DFD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.activity_my_order);

		backBtn = (Button) findViewById(R.id.backButton);
		title = (TextView) findViewById(R.id.topTitle);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		allText = (TextView) findViewById(R.id.allText);
		allText.setText("全部");
		// The first label starts coloured because the pager opens on page 0 and currIndex starts
		// at 0.
		allText.setTextColor(Color.parseColor(B_COLOR));
		
		pendPayText = (TextView) findViewById(R.id.pendPayText);
		pendPayText.setText("待付款");
		pendPayText.setTextColor(Color.parseColor(D_COLOR));
		
		receviceText = (TextView) findViewById(R.id.receviceText);
		receviceText.setText("待收货");
		receviceText.setTextColor(Color.parseColor(D_COLOR));
		
		usedText = (TextView) findViewById(R.id.usedText);
		usedText.setText("待使用");
		usedText.setTextColor(Color.parseColor(D_COLOR));
		
		completeText = (TextView) findViewById(R.id.completeText);
		completeText.setText("已完成");
		completeText.setTextColor(Color.parseColor(D_COLOR));

		// Each listener carries a page index that must match the order of the fragments added in
		// setData and the cases in onPageSelected.
		allText.setOnClickListener(new MyOnClickListener(0));
		pendPayText.setOnClickListener(new MyOnClickListener(1));
		receviceText.setOnClickListener(new MyOnClickListener(2));
		usedText.setOnClickListener(new MyOnClickListener(3));
		completeText.setOnClickListener(new MyOnClickListener(4));

		title.setText("我的订单");
		backBtn.setOnClickListener(this);
		// position_one is set here, before setData registers the listener that reads it.
		InitWidth();
		setData();
	}

	@Override
	public void onClick(View v) {
		// Only the back button reaches this handler; the tab labels use their own
		// MyOnClickListener instances.
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化滑动条长度，每个滑块的长度 (手机像素 / 5)
	 */
	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// 获取手机的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 设置imageview(即滑动条的宽度)
		LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The height is in raw pixels, not dp, so the line's thickness varies with screen density.
		imagebtn_params.height = 10;
		// 分成五份
		imagebtn_params.width = dm.widthPixels / 5;
		ivBottomLine.setLayoutParams(imagebtn_params);
		// 获取一份的宽度
		position_one = (int) (screenW / 5.0);
	}
	
	/**
	 * The list order fixes the page indices 0 to 4 used by the label listeners and by the switch
	 * in onPageSelected.
	 */
	private void setData(){
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		FragmentAllOrder allOrder = new FragmentAllOrder();
		FragmentPendPayOrder pendPayOrder = new FragmentPendPayOrder();
		FragmentReceiveOrder receiveOrder = new FragmentReceiveOrder();
		FragmentUsedOrder usedOrder = new FragmentUsedOrder();
		FragmentCompleteOrder completeOrder = new FragmentCompleteOrder();
		list.add(allOrder);
		list.add(pendPayOrder);
		list.add(receiveOrder);
		list.add(usedOrder);
		list.add(completeOrder);
		
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), list);
		viewpager.setAdapter(adapter);
		// The listener is attached after this call, so selecting page 0 here does not reach
		// onPageSelected; the starting colours come from onCreate.
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 页卡切换监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 当页面被滚动的时候,会连续回调此方法.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 回调此方法表明有新的页面被选中,传入的是选中页面的position..
		 */
		@Override
		public void onPageSelected(int position) {
			// The animation moves the underline from the old page's offset (currIndex ×
			// position_one) to the new page's offset (position × position_one).
			Animation animation = null;
			// The outer case picks the new page and the inner branch the previous one; e.g. going
			// from page 3 to page 1 with position_one = 216 builds TranslateAnimation(648, 216, 0,
			// 0) and greys the pending-use label.
			switch (position) {
			// 全部
			case 0:
				if (1 == currIndex) {// 待付款
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					pendPayText.setTextColor(Color.parseColor(D_COLOR));
				} else if (2 == currIndex) {// 待收货
					animation = new TranslateAnimation(position_one * 2, 0, 0, 0);
					receviceText.setTextColor(Color.parseColor(D_COLOR));
				} else if (3 == currIndex) {// 待使用
					animation = new TranslateAnimation(position_one * 3, 0, 0, 0);
					usedText.setTextColor(Color.parseColor(D_COLOR));
				} else if (4 == currIndex) {// 已完成
					animation = new TranslateAnimation(position_one * 4, 0, 0, 0);
					completeText.setTextColor(Color.parseColor(D_COLOR));
				}
				// The new label is coloured whichever branch ran, so it ends up highlighted even
				// if no earlier branch matched.
				allText.setTextColor(Color.parseColor(B_COLOR));
				break;
			// 待付款
			case 1:
				if (currIndex == 0) {// 全部
					animation = new TranslateAnimation(0, position_one, 0, 0);
					allText.setTextColor(Color.parseColor(D_COLOR));
				} else if (2 == currIndex) {// 待收货
					animation = new TranslateAnimation(position_one * 2, position_one, 0, 0);
					receviceText.setTextColor(Color.parseColor(D_COLOR));
				} else if (3 == currIndex) {// 待使用
					animation = new TranslateAnimation(position_one * 3, position_one, 0, 0);
					usedText.setTextColor(Color.parseColor(D_COLOR));
				} else if (4 == currIndex) {// 已完成
					animation = new TranslateAnimation(position_one * 4, position_one, 0, 0);
					completeText.setTextColor(Color.parseColor(D_COLOR));
				}
				pendPayText.setTextColor(Color.parseColor(B_COLOR));
				break;
			// 待收货
			case 2:
				if (currIndex == 0) {// 全部
					animation = new TranslateAnimation(0, position_one * 2, 0, 0);
					allText.setTextColor(Color.parseColor(D_COLOR));
				} else if (1 == currIndex) {// 待付款
					animation = new TranslateAnimation(position_one, position_one * 2, 0, 0);
					pendPayText.setTextColor(Color.parseColor(D_COLOR));
				} else if (3 == currIndex) {// 待使用
					animation = new TranslateAnimation(position_one * 3, position_one * 2, 0, 0);
					usedText.setTextColor(Color.parseColor(D_COLOR));
				} else if (4 == currIndex) {// 已完成
					animation = new TranslateAnimation(position_one * 4, position_one * 2, 0, 0);
					completeText.setTextColor(Color.parseColor(D_COLOR));
				}
				receviceText.setTextColor(Color.parseColor(B_COLOR));
				break;
			// 待使用
			case 3:
				if (currIndex == 0) {// 全部
					animation = new TranslateAnimation(0, position_one * 3, 0, 0);
					allText.setTextColor(Color.parseColor(D_COLOR));
				} else if (1 == currIndex) {// 待付款
					animation = new TranslateAnimation(position_one, position_one * 3, 0, 0);
					pendPayText.setTextColor(Color.parseColor(D_COLOR));
				} else if (2 == currIndex) {// 待收货
					animation = new TranslateAnimation(position_one * 2, position_one * 3, 0, 0);
					receviceText.setTextColor(Color.parseColor(D_COLOR));
				} else if (4 == currIndex) {// 已完成
					animation = new TranslateAnimation(position_one * 4, position_one * 3, 0, 0);
					completeText.setTextColor(Color.parseColor(D_COLOR));
				}
				usedText.setTextColor(Color.parseColor(B_COLOR));
				break;
			// 已完成
			case 4:
				if (currIndex == 0) {// 全部
					animation = new TranslateAnimation(0, position_one * 4, 0, 0);
					allText.setTextColor(Color.parseColor(D_COLOR));
				} else if (1 == currIndex) {// 待付款
					animation = new TranslateAnimation(position_one, position_one * 4, 0, 0);
					pendPayText.setTextColor(Color.parseColor(D_COLOR));
				} else if (2 == currIndex) {// 待收货
					animation = new TranslateAnimation(position_one * 2, position_one * 4, 0, 0);
					receviceText.setTextColor(Color.parseColor(D_COLOR));
				} else if (3 == currIndex) {// 待使用
					animation = new TranslateAnimation(position_one * 3, position_one * 4, 0, 0);
					usedText.setTextColor(Color.parseColor(D_COLOR));
				}
				completeText.setTextColor(Color.parseColor(B_COLOR));
				break;
			default:
				break;
			}
			// Updated only after the switch, because every branch above reads the previous page
			// from currIndex.
			currIndex = position;
			// Fill-after leaves the underline drawn at the end offset while its layout position
			// stays at x = 0, which is why each start offset is measured from the left edge rather
			// than from the last end point.
			animation.setFillAfter(true);
			// Duration in milliseconds.
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}
		
		/**
		 * 此方法在页面滚动状态改变的时候被回调.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this label selects, fixed at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the pager's page triggers onPageSelected, which updates the colours and the
			// underline, so this handler does no styling itself.
			viewpager.setCurrentItem(index);
		}
	};
}
