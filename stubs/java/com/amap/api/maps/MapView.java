// Stand-in for the AMap SDK's MapView: a plain FrameLayout that shows its AMap. Lines are drawn
// under the children; markers, the info window and the zoom and my-location buttons are child
// views. A tap on the map itself (or performClick, which taps the middle) reaches the map-click
// listener with the point under it. The map reports itself loaded after the first layout.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int LAND_COLOR = 0xFFF2EFE9;

    private final AMap map;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean hasTap;
    private float tapX;
    private float tapY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(LAND_COLOR);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            map.restoreCamera(savedInstanceState);
        }
    }

    public void onResume() {
        map.onResume();
    }

    public void onPause() {
        map.onPause();
    }

    public void onDestroy() {
        map.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        map.saveCamera(outState);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        map.drawLines(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    hasTap = true;
                    tapX = event.getX();
                    tapY = event.getY();
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (hasTap) {
            map.onTap(tapX, tapY);
        } else {
            map.onTap(getWidth() / 2f, getHeight() / 2f);
        }
        hasTap = false;
        return true;
    }
}
