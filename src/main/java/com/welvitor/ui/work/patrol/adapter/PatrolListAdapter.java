/*
 * Binds a list of complaint records to rows that show a date, a coloured status label, a
 * description, tags parsed from a semicolon-separated content string, and a grid of the record's
 * images. getView reuses rows through a ViewHolder stored in the view tag and rebinds every field,
 * building a fresh PatrolGridAdapter for each row's images. A tap on an image or on the detail
 * text is passed to one OnBrowseListener as the row position, plus the image index in the first
 * case. initLabView turns the content string into a JSON array of code/name pairs and hands it to
 * LabelSelectUI for display.
 */
package com.welvitor.ui.work.patrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.flow.LabelSelectUI;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<ComplaintEntity> array;
    /**
     * Shared by all rows and called without a null check, so it must be set before the user taps
     * an image or detail text.
     */
    private OnBrowseListener mOnBrowseListener;

    public PatrolListAdapter(Context context, List<ComplaintEntity> array) {
        this.context = context;
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse; its children are
        // looked up once and cached in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_patrol_list, null);
            holder = new ViewHolder();
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mStatusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.mDescText = (TextView) convertView.findViewById(R.id.desc_text);
            holder.mGridView = (GridView) convertView.findViewById(R.id.grid_view);
            holder.mDetailText = (TextView) convertView.findViewById(R.id.detail_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below can read the row's data.
        final ComplaintEntity entity = array.get(position);
        holder.mDateText.setText(entity.getComplaintDate());
        initLabView(holder.mContentLayout, entity.getContent());
        holder.mDescText.setText(entity.getDescStr());
        // Each status code from "1" to "4" sets its own label and colour; any other string matches
        // no case, so the text and colour stay as a recycled row last left them.
        switch (entity.getStatus()) {
            case "1":
                holder.mStatusText.setText("待处理");
                holder.mStatusText.setTextColor(Color.parseColor("#4BBD39"));
                break;
            case "2":
                holder.mStatusText.setText("处理中");
                holder.mStatusText.setTextColor(Color.parseColor("#0076FF"));
                break;
            case "3":
                holder.mStatusText.setText("已处理");
                holder.mStatusText.setTextColor(Color.parseColor("#FF9800"));
                break;
            case "4":
                holder.mStatusText.setText("已办结");
                holder.mStatusText.setTextColor(Color.parseColor("#E51C23"));
                break;
        }
        // A new grid adapter is built on every bind, so a recycled row always shows the current
        // record's images.
        PatrolGridAdapter adapter = new PatrolGridAdapter(context, entity.getComplaintImageArray());
        holder.mGridView.setAdapter(adapter);
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Passes the row position first and the tapped image's index in the grid second.
                mOnBrowseListener.onBrowse(position, pos);
            }
        });
        holder.mDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports only the row position, so the listener looks up the record itself.
                mOnBrowseListener.onDeal(position);
            }
        });
        return convertView;
    }

    public void setOnBrowseListener(OnBrowseListener onBrowseListener) {
        mOnBrowseListener = onBrowseListener;
    }

    /**
     * Shows the content string as a row of labels, or hides the container when there is nothing to
     * show.
     */
    private void initLabView(LinearLayout content, String data) {
        //按分号解析contentInfo,如果为空或是按分号解析为0个元素，则隐藏view
        if (TextUtils.isEmpty(data)) {
            content.setVisibility(View.GONE);
            return;
        }
        // String.split drops trailing empty pieces, so an input of only semicolons yields zero
        // elements and takes the hidden branch; "a;b" yields two labels.
        String[] datas = data.split(";");
        if (datas.length == 0) {
            content.setVisibility(View.GONE);
            return;
        }else{
            JSONArray array = new JSONArray();
            try {
            for (int i = 0; i < datas.length; i++) {
                JSONObject obj = new JSONObject();
                // The code is the piece's index, so "a;b" becomes {code 0, name a} and {code 1,
                // name b}.
                obj.put("code", i);
                obj.put("name", datas[i]);
                array.put(obj);
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The two key names tell LabelSelectUI which JSON fields hold the code and the name,
            // matching the keys put above.
            LabelSelectUI labelUI = new LabelSelectUI(context, "code", "name", new String[]{});
            // Clicks are turned off on the label view itself, so the tags are display-only here.
            labelUI.setClickable(false);
            labelUI.create(array);
            content.setVisibility(View.VISIBLE);
            // A recycled row may still hold a label view from an earlier record, so it is cleared
            // before the new one is added.
            content.removeAllViews();
            content.addView(labelUI);
        }
    }

    private static final class ViewHolder {
        TextView mDateText;
        TextView mStatusText;
        LinearLayout mContentLayout;
        TextView mDescText;
        GridView mGridView;
        TextView mDetailText;
    }

    public interface OnBrowseListener {
        /**
         * The first argument gets the row position and the second the image index within that
         * row's grid.
         */
        void onBrowse(int id, int position);

        void onDeal(int position);
    }
}
