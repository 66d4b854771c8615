/*
 * Builds a step indicator with three stacked rows: image markers on top, one-em-wide name labels
 * in the middle, and an arrow with a green line at the bottom. The constructor creates the rows
 * and then calls init, which fills them from names and currentPosition. Steps up to and including
 * currentPosition use the selected drawable and colour; later ones use the unselected ones. The
 * first column wraps its content while every later column gets an equal weight. Tapping a label
 * passes its index to the listener.
 */
package com.welvitor.level1.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

public class CatalogueView extends LinearLayout {

    private LinearLayout mTopLayout;// topLayout代表第一行，ImageView
    private LinearLayout mCenterLayout;// 第二行
    private LinearLayout mBottomLayout;// 第三行
    private Context context;
    private String[] names;
    private int currentPosition;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Width follows the content; used only for the first column, index 0.
     */
    private LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    /**
     * Zero width with weight 1, so every column after the first gets an equal share of the
     * leftover width.
     */
    private LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
            LayoutParams.WRAP_CONTENT, 1.0f);
    private int selectTextColor = Color.parseColor("#259B24");
    private int unSelectTextColor = Color.parseColor("#A3A3A3");
    private float textSize = 14;

    public interface OnItemClickListener {
        public void onItemClick(int i);
    }

    public CatalogueView(Context context, String[] names, int currentPosition,
                         OnItemClickListener mOnItemClickListener) {
        super(context);
        this.context = context;
        this.names = names;
        this.currentPosition = currentPosition;
        this.mOnItemClickListener = mOnItemClickListener;
        setOrientation(VERTICAL);
        mTopLayout = new LinearLayout(context);
        mTopLayout.setOrientation(HORIZONTAL);
        addView(mTopLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        View spaceview = new View(context);
        addView(spaceview, 0, Level1Util.dip2px(context, 5));
        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setOrientation(HORIZONTAL);
        addView(mCenterLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mBottomLayout = new LinearLayout(context);
        mBottomLayout.setOrientation(VERTICAL);
        addView(mBottomLayout, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Must run last: it reads names and currentPosition and adds children to the three rows
        // created above.
        init();
    }

    private void init() {
        // ========================================================================
        // 第二行，左侧留空
        View centerLeftSpaceview = new View(context);
        // A 5dp spacer on the left of the label row, matched by a 5dp spacer added to the right of
        // the marker row after the loop.
        mCenterLayout
                .addView(centerLeftSpaceview, Level1Util.dip2px(context, 5), 0);
        for (int i = 0; i < names.length; i++) {
            ImageView iv = new ImageView(context);
            // 第一行，ImageView
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.cat_select_first);
                mTopLayout.addView(iv, lp1);
            } else {
                // Example: with currentPosition 2, markers 1 and 2 are selected and 3 onward are
                // not; marker 0 always uses its own first-step drawable.
                if (i <= currentPosition) {
                    iv.setBackgroundResource(R.drawable.cat_select);
                } else {
                    iv.setBackgroundResource(R.drawable.cat_unselect);
                }
                mTopLayout.addView(iv, lp2);
            }
            // 第二行，名称
            LinearLayout ll = new LinearLayout(context);
            ll.setGravity(Gravity.RIGHT);
            if (i == 0) {
                mCenterLayout.addView(ll, lp1);
            } else {
                mCenterLayout.addView(ll, lp2);
            }
            TextView tv = new TextView(context);
            // One em wide, so a name wraps to about one character per line and reads vertically.
            tv.setEms(1);
            tv.setTextSize(textSize);
            tv.setText(names[i]);
            ll.addView(tv);
            // setTextColor
            if (i <= currentPosition) {
                tv.setTextColor(selectTextColor);
            } else {
                tv.setTextColor(unSelectTextColor);
            }
            // The anonymous listener needs a final copy of the loop index.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener comes from the constructor and must not be null, or a tap on a
                    // label fails here.
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }
        View topRightSpaceview = new View(context);
        mTopLayout.addView(topRightSpaceview, Level1Util.dip2px(context,
                5), 0);
        // 第三行，箭头以及线段
        // 空的view占位
        View bottomSpaceview = new View(context);
        mBottomLayout.addView(bottomSpaceview, 0,
                Level1Util.dip2px(context, 10));
        // 这个Layout装箭头的layout和后面的空view
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(HORIZONTAL);
        mBottomLayout.addView(ll, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 这个Layout是箭头的父亲
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setGravity(Gravity.RIGHT);
        // 设置箭头layout的宽度
        TextView measureTextView = new TextView(context);
        measureTextView.setEms(1);
        measureTextView.setTextSize(textSize);
        // Pixel width of one character at the label text size, which also matches the width of one
        // label.
        int length = (int) getTextViewLength(measureTextView, "测");
        LayoutParams ll2LayoutParams = null;
        // With currentPosition 0, the arrow box has a fixed width of 1.5 characters minus 2 px;
        // for example, a 40 px character gives 58 px.
        if (currentPosition == 0) {//在第一个时特殊处理
            ll2LayoutParams = new LayoutParams(length * 3 / 2 - 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {//非第一个情况
            // Otherwise the box is one character wide plus a weight equal to currentPosition. The
            // arrow sits on its right edge, so it moves right as the position grows.
            ll2LayoutParams = new LayoutParams(length,
                    ViewGroup.LayoutParams.WRAP_CONTENT, currentPosition);
        }
        // The trailing spacer takes the remaining weight. With 5 names and position 2, the arrow
        // box and the spacer each get weight 2.
        LayoutParams ll3LayoutParams = new LayoutParams(0, 0, names.length
                - currentPosition - 1);//后面的空view
        ll.addView(ll2, ll2LayoutParams);
        ll.addView(new View(context), ll3LayoutParams);
        // ========================================================================================
        // ll2放的是箭头
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.drawable.cat_arrow);
        ll2.addView(iv, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // ========================================================================================
        // 线段
        LinearLayout ll4 = new LinearLayout(context);
        ll4.setOrientation(HORIZONTAL);
        LayoutParams ll4LayoutParams = new LayoutParams(0, 0, 1.5f);
        LayoutParams ll5LayoutParams = new LayoutParams(0,
                Level1Util.dip2px(context, 2), names.length * 2 - 1.5f);
        View view4 = new View(context);
        // The line uses the selected text colour and spans the full width at 2dp, below the arrow
        // row.
        view4.setBackgroundColor(selectTextColor);
        ll4.addView(new View(context), ll4LayoutParams);
        mBottomLayout.addView(view4, LayoutParams.MATCH_PARENT,
                Level1Util.dip2px(context, 2));
    }

    /**
     * Measures with the view's own paint, so the result depends on the text size set before this
     * call.
     */
    public static float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }
}
