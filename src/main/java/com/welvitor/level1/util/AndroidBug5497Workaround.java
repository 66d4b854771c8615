package com.welvitor.level1.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Works around Android issue 5497: with a full-screen or translucent window, adjustResize does
 * not shrink the content when the soft keyboard shows, so inputs near the bottom stay hidden.
 * The content's first child is sized to the visible part of the window on every global layout.
 */
public class AndroidBug5497Workaround {

    private final FrameLayout mContent;
    private int mUsableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        mContent = (FrameLayout) activity.findViewById(android.R.id.content);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
    }

    /** Starts resizing the activity's content when the soft keyboard shows or hides. */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private void possiblyResizeChildOfContent() {
        View child = mContent.getChildAt(0);
        if (child == null || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int[] contentOnScreen = new int[2];
        mContent.getLocationOnScreen(contentOnScreen);
        // Height from the content's top down to the bottom of the visible window area.
        int usableHeightNow = visible.bottom - contentOnScreen[1];
        if (usableHeightNow == mUsableHeightPrevious || usableHeightNow <= 0) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
        int rootHeight = child.getRootView().getHeight();
        // More than a quarter of the window hidden below the visible area means the keyboard
        // is up.
        if (rootHeight - visible.bottom > rootHeight / 4) {
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
