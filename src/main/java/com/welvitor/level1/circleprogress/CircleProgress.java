package com.welvitor.level1.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A ring showing a percentage: a background ring, an arc over it for the value (0 to 100) drawn
 * clockwise from the top, and the value in the middle, e.g. 66.7 as "66.7%". Both ring and arc
 * take gradient colours.
 */
public class CircleProgress extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int[] mGradientColors = {Color.parseColor("#1E88E5"), Color.parseColor("#1E88E5")};
    private int[] mBgGradientColors = {Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0")};
    private float mValue;
    private final float mStrokeWidth;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStrokeWidth = 8 * density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    /** Colours of the value's arc, from its start round to its end. */
    public void setGradientColors(int[] colors) {
        mGradientColors = colors;
        invalidate();
    }

    /** Colours of the ring behind the arc. */
    public void setBgGradientColors(int[] colors) {
        mBgGradientColors = colors;
        invalidate();
    }

    /** The percentage shown, kept between 0 and 100. */
    public void setValue(float value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /** The text in the middle, e.g. "66.7%" or "100%". */
    private String getValueText() {
        return new DecimalFormat("0.#").format(mValue) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= mStrokeWidth) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - mStrokeWidth) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mBgPaint.setShader(gradient(cx, cy, mBgGradientColors));
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        mArcPaint.setShader(gradient(cx, cy, mGradientColors));
        canvas.drawArc(mRect, -90, 360 * mValue / 100f, false, mArcPaint);

        mTextPaint.setTextSize(radius / 2.5f);
        float textY = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(getValueText(), cx, textY, mTextPaint);
    }

    /** A sweep gradient round the centre that starts at the top. */
    private SweepGradient gradient(float cx, float cy, int[] colors) {
        int[] sweep = colors.length > 1 ? colors : new int[]{colors[0], colors[0]};
        SweepGradient gradient = new SweepGradient(cx, cy, sweep, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, cx, cy);
        gradient.setLocalMatrix(matrix);
        return gradient;
    }
}
