// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
// a refreshable view between a header and a footer; pulling down at its start or up at its end, past a threshold,
// and letting go starts a refresh that the app's listener runs and ends with onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        boolean fromStart() {
            return this != PULL_UP_TO_REFRESH;
        }

        boolean fromEnd() {
            return this != PULL_DOWN_TO_REFRESH;
        }
    }

    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header or footer grows by the pull's distance over this. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2<T> listener;
    private float downY;
    /** The layout being pulled, or null. */
    private LoadingLayout pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context, "下拉刷新");
        footer = new LoadingLayout(context, "上拉加载更多");
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.generateViewId());
        addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    /** The view that scrolls, made with this view's attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so pulling down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so pulling up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The labels of the header (includeStart) and/or the footer (includeEnd). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout[] layouts = includeStart && includeEnd ? new LoadingLayout[]{header, footer}
                : includeStart ? new LoadingLayout[]{header} : includeEnd ? new LoadingLayout[]{footer}
                : new LoadingLayout[0];
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    /** Ends the refresh: the header and footer close. */
    public final void onRefreshComplete() {
        refreshing = false;
        header.reset();
        footer.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                startPull(event.getY() - downY);
                break;
            default:
                break;
        }
        return pulling != null;
    }

    /** A pull begins once the move passes the touch slop towards an edge the view shows and the mode allows. */
    private void startPull(float dy) {
        if (dy > touchSlop && mode.fromStart() && isReadyForPullStart()) {
            pulling = header;
        } else if (dy < -touchSlop && mode.fromEnd() && isReadyForPullEnd()) {
            pulling = footer;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch that no child takes (below the last item) may still start a pull
                downY = event.getY();
                pulling = null;
                return mode.fromStart() && isReadyForPullStart() || mode.fromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - downY;
                if (pulling == null) {
                    startPull(dy);
                    if (pulling == null) {
                        break;
                    }
                }
                int distance = (int) (Math.max(0, pulling == header ? dy : -dy) / FRICTION);
                pulling.pull(distance, distance >= threshold);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (pulling == null) {
                    break;
                }
                LoadingLayout pulled = pulling;
                pulling = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled.height() >= threshold) {
                    refreshing = true;
                    pulled.refreshing(threshold);
                    if (listener != null) {
                        if (pulled == header) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    pulled.reset();
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
