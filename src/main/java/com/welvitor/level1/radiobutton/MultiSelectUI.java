package com.welvitor.level1.radiobutton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks one item on each level of a tree, e.g. province, city and county, or a river and one of
 * its sections. Each item of the tree is a JSON object with an id, a name and, under the child
 * key, the items of the next level (no child key: a flat list, one level). The view shows the
 * name picked on the last level (with {@link #setShowTwoLevel(boolean)} the last two, joined by
 * the level split); a tap opens a dialog with one wheel per level, and confirming keeps the
 * selection and reports the positions, ids and names of every level to the
 * {@link OnSelectListener}. Call the setters, then {@link #create(JSONArray, String[])}.
 */
public class MultiSelectUI extends TextView implements View.OnClickListener {

    public interface OnSelectListener {
        /**
         * @param positions the picked position on each level, within its parent's children
         * @param ids       the picked item's id on each level
         * @param names     the picked item's name on each level
         */
        void onSelected(int[] positions, String[] ids, String[] names);
    }

    private final String title;
    private final String idKey;
    private final String nameKey;
    private final String childKey;
    private boolean showTwoLevel = false;
    private String levelSplit = " ";
    private int[] wheelWidth;
    private JSONArray data = new JSONArray();
    private int levelCount = 1;
    private int[] positions = new int[1];
    private OnSelectListener mOnSelectListener;

    /**
     * @param title    the dialog's title
     * @param idKey    key of an item's id
     * @param nameKey  key of an item's name
     * @param childKey key of an item's children, "" for a flat list
     */
    public MultiSelectUI(Context context, String title, String idKey, String nameKey,
                         String childKey) {
        super(context);
        this.title = title;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.childKey = childKey;
    }

    /** Shows the names of the last two levels instead of the last one only. */
    public void setShowTwoLevel(boolean showTwoLevel) {
        this.showTwoLevel = showTwoLevel;
    }

    /** Text between the names of two levels, e.g. " - ". */
    public void setLevelSplit(String levelSplit) {
        this.levelSplit = levelSplit;
    }

    /** Width in pixels of each level's wheel in the dialog. */
    public void setWheelWidth(int[] wheelWidth) {
        this.wheelWidth = wheelWidth;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * Takes the tree and selects, level by level, the item whose id is the given one (the first
     * item where no id matches, e.g. for ""), then shows the selection.
     */
    public void create(JSONArray data, String[] selectIds) {
        this.data = data == null ? new JSONArray() : data;
        levelCount = 1 + depth(this.data);
        positions = new int[levelCount];
        setSelectValue(selectIds);
        setOnClickListener(this);
    }

    /** Selects by ids as {@link #create} does, without telling the listener. */
    public void setSelectValue(String[] selectIds) {
        JSONArray items = data;
        for (int level = 0; level < levelCount; level++) {
            positions[level] = 0;
            String id = selectIds != null && level < selectIds.length ? selectIds[level] : null;
            for (int i = 0; id != null && i < items.length(); i++) {
                if (id.equals(items.optJSONObject(i).optString(idKey))) {
                    positions[level] = i;
                    break;
                }
            }
            items = children(items, positions[level]);
        }
        showSelection();
    }

    @Override
    public void onClick(View v) {
        if (data.length() == 0) {
            return;
        }
        final int[] picked = positions.clone();
        final NumberPicker[] wheels = new NumberPicker[levelCount];
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        for (int level = 0; level < levelCount; level++) {
            final int current = level;
            NumberPicker wheel = new NumberPicker(getContext());
            wheel.setWrapSelectorWheel(false);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    picked[current] = newVal;
                    // The levels below start again at their first item.
                    for (int i = current + 1; i < levelCount; i++) {
                        picked[i] = 0;
                    }
                    fillWheels(wheels, picked);
                }
            });
            LinearLayout.LayoutParams lp = wheelWidth != null && level < wheelWidth.length
                    ? new LinearLayout.LayoutParams(wheelWidth[level],
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layout.addView(wheel, lp);
            wheels[level] = wheel;
        }
        fillWheels(wheels, picked);
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < levelCount; i++) {
                            picked[i] = wheels[i].getValue();
                        }
                        // A level under a changed one may hold fewer items: keep in range.
                        fillWheels(wheels, picked);
                        select(picked);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Keeps the positions, shows them and reports every level's position, id and name. */
    private void select(int[] picked) {
        System.arraycopy(picked, 0, positions, 0, levelCount);
        showSelection();
        if (mOnSelectListener != null) {
            String[] ids = new String[levelCount];
            String[] names = new String[levelCount];
            JSONArray items = data;
            for (int level = 0; level < levelCount; level++) {
                JSONObject item = items.optJSONObject(positions[level]);
                ids[level] = item == null ? "" : item.optString(idKey);
                names[level] = item == null ? "" : item.optString(nameKey);
                items = children(items, positions[level]);
            }
            mOnSelectListener.onSelected(positions.clone(), ids, names);
        }
    }

    /** Sets each wheel to the names of its level under the picked items above it. */
    private void fillWheels(NumberPicker[] wheels, int[] picked) {
        JSONArray items = data;
        for (int level = 0; level < levelCount; level++) {
            String[] names = new String[Math.max(1, items.length())];
            names[0] = "";
            for (int i = 0; i < items.length(); i++) {
                names[i] = items.optJSONObject(i).optString(nameKey);
            }
            picked[level] = Math.min(picked[level], names.length - 1);
            NumberPicker wheel = wheels[level];
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setValue(picked[level]);
            items = children(items, picked[level]);
        }
    }

    private void showSelection() {
        StringBuilder text = new StringBuilder();
        JSONArray items = data;
        int first = showTwoLevel ? Math.max(0, levelCount - 2) : levelCount - 1;
        for (int level = 0; level < levelCount; level++) {
            JSONObject item = items.optJSONObject(positions[level]);
            if (level >= first && item != null) {
                if (text.length() > 0) {
                    text.append(levelSplit);
                }
                text.append(item.optString(nameKey));
            }
            items = children(items, positions[level]);
        }
        setText(text);
    }

    /** The children of the item at the position, empty when it has none. */
    private JSONArray children(JSONArray items, int position) {
        JSONObject item = items.optJSONObject(position);
        JSONArray children = item == null || TextUtils.isEmpty(childKey) ? null
                : item.optJSONArray(childKey);
        return children == null ? new JSONArray() : children;
    }

    /** How many levels lie below the given items (0 for a flat list). */
    private int depth(JSONArray items) {
        int depth = 0;
        if (TextUtils.isEmpty(childKey)) {
            return depth;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONArray children = item == null ? null : item.optJSONArray(childKey);
            if (children != null && children.length() > 0) {
                depth = Math.max(depth, 1 + depth(children));
            }
        }
        return depth;
    }
}
