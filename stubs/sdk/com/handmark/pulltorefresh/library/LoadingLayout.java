// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry here serves:
// the header or footer that grows with the pull and tells its state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence pullLabel;
    private CharSequence refreshingLabel = "正在加载...";
    private CharSequence releaseLabel = "松开即可刷新";

    LoadingLayout(Context context, CharSequence pullLabel) {
        super(context);
        this.pullLabel = pullLabel;
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    void pull(int height, boolean farEnough) {
        setText(farEnough ? releaseLabel : pullLabel);
        setLayoutHeight(height);
    }

    void refreshing(int height) {
        setText(refreshingLabel);
        setLayoutHeight(height);
    }

    void reset() {
        setLayoutHeight(0);
    }

    int height() {
        return getLayoutParams().height;
    }

    private void setLayoutHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
