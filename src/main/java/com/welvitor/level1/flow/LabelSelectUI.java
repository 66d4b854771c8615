package com.welvitor.level1.flow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;
import com.welvitor.level1.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out in rows that wrap, one per item of a JSON array (id and name keys given). A tap
 * selects a label: with single choice (the default) only that one stays selected, with multiple
 * choice each tap toggles one. The labels whose id is among the given ids start selected.
 * Made not clickable, the labels only show.
 */
public class LabelSelectUI extends ViewGroup implements View.OnClickListener {

    private final String idKey;
    private final String nameKey;
    private final String[] selectIds;
    private boolean multipleChoice = false;
    private boolean labelsClickable = true;
    private final List<TextView> labels = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final int spacing;

    public LabelSelectUI(Context context, String idKey, String nameKey, String[] selectIds) {
        super(context);
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.selectIds = selectIds == null ? new String[0] : selectIds;
        spacing = Level1Util.dip2px(context, 8);
        int padding = Level1Util.dip2px(context, 5);
        setPadding(padding, padding, padding, padding);
    }

    /** Whether several labels can be selected at once. */
    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    /** Whether taps select labels; when false the labels only show. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        labelsClickable = clickable;
        for (TextView label : labels) {
            label.setClickable(clickable);
        }
    }

    /** Adds a label for each item, selected when its id is among the given ids. */
    public void create(JSONArray array) {
        removeAllViews();
        labels.clear();
        ids.clear();
        names.clear();
        int padH = Level1Util.dip2px(getContext(), 12);
        int padV = Level1Util.dip2px(getContext(), 5);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String id = item.optString(idKey);
            TextView label = new TextView(getContext());
            label.setText(item.optString(nameKey));
            label.setTextSize(14);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padH, padV, padH, padV);
            label.setOnClickListener(this);
            label.setClickable(labelsClickable);
            labels.add(label);
            ids.add(id);
            names.add(item.optString(nameKey));
            boolean selected = false;
            for (String selectId : selectIds) {
                if (selectId != null && selectId.equals(id)) {
                    selected = multipleChoice || !anySelected();
                    break;
                }
            }
            setLabelSelected(label, selected);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The names of the selected labels, in label order. */
    public String[] getSelectNames() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).isSelected()) {
                result.add(names.get(i));
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    public void onClick(View v) {
        if (!labelsClickable) {
            return;
        }
        TextView tapped = (TextView) v;
        if (multipleChoice) {
            setLabelSelected(tapped, !tapped.isSelected());
        } else {
            for (TextView label : labels) {
                setLabelSelected(label, label == tapped);
            }
        }
    }

    private boolean anySelected() {
        for (TextView label : labels) {
            if (label.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void setLabelSelected(TextView label, boolean selected) {
        label.setSelected(selected);
        label.setBackgroundResource(selected ? R.drawable.label_select_bg : R.drawable.label_unselect_bg);
        label.setTextColor(getResources().getColor(selected ? R.color.label_select_text
                : R.color.label_unselect_text));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lineWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > lineWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > lineWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
