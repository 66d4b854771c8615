package com.welvitor.level1.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;

/**
 * A red round count shown on the top right corner of another view. A count of 0 or less hides
 * it; more than 99 shows "99+".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        int height = Level1Util.dip2px(context, 16);
        int padding = Level1Util.dip2px(context, 4);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.TOP | Gravity.END);
        setLayoutParams(lp);
        setMinWidth(height);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(10);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F44336"));
        background.setCornerRadius(height / 2f);
        setBackground(background);
        setVisibility(GONE);
    }

    /** Shows the count, e.g. 5 as "5"; hides the badge for 0 or less. */
    public void setBadgeCount(int count) {
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * Puts the badge on the target's top right corner. The target is wrapped in a frame that takes
     * its place in its parent (once: a target already in such a frame keeps it, and a badge put
     * there before is replaced).
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        if (parent instanceof BadgeContainer) {
            container = (FrameLayout) parent;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof BadgeView) {
                    container.removeViewAt(i);
                }
            }
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            container = new BadgeContainer(getContext());
            parent.addView(container, index, targetParams);
            // The frame takes the target's place and size; the target fills it.
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(this);
    }

    /** The frame that holds a target and its badge. */
    private static final class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
