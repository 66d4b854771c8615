/*
 * Renders one day's maintenance entries: organisation, river name, address, completed work, a row
 * of read-only labels and an optional image grid. Labels come from the maintenance content string,
 * which getView cuts at the first "||" and splits on "&&". getData then keeps the text before each
 * ":", and initLabelView hands the result to a non-clickable LabelSelectUI. Organisation and image
 * taps go to OnOrgClickListener with the entry position, and the day adapter adds its own day
 * position.
 */
package com.welvitor.ui.work.report.maintenance.adapter;

import android.content.Context;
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
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyReportListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater mInflater;

    private List<WorkDailyEntity> array;

    /**
     * Set by the day adapter right after construction; the click handlers call it directly.
     */
    private OnOrgClickListener mOnOrgClickListener;

    WorkDailyReportListAdapter(Context context, List<WorkDailyEntity> array) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_work_daily_report_list, null);
            holder = new ViewHolder();
            holder.mOrgText = (TextView) convertView.findViewById(R.id.org_text);
            holder.mRiverNameText = (TextView) convertView.findViewById(R.id.river_name_text);
            holder.mChannelText = (TextView) convertView.findViewById(R.id.channel_text);
            holder.mLabelLayout = (LinearLayout) convertView.findViewById(R.id.label_layout);
            holder.mContentText = (TextView) convertView.findViewById(R.id.content_text);
            holder.mGridView = (GridView) convertView.findViewById(R.id.grid_view);
            holder.mLine = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkDailyEntity entity = array.get(position);

        holder.mOrgText.setText(entity.getOrgName());

        holder.mRiverNameText.setText(entity.getRiverName());

        holder.mChannelText.setText(entity.getMaintainAddress());

        holder.mContentText.setText("工作完成情况：" + entity.getCompleteWork());

        holder.mOrgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnOrgClickListener.onOrgClick(position);
            }
        });

        // Only the part before the first "||" holds labels: "A&&B||x" gives "A&&B", "||x" gives
        // "", and a bare "||" splits to an empty array because trailing empty strings are dropped,
        // which also gives "".
        String content;
        if (entity.getMaintainContent().contains("||")) {
            String[] array = entity.getMaintainContent().split("\\|\\|");
            if (array.length > 0) {
                content = array[0];
            } else {
                content = "";
            }
        } else {
            content = entity.getMaintainContent();
        }

        // Cleared on every bind so a recycled row does not keep the previous entry's labels; empty
        // content hides the layout.
        holder.mLabelLayout.removeAllViews();
        if (!TextUtils.isEmpty(content)) {
            // For example, "Dredging:2&&Mowing" becomes two labels, "Dredging" and "Mowing".
            String[] arr = content.split("&&");
            holder.mLabelLayout.setVisibility(View.VISIBLE);
            initLabelView(holder.mLabelLayout, getData(arr));
        } else {
            holder.mLabelLayout.setVisibility(View.GONE);
        }

        // With no images the grid is hidden; otherwise a new PatrolGridAdapter is bound, and an
        // image tap reports (entry position, image position).
        if (entity.getImageArray().size() == 0) {
            holder.mGridView.setVisibility(View.GONE);
        } else {
            holder.mGridView.setVisibility(View.VISIBLE);
            final PatrolGridAdapter adapter = new PatrolGridAdapter(context, entity.getImageArray());
            holder.mGridView.setAdapter(adapter);
            holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long id) {
                    mOnOrgClickListener.onImageClick(position, imagePosition);
                }
            });
        }

        // The separator shows under every row but the last; with three entries, rows 0 and 1 show
        // it and row 2 hides it.
        if (position < array.size() - 1) {
            holder.mLine.setVisibility(View.VISIBLE);
        } else {
            holder.mLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void initLabelView(LinearLayout mLabelLayout, JSONArray data) {
        // The key names must match those getData writes into each object; the view is made
        // non-clickable so it only displays the labels.
        LabelSelectUI mLabelSelectUI = new LabelSelectUI(context, "code", "name", new String[0]);
        mLabelSelectUI.setClickable(false);
        mLabelSelectUI.create(data);
        mLabelLayout.addView(mLabelSelectUI);
    }

    /**
     * Builds one object per segment, with an empty "code" and, as "name", the text before the
     * first ":"; a segment without ":" is kept whole, and an empty segment gives an empty name.
     */
    private JSONArray getData(String[] arr) {
        JSONArray jsonArray = new JSONArray();
        for (String aArr : arr) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", "");
                obj.put("name", aArr.split(":")[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }
        return jsonArray;
    }

    void setOnOrgClickListener(OnOrgClickListener mOnOrgClickListener) {
        this.mOnOrgClickListener = mOnOrgClickListener;
    }

    private static final class ViewHolder {
        TextView mOrgText;
        TextView mRiverNameText;
        TextView mChannelText;
        LinearLayout mLabelLayout;
        TextView mContentText;
        GridView mGridView;
        View mLine;
    }

    public interface OnOrgClickListener {
        void onOrgClick(int mPosition);

        void onImageClick(int mPosition, final int imagePosition);
    }
}
