// Stand-in for magic-viewpager's ScaleInTransformer: a ViewPager page transformer that shows the
// current page at full size and scales the pages beside it down, to MIN_SCALE one page away,
// shrinking each towards the edge that faces the current page.
package com.zhy.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - distance * (1f - MIN_SCALE);
        // Position -1 (left page) pivots on its right edge, 0 on its middle, 1 on its left edge.
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() * (1f - clamped) / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
