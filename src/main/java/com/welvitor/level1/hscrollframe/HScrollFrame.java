package com.welvitor.level1.hscrollframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one child a page, each as large as the frame. A horizontal swipe moves to
 * the next or previous page (snapping to it); every change of page is reported to the
 * {@link OnScreenChangeListener} with the page count.
 */
public class HScrollFrame extends ViewGroup {

    public interface OnScreenChangeListener {
        /** @param currentPage the page now shown, from 0; @param pageCount how many there are */
        void onScreenChange(int currentPage, int pageCount);
    }

    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mDownX;
    private boolean mIsBeingDragged;
    private int mCurPage = 0;
    private OnScreenChangeListener mOnScreenChangeListener;

    public HScrollFrame(Context context) {
        this(context, null);
    }

    public HScrollFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mOnScreenChangeListener = listener;
    }

    /** Shows the page at once (kept between the first and the last) and reports it. */
    public void setCurPageNum(int page) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mCurPage = clampPage(page);
        scrollTo(mCurPage * getWidth(), 0);
        notifyScreenChange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(tallest, height) : tallest;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (mScroller.isFinished()) {
            scrollTo(mCurPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (mLastMotionX - ev.getX());
                mLastMotionX = ev.getX();
                int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + deltaX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                int page;
                if (velocityX > SNAP_VELOCITY) {
                    page = mCurPage - 1;
                } else if (velocityX < -SNAP_VELOCITY) {
                    page = mCurPage + 1;
                } else {
                    page = getWidth() == 0 ? mCurPage
                            : (getScrollX() + getWidth() / 2) / getWidth();
                }
                snapToPage(page);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** Slides to the page and reports it when it differs from the one shown. */
    private void snapToPage(int page) {
        page = clampPage(page);
        int dx = page * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx)));
        invalidate();
        if (page != mCurPage) {
            mCurPage = page;
            notifyScreenChange();
        }
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    private void notifyScreenChange() {
        if (mOnScreenChangeListener != null) {
            mOnScreenChangeListener.onScreenChange(mCurPage, getChildCount());
        }
    }
}
