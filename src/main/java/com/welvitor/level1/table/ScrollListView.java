package com.welvitor.level1.table;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.level1.Level1Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A table: a head row from "tableHead" (each column {"name", "code", "width"}, the width in
 * hundredths of the table's width) and one body row per JSON object (cells read by the column
 * codes). Columns wider together than the table scroll sideways, except the locked columns on
 * the left. Rows take turns over the row colours. With sorting on, tapping a head cell orders the
 * rows by that column (numbers by value), tapping it again reverses the order. With a method
 * name, tapping a row calls the activity's public method of that name with the row's object.
 * Call the setters, then {@link #create(int)}; {@link OnTableLoadListener#onLoaded} follows.
 */
public class ScrollListView extends LinearLayout {

    public interface OnTableLoadListener {
        /** The table has been built; its cells can be reached with {@link #getCell(int, int)}. */
        void onLoaded(ScrollListView scrollListView);
    }

    private JSONArray mHead = new JSONArray();
    private JSONArray mBody = new JSONArray();
    private int mColumnLockNum = 0;
    private boolean mAlignWithType = false;
    private String mMethodName;
    private boolean mSort = false;
    private int mHeadBackgroundColor = Color.parseColor("#EEEEEE");
    private int mHeadTextColor = Color.parseColor("#666666");
    private int mBodyTextColor = Color.parseColor("#333333");
    private int[] mRowBackgroundColors = {Color.WHITE};
    private float mBodyTextSize = 13;
    private OnTableLoadListener mOnTableLoadListener;

    private LinearLayout[][] mCells = new LinearLayout[0][0];
    private final List<Integer> mOrder = new ArrayList<>();
    private final List<LinearLayout[]> mRowViews = new ArrayList<>();
    private LinearLayout mLockedBody;
    private LinearLayout mScrollBody;
    private final List<TextView> mHeadTexts = new ArrayList<>();
    private int mSortColumn = -1;
    private boolean mSortAscending = true;

    public ScrollListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** The head: {"tableHead": [{"name", "code", "width"}, ...]}. */
    public void setTableHeadJSON(JSONObject head) {
        JSONArray array = head == null ? null : head.optJSONArray("tableHead");
        mHead = array == null ? new JSONArray() : array;
    }

    /** The rows, one object each, its cells under the head's codes. */
    public void setTableBodyJSON(JSONArray body) {
        mBody = body == null ? new JSONArray() : body;
    }

    /** How many columns on the left stay put while the others scroll sideways. */
    public void setColumnLockNum(int columnLockNum) {
        mColumnLockNum = Math.max(0, columnLockNum);
    }

    /** True: numbers right and text left in each cell; false: everything centred. */
    public void setAlignWithType(boolean alignWithType) {
        mAlignWithType = alignWithType;
    }

    /** Public method of the activity called with a tapped row's object; null for none. */
    public void setMethodName(String methodName) {
        mMethodName = methodName;
    }

    /** Whether tapping a head cell sorts the rows by that column. */
    public void setSort(boolean sort) {
        mSort = sort;
    }

    public void setTableHeadBackgroundColor(String color) {
        mHeadBackgroundColor = Color.parseColor(color);
    }

    public void setTableHeadTextColor(String color) {
        mHeadTextColor = Color.parseColor(color);
    }

    public void setTableBodyTextColor(String color) {
        mBodyTextColor = Color.parseColor(color);
    }

    /** Row colours taken in turn, comma separated, e.g. "#FFFFFF,#F9FDFE". */
    public void setRowBackgroundColors(String colors) {
        String[] parts = colors.split(",");
        mRowBackgroundColors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mRowBackgroundColors[i] = Color.parseColor(parts[i].trim());
        }
    }

    /** Text size of the body cells, in sp. */
    public void setTableBodyTextSize(int size) {
        mBodyTextSize = size;
    }

    public void setOnTableLoadListener(OnTableLoadListener listener) {
        mOnTableLoadListener = listener;
    }

    /** The cell of a body row (in the order of the rows given) and a column; child 0 is its text. */
    public LinearLayout getCell(int row, int column) {
        return mCells[row][column];
    }

    /** Builds the table for a width in pixels (0 or less: the screen's width). */
    public void create(int width) {
        removeAllViews();
        if (width <= 0) {
            width = Level1Util.getDeviceWidth(getContext());
        }
        int columns = mHead.length();
        int locked = Math.min(mColumnLockNum, columns);
        int[] widths = new int[columns];
        for (int c = 0; c < columns; c++) {
            widths[c] = (int) (width * parseNumber(mHead.optJSONObject(c).optString("width"), 20) / 100);
        }

        LinearLayout lockedLayout = new LinearLayout(getContext());
        lockedLayout.setOrientation(VERTICAL);
        LinearLayout scrollLayout = new LinearLayout(getContext());
        scrollLayout.setOrientation(VERTICAL);
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.addView(scrollLayout);
        if (locked > 0) {
            addView(lockedLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        int headHeight = Level1Util.dip2px(getContext(), 40);
        int rowHeight = Level1Util.dip2px(getContext(), 36);

        // Head
        mHeadTexts.clear();
        LinearLayout lockedHead = row(mHeadBackgroundColor);
        LinearLayout scrollHead = row(mHeadBackgroundColor);
        for (int c = 0; c < columns; c++) {
            final int column = c;
            LinearLayout cell = cell(mHead.optJSONObject(c).optString("name"), mHeadTextColor, 13,
                    Gravity.CENTER);
            mHeadTexts.add((TextView) cell.getChildAt(0));
            if (mSort) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortBy(column);
                    }
                });
            }
            (c < locked ? lockedHead : scrollHead).addView(cell, widths[c], headHeight);
        }
        lockedLayout.addView(lockedHead);
        scrollLayout.addView(scrollHead);

        // Body
        mLockedBody = new LinearLayout(getContext());
        mLockedBody.setOrientation(VERTICAL);
        mScrollBody = new LinearLayout(getContext());
        mScrollBody.setOrientation(VERTICAL);
        lockedLayout.addView(mLockedBody);
        scrollLayout.addView(mScrollBody);
        mCells = new LinearLayout[mBody.length()][columns];
        mRowViews.clear();
        mOrder.clear();
        mSortColumn = -1;
        mSortAscending = true;
        for (int r = 0; r < mBody.length(); r++) {
            final JSONObject item = mBody.optJSONObject(r);
            LinearLayout lockedRow = row(Color.TRANSPARENT);
            LinearLayout scrollRow = row(Color.TRANSPARENT);
            for (int c = 0; c < columns; c++) {
                String value = item == null ? "" : item.optString(mHead.optJSONObject(c).optString("code"));
                int gravity = !mAlignWithType ? Gravity.CENTER
                        : (isNumber(value) ? Gravity.END | Gravity.CENTER_VERTICAL
                        : Gravity.START | Gravity.CENTER_VERTICAL);
                LinearLayout cell = cell(value, mBodyTextColor, mBodyTextSize, gravity);
                mCells[r][c] = cell;
                (c < locked ? lockedRow : scrollRow).addView(cell, widths[c], rowHeight);
            }
            if (!TextUtils.isEmpty(mMethodName)) {
                OnClickListener rowClick = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callMethod(item);
                    }
                };
                lockedRow.setOnClickListener(rowClick);
                scrollRow.setOnClickListener(rowClick);
            }
            mRowViews.add(new LinearLayout[]{lockedRow, scrollRow});
            mOrder.add(r);
        }
        showRows();
        if (mOnTableLoadListener != null) {
            mOnTableLoadListener.onLoaded(this);
        }
    }

    /** Orders the rows by a column, the other way round when it is already the order. */
    private void sortBy(final int column) {
        mSortAscending = column != mSortColumn || !mSortAscending;
        mSortColumn = column;
        final String code = mHead.optJSONObject(column).optString("code");
        Collections.sort(mOrder, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                String va = value(a, code);
                String vb = value(b, code);
                // Empty cells stay at the end either way.
                if (TextUtils.isEmpty(va) || TextUtils.isEmpty(vb)) {
                    return TextUtils.isEmpty(va) ? (TextUtils.isEmpty(vb) ? 0 : 1) : -1;
                }
                int result = isNumber(va) && isNumber(vb)
                        ? Double.compare(Double.parseDouble(va), Double.parseDouble(vb))
                        : va.compareTo(vb);
                return mSortAscending ? result : -result;
            }
        });
        for (int c = 0; c < mHeadTexts.size(); c++) {
            String name = mHead.optJSONObject(c).optString("name");
            mHeadTexts.get(c).setText(c == column ? name + (mSortAscending ? " ↑" : " ↓") : name);
        }
        showRows();
    }

    /** Puts the rows in their order, colouring them in turn. */
    private void showRows() {
        mLockedBody.removeAllViews();
        mScrollBody.removeAllViews();
        for (int i = 0; i < mOrder.size(); i++) {
            LinearLayout[] rows = mRowViews.get(mOrder.get(i));
            int color = mRowBackgroundColors[i % mRowBackgroundColors.length];
            rows[0].setBackgroundColor(color);
            rows[1].setBackgroundColor(color);
            mLockedBody.addView(rows[0]);
            mScrollBody.addView(rows[1]);
        }
    }

    private String value(int row, String code) {
        JSONObject item = mBody.optJSONObject(row);
        return item == null ? "" : item.optString(code);
    }

    private void callMethod(JSONObject item) {
        try {
            Method method = getContext().getClass().getMethod(mMethodName, JSONObject.class);
            method.invoke(getContext(), item);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    private LinearLayout row(int color) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setBackgroundColor(color);
        return row;
    }

    private LinearLayout cell(String text, int color, float size, int gravity) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setGravity(gravity);
        int padding = Level1Util.dip2px(getContext(), 4);
        cell.setPadding(padding, 0, padding, 0);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(size);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(gravity);
        cell.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return cell;
    }

    private static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static float parseNumber(String value, float fallback) {
        return isNumber(value) ? Float.parseFloat(value) : fallback;
    }
}
