/*
 * Shows the user's posts and replies as two swipeable pages under two tab labels. onCreate fills
 * the pager with FragmentComment and then FragmentReply. The page listener colours the label of
 * the selected page and greys the other one. Tapping a label moves the pager to its page, so label
 * indices 0 and 1 must match that order.
 */
package com.drarilia.lingtong.persion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.adapter.FragmentAdapter;

import java.util.ArrayList;

/**
 * 我的帖子、我的回复
 * 
 */
public class MyNoteActivity extends FragmentActivity implements View.OnClickListener {
	private TextView commentText;
	private TextView replyText;
	private ViewPager viewpager;
	/**
	 * Grey, for the label of the page not shown.
	 */
	private final String D_COLOR = "#666666";
	/**
	 * Blue, for the selected page's label; the posts label starts blue because the pager opens on
	 * page 0.
	 */
	private final String B_COLOR = "#429DFD";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note_tab);

		((TextView) findViewById(R.id.topTitle)).setText("我的帖子");
		findViewById(R.id.backButton).setOnClickListener(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);

		commentText = (TextView) findViewById(R.id.commentText);
		commentText.setText("我的帖子");
		commentText.setTextColor(Color.parseColor(B_COLOR));
		commentText.setOnClickListener(this);

		replyText = (TextView) findViewById(R.id.replyText);
		replyText.setText("我的回复");
		replyText.setTextColor(Color.parseColor(D_COLOR));
		replyText.setOnClickListener(this);

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		list.add(new FragmentComment());
		list.add(new FragmentReply());
		viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Both labels are set on every change, so exactly one is blue; e.g. selecting page
				// 1 turns replies blue and posts grey.
				commentText.setTextColor(Color.parseColor(position == 0 ? B_COLOR : D_COLOR));
				replyText.setTextColor(Color.parseColor(position == 1 ? B_COLOR : D_COLOR));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.commentText:
			// The colours change in onPageSelected, not here, so swipes and taps keep the labels
			// in step.
			viewpager.setCurrentItem(0);
			break;
		case R.id.replyText:
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
