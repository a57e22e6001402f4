/*
 * Draws its header and footer itself from touch events. The header is added in the constructor at
 * height 0, and the footer on the first setAdapter. mPullRefreshing and mPullLoading block a
 * second onRefresh or onLoadMore until stopRefresh or stopLoadMore clears them.
 */
package com.drarilia.lingtong.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilia.lingtong.R;
import com.drarilia.lingtong.util.ImgUtil;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部在列表顶部下拉超过其高度后松手即刷新；底部在上拉超过 PULL_LOAD_MORE_DELTA 后松手或点击即加载更多。
 * 刷新、加载完成后由调用者调 stopRefresh()/stopLoadMore() 复位。
 */
public class XListView extends ListView {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	/**
	 * Footer bottom margin, in pixels, that must be passed before release loads more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this. A 90 px drag moves the header or footer 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 marks that no start y is held yet.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * Header height in pixels (60dp). Releasing past it triggers refresh, and the header is kept
	 * at this height while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) headerView.findViewById(R.id.xlistview_header_container);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = ImgUtil.DipToPixels(context, 60);
		// Added as not selectable. It counts as position 0, which is why pulling checks for first
		// visible position 0.
		addHeaderView(headerView, null, false);
		setVisibleHeight(0);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// The inflated footer root is added, not the content, so the content can be hidden
			// while the footer row stays.
			addFooterView((View) mFooterContent.getParent(), null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Disabling also ends a refresh in progress and collapses the header without calling the
		// listener.
		if (!enable) {
			mPullRefreshing = false;
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any load in progress is dropped and the footer text reset, whether enabling or
		// disabling.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHeaderHint.setText("松开刷新数据");
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(height, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			mFooterHint.setText("正在加载...");
		} else {
			mFooterHint.setText("查看更多");
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds the scaled delta to the header height. During a refresh the loading text stays;
		// otherwise the text flips to ready past mHeaderHeight.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		// While refreshing, the header stays open at full height with its progress bar; otherwise
		// it closes.
		setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private void updateFooterHeight(float delta) {
		// The ready text is chosen from the unclamped height, and only then is the margin clamped
		// at 0.
		int height = getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setBottomMargin(height);
	}

	private void startLoadMore() {
		// Ignored when loading is off or already running, so clicks and pulls cannot call
		// onLoadMore twice.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN was missed, the first event seen sets the start y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is checked first. It grows only at the top, or when dragged while already
			// open.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// An upward move has a negative deltaY, which is negated so the footer margin
				// grows.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			// For example, at 3x density the trigger height is 180 px. A 400 px drag opens 400 /
			// 1.8 ≈ 222 px, which is past 180, so release starts refresh.
			if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			// Runs after the flag is set, so a triggered header settles at full height instead of
			// closing.
			resetHeaderHeight();
			// The margin is read before it is reset to 0.
			if (getBottomMargin() > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			setBottomMargin(0);
			break;
		}
		// ListView still gets every event, so normal scrolling continues.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
