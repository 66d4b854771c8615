package com.welvitor.level1.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of buttons of equal width, one per item ({"code", "name"}), of which one is selected: the
 * first at the start, then the one tapped, reported with its position, code and name.
 */
public class ButtonGroupUI extends LinearLayout implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelected(int position, String code, String name);
    }

    private JSONArray mData = new JSONArray();
    private int mSelected = 0;
    private OnSelectListener mOnSelectListener;

    public ButtonGroupUI(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = Level1Util.dip2px(context, 10);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /** One button per item; the first is selected. */
    public void create(JSONArray data) {
        mData = data == null ? new JSONArray() : data;
        removeAllViews();
        int height = Level1Util.dip2px(getContext(), 32);
        for (int i = 0; i < mData.length(); i++) {
            JSONObject item = mData.optJSONObject(i);
            TextView button = new TextView(getContext());
            button.setText(item == null ? "" : item.optString("name"));
            button.setGravity(Gravity.CENTER);
            button.setTextSize(14);
            button.setTag(i);
            button.setOnClickListener(this);
            addView(button, new LayoutParams(0, height, 1.0f));
        }
        mSelected = 0;
        showSelection();
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position == mSelected) {
            return;
        }
        mSelected = position;
        showSelection();
        if (mOnSelectListener != null) {
            JSONObject item = mData.optJSONObject(position);
            mOnSelectListener.onSelected(position, item == null ? "" : item.optString("code"),
                    item == null ? "" : item.optString("name"));
        }
    }

    private void showSelection() {
        int color = getResources().getColor(R.color.colorPrimary);
        float radius = Level1Util.dip2px(getContext(), 4);
        int stroke = Math.max(1, Level1Util.dip2px(getContext(), 1));
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean selected = i == mSelected;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(stroke, color);
            background.setColor(selected ? color : Color.WHITE);
            // Only the outer ends of the row are rounded.
            float left = i == 0 ? radius : 0;
            float right = i == getChildCount() - 1 ? radius : 0;
            background.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
            button.setBackground(background);
            button.setTextColor(selected ? Color.WHITE : color);
            button.setSelected(selected);
        }
    }
}
