package com.welvitor.level1.hscrollframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvitor.level1.Level1Util;

/**
 * The page dots under an {@link HScrollFrame}: one dot a page, the dot of the page shown with the
 * selected icon, the others with the normal icon.
 */
public class HScrollControlView extends LinearLayout implements HScrollFrame.OnScreenChangeListener {

    private final int mSelectedIcon;
    private final int mNormalIcon;

    public HScrollControlView(Context context, AttributeSet attrs, int selectedIcon, int normalIcon) {
        super(context, attrs);
        mSelectedIcon = selectedIcon;
        mNormalIcon = normalIcon;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onScreenChange(int currentPage, int pageCount) {
        if (getChildCount() != pageCount) {
            removeAllViews();
            int margin = Level1Util.dip2px(getContext(), 4);
            for (int i = 0; i < pageCount; i++) {
                ImageView dot = new ImageView(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                addView(dot, lp);
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == currentPage ? mSelectedIcon : mNormalIcon);
        }
    }
}
