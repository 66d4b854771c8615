package com.welvitor.level1.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A {@link GridView} with pull-down refresh and pull-up loading (see {@link PullToRefreshBase}).
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context);
        gridView.setCacheColorHint(0);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isAbsListViewAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isAbsListViewAtEnd(getRefreshableView());
    }
}
