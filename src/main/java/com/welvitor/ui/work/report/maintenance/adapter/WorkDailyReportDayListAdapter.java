/*
 * Lists report entries grouped by day: each row shows a day label and a nested ListView whose
 * WorkDailyReportListAdapter renders that day's entries. Rows reuse a cached ViewHolder, and every
 * getView call binds a fresh inner adapter to the row's list. Taps on an entry, its organisation
 * text or one of its images are relayed through OnTargetClickListener with the day's position put
 * first, so the receiver can locate the tapped item in the nested data.
 */
package com.welvitor.ui.work.report.maintenance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.work.report.maintenance.entity.WorkDailyDayEntity;

import java.util.List;

public class WorkDailyReportDayListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater mInflater;

    private List<WorkDailyDayEntity> array;

    /**
     * Receives every relayed click; set it through setOnTargetClickListener before the user can
     * tap a row, since the handlers below call it directly.
     */
    private OnTargetClickListener mOnTargetClickListener;

    public WorkDailyReportDayListAdapter(Context context, List<WorkDailyDayEntity> array) {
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

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are cached in the tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_work_daily_report_day_list, null);
            holder = new ViewHolder();
            holder.mDayText = (TextView) convertView.findViewById(R.id.day_text);
            holder.mListView = (ListView) convertView.findViewById(R.id.list_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WorkDailyDayEntity entity = array.get(position);

        holder.mDayText.setText(entity.getDay());

        // Built on each bind because entries differ per day; reusing the old adapter would leave a
        // recycled row showing the previous day's entries.
        final WorkDailyReportListAdapter adapter = new WorkDailyReportListAdapter(context, entity.getWorkDailyArray());
        holder.mListView.setAdapter(adapter);

        holder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                // position is the day row and mPosition the entry within it, so tapping the third
                // entry of the second day reports (1, 2).
                mOnTargetClickListener.onItemClick(position, mPosition);
            }
        });

        adapter.setOnOrgClickListener(new WorkDailyReportListAdapter.OnOrgClickListener() {
            @Override
            public void onOrgClick(final int mPosition) {
                mOnTargetClickListener.onOrgClick(position, mPosition);
            }

            @Override
            public void onImageClick(int mPosition, final int imagePosition) {
                mOnTargetClickListener.onImageClick(position, mPosition, imagePosition);
            }
        });

        return convertView;
    }

    public void setOnTargetClickListener(OnTargetClickListener mOnTargetClickListener) {
        this.mOnTargetClickListener = mOnTargetClickListener;
    }

    private static final class ViewHolder {
        TextView mDayText;
        ListView mListView;
    }

    public interface OnTargetClickListener {
        void onItemClick(int position, int mPosition);

        void onOrgClick(int position, int mPosition);

        void onImageClick(int position, int mPosition, int imagePosition);
    }

}
