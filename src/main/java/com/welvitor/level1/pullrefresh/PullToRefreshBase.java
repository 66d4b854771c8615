package com.welvitor.level1.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.level1.R;

/**
 * A vertical frame around a scrolling view (the refreshable view) with a header above it and a
 * footer below it, both hidden by negative padding. Dragging down while the refreshable view shows
 * its top pulls the header in; released past the header's height it stays shown and
 * {@link OnRefreshListener#onPullDownToRefresh} is called until {@link #onPullDownRefreshComplete}.
 * Dragging up while the view shows its end does the same with the footer,
 * {@link OnRefreshListener#onPullUpToRefresh} and {@link #onPullUpRefreshComplete}. Each direction
 * works only once enabled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The finger moves this many times as far as the header or footer. */
    private static final float OFFSET_RADIO = 2.5f;
    private static final long SCROLL_DURATION = 150;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    public interface OnRefreshListener<V extends View> {
        /** The header was pulled down and released: reload from the start. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** The footer was pulled up and released: load the next page. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private View mHeaderLayout;
    private TextView mHeaderHintText;
    private TextView mHeaderTimeText;
    private ProgressBar mHeaderProgress;
    private View mFooterLayout;
    private TextView mFooterHintText;
    private ProgressBar mFooterProgress;
    private int mHeaderHeight;
    private int mFooterHeight;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private int mPullDownState = STATE_RESET;
    private int mPullUpState = STATE_RESET;
    private OnRefreshListener<T> mRefreshListener;

    private final int mTouchSlop;
    private float mLastMotionY = -1;
    private boolean mIsBeingDragged = false;
    private boolean mDraggingDown = false;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderLayout = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderHintText = (TextView) mHeaderLayout.findViewById(R.id.pull_header_hint_text);
        mHeaderTimeText = (TextView) mHeaderLayout.findViewById(R.id.pull_header_time_text);
        mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_header_progress);
        mFooterLayout = inflater.inflate(R.layout.pull_to_load_footer, this, false);
        mFooterHintText = (TextView) mFooterLayout.findViewById(R.id.pull_footer_hint_text);
        mFooterProgress = (ProgressBar) mFooterLayout.findViewById(R.id.pull_footer_progress);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_header_height);
        mFooterHeight = getResources().getDimensionPixelSize(R.dimen.pull_footer_height);

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        // The header sits above the top edge and the footer below the bottom edge, so the
        // refreshable view gets exactly this view's height; scrolling reveals either one.
        super.setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
        updateHeader();
        updateFooter();
    }

    /** Builds the view that scrolls inside this frame. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first row at the top edge. */
    protected abstract boolean isReadyForPullDown();

    /** Whether the refreshable view shows its last row at the bottom edge. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** Pulling down to refresh; on by default. */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    /** Pulling up to load more; off by default. */
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    /** Whether a pull-down refresh has been started and not yet completed. */
    public boolean isPullRefreshing() {
        return mPullDownState == STATE_REFRESHING;
    }

    /** Whether a pull-up load has been started and not yet completed. */
    public boolean isPullLoading() {
        return mPullUpState == STATE_REFRESHING;
    }

    /** The time text shown under the header's hint, e.g. the time of the last refresh. */
    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTimeText.setText(getResources().getString(R.string.pull_last_update_time, label));
        mHeaderTimeText.setVisibility(VISIBLE);
    }

    /** Ends a pull-down refresh: the header slides back out. Harmless when none is running. */
    public void onPullDownRefreshComplete() {
        mPullDownState = STATE_RESET;
        updateHeader();
        if (mPullUpState != STATE_REFRESHING) {
            smoothScrollTo(0);
        }
    }

    /** Ends a pull-up load: the footer slides back out. Harmless when none is running. */
    public void onPullUpRefreshComplete() {
        mPullUpState = STATE_RESET;
        updateFooter();
        if (mPullDownState != STATE_REFRESHING) {
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            startDragIfPulled(event.getY());
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Kept when the refreshable view takes no touches (e.g. nothing in it), so a drag
                // that starts on it still reaches this view.
                mLastMotionY = event.getY();
                return mPullRefreshEnabled || mPullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && !startDragIfPulled(event.getY())) {
                    return false;
                }
                float deltaY = event.getY() - mLastMotionY;
                mLastMotionY = event.getY();
                pullBy(deltaY / OFFSET_RADIO);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                release();
                return true;
            default:
                return mIsBeingDragged;
        }
    }

    /**
     * Starts a drag once the finger has moved past the touch slop: downwards when pulling down is
     * enabled and the refreshable view shows its top, upwards when pulling up is enabled and it
     * shows its end. Nothing starts while a refresh or load is running.
     */
    private boolean startDragIfPulled(float y) {
        if (isPullRefreshing() || isPullLoading()) {
            return false;
        }
        float deltaY = y - mLastMotionY;
        if (Math.abs(deltaY) <= mTouchSlop) {
            return false;
        }
        if (mPullRefreshEnabled && deltaY > 0 && isReadyForPullDown()) {
            mIsBeingDragged = true;
            mDraggingDown = true;
        } else if (mPullLoadEnabled && deltaY < 0 && isReadyForPullUp()) {
            mIsBeingDragged = true;
            mDraggingDown = false;
        }
        if (mIsBeingDragged) {
            mLastMotionY = y;
            if (mScrollAnimator != null) {
                mScrollAnimator.cancel();
            }
        }
        return mIsBeingDragged;
    }

    /** Moves the frame by the finger's share of the movement and updates the hint texts. */
    private void pullBy(float delta) {
        int scrollY = getScrollY();
        if (mDraggingDown) {
            // Header side: scroll goes negative as the header comes in.
            int newScroll = Math.min(0, Math.max(-mHeaderHeight * 3, (int) (scrollY - delta)));
            scrollTo(0, newScroll);
            mPullDownState = -newScroll >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH
                    : (newScroll < 0 ? STATE_PULLING : STATE_RESET);
            updateHeader();
        } else {
            int newScroll = Math.max(0, Math.min(mFooterHeight * 3, (int) (scrollY - delta)));
            scrollTo(0, newScroll);
            mPullUpState = newScroll >= mFooterHeight ? STATE_RELEASE_TO_REFRESH
                    : (newScroll > 0 ? STATE_PULLING : STATE_RESET);
            updateFooter();
        }
    }

    /** The finger left: start refreshing or loading if pulled far enough, else slide back. */
    private void release() {
        if (mPullDownState == STATE_RELEASE_TO_REFRESH) {
            mPullDownState = STATE_REFRESHING;
            updateHeader();
            smoothScrollTo(-mHeaderHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh(this);
            }
        } else if (mPullUpState == STATE_RELEASE_TO_REFRESH) {
            mPullUpState = STATE_REFRESHING;
            updateFooter();
            smoothScrollTo(mFooterHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        } else {
            mPullDownState = STATE_RESET;
            mPullUpState = STATE_RESET;
            updateHeader();
            updateFooter();
            smoothScrollTo(0);
        }
    }

    private void updateHeader() {
        int hint;
        if (mPullDownState == STATE_REFRESHING) {
            hint = R.string.pull_refreshing;
        } else if (mPullDownState == STATE_RELEASE_TO_REFRESH) {
            hint = R.string.pull_release_to_refresh;
        } else {
            hint = R.string.pull_to_refresh;
        }
        mHeaderHintText.setText(hint);
        mHeaderProgress.setVisibility(mPullDownState == STATE_REFRESHING ? VISIBLE : INVISIBLE);
    }

    private void updateFooter() {
        int hint;
        if (mPullUpState == STATE_REFRESHING) {
            hint = R.string.pull_loading;
        } else if (mPullUpState == STATE_RELEASE_TO_REFRESH) {
            hint = R.string.pull_release_to_load;
        } else {
            hint = R.string.pull_to_load;
        }
        mFooterHintText.setText(hint);
        mFooterProgress.setVisibility(mPullUpState == STATE_REFRESHING ? VISIBLE : INVISIBLE);
    }

    /** Whether a list or grid shows its first row at the top edge (an empty one does). */
    static boolean isAbsListViewAtTop(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    /** Whether a list or grid shows its last row at the bottom edge (an empty one does). */
    static boolean isAbsListViewAtEnd(AbsListView view) {
        int count = view.getCount();
        if (count == 0) {
            return true;
        }
        int lastVisible = view.getLastVisiblePosition();
        if (lastVisible < count - 1) {
            return false;
        }
        View last = view.getChildAt(lastVisible - view.getFirstVisiblePosition());
        return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    private void smoothScrollTo(int y) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        int from = getScrollY();
        if (from == y) {
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, y);
        mScrollAnimator.setDuration(SCROLL_DURATION);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
