package com.welvitor.level1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Scrolls through a list of texts, one line at a time: vertically, each text rests for a while
 * and then slides up as the next one comes in from below; horizontally, each text runs from the
 * right edge out at the left. The step value is how many pixels it moves per frame. Every new
 * text is reported to {@link OnScrollChangeListener#onScrollChange(int)}, a tap reports the text
 * shown to {@link OnScrollChangeListener#onClick(int)}. Scrolling runs while the view is attached
 * to a window. Call the setters, then {@link #create(String[], int)}.
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {

    public interface OnScrollChangeListener {
        /** @param pos index of the text shown when tapped */
        void onClick(int pos);

        /** @param position index of the text that has just come in */
        void onScrollChange(int position);
    }

    private static final long FRAME_DELAY = 16;
    private static final long PAUSE_DELAY = 3000;

    private final OnScrollChangeListener mListener;
    private String[] mTexts = new String[0];
    private int mPosition = 0;
    private boolean mVertical = false;
    private boolean mShowSingleLine = false;
    private float mStepValue = 1f;
    private float mOffset = 0;
    private boolean mRunning = false;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mTexts.length == 0) {
                return;
            }
            mOffset += mStepValue;
            float distance = mVertical ? lineHeight() : getWidth() + textWidth(mPosition);
            if (mOffset >= distance) {
                mOffset = 0;
                mPosition = (mPosition + 1) % mTexts.length;
                if (mListener != null) {
                    mListener.onScrollChange(mPosition);
                }
                invalidate();
                // A vertical text rests before it slides on; a horizontal one runs on at once.
                postDelayed(this, mVertical ? PAUSE_DELAY : FRAME_DELAY);
                return;
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public AutoScrollTextView(Context context, OnScrollChangeListener listener) {
        super(context);
        mListener = listener;
        setOnClickListener(this);
    }

    /** Vertical: texts slide up one after another; otherwise they run from right to left. */
    public void setVertical(boolean vertical) {
        mVertical = vertical;
    }

    /** Pixels moved per frame. */
    public void setStepValue(float stepValue) {
        mStepValue = Math.max(0.1f, stepValue);
    }

    /** Cuts a text that does not fit on one line with "…" (vertical scrolling). */
    public void setShowSingleLine(boolean showSingleLine) {
        mShowSingleLine = showSingleLine;
    }

    /** Takes the texts and starts with the one at the position. */
    public void create(String[] texts, int position) {
        mTexts = texts == null ? new String[0] : texts;
        mPosition = mTexts.length == 0 ? 0 : Math.max(0, Math.min(position, mTexts.length - 1));
        mOffset = 0;
        setText(mTexts.length == 0 ? "" : mTexts[mPosition]);
        restart();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null && mTexts.length > 0) {
            mListener.onClick(mPosition);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRunning = false;
        removeCallbacks(mTicker);
        super.onDetachedFromWindow();
    }

    private void restart() {
        removeCallbacks(mTicker);
        // A single text stands still when scrolling vertically.
        mRunning = isAttachedToWindow() && mTexts.length > (mVertical ? 1 : 0);
        if (mRunning) {
            postDelayed(mTicker, mVertical ? PAUSE_DELAY : FRAME_DELAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // One line high, whatever the texts.
        int height = (int) Math.ceil(lineHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.length == 0) {
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getPaddingTop() - fm.top;
        float left = getPaddingLeft();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (mVertical) {
            canvas.drawText(lineText(mPosition), left, baseline - mOffset, paint);
            int next = (mPosition + 1) % mTexts.length;
            if (mOffset > 0) {
                canvas.drawText(lineText(next), left, baseline + lineHeight() - mOffset, paint);
            }
        } else {
            String text = mTexts[mPosition] == null ? "" : mTexts[mPosition];
            canvas.drawText(text, getWidth() - mOffset, baseline, paint);
        }
        canvas.restore();
    }

    /** The text at the index, cut to the width when shown on a single line. */
    private String lineText(int index) {
        String text = mTexts[index] == null ? "" : mTexts[index];
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mShowSingleLine && width > 0) {
            return TextUtils.ellipsize(text, getPaint(), width, TextUtils.TruncateAt.END).toString();
        }
        return text;
    }

    private float lineHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return fm.bottom - fm.top;
    }

    private float textWidth(int index) {
        return mTexts[index] == null ? 0 : getPaint().measureText(mTexts[index]);
    }
}
