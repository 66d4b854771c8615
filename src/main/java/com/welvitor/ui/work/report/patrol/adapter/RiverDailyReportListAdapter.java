/*
 * Renders each RiverDailyEntity as one row with its river name, maintenance unit and date, trimmed
 * to the day. The adapter reads the caller's list directly, so changes to it appear after
 * notifyDataSetChanged. An image-click listener can be registered and stored for the rows' image
 * grid.
 */
package com.welvitor.ui.work.report.patrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.report.patrol.entity.RiverDailyEntity;

import java.util.List;

public class RiverDailyReportListAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference and not copied.
     */
    private List<RiverDailyEntity> array;
    private LayoutInflater mInflater;
    private OnImageClickListener mOnImageClickListener;
    private Context context;

    public RiverDailyReportListAdapter(Context context, List<RiverDailyEntity> array) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view is inflated only when there is none to recycle; its child views are
        // cached in a ViewHolder tag so later binds skip findViewById.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.adapter_river_daily_report_list, null);
            viewHolder = new ViewHolder();
            viewHolder.mRiverText = convertView.findViewById(R.id.river_name_text);
            viewHolder.mUserText = convertView.findViewById(R.id.user_text);
            viewHolder.mTimeText = convertView.findViewById(R.id.time_text);
            viewHolder.mGridView = convertView.findViewById(R.id.grid_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RiverDailyEntity entity = array.get(position);
        viewHolder.mRiverText.setText(entity.getRiverName());
        // The user_text view shows the maintenance unit, not the user name.
        viewHolder.mUserText.setText(entity.getMaintainUnit());
        // Reformats a full "yyyy-MM-dd HH:mm:ss" timestamp to "yyyy-MM-dd", dropping the time
        // part.
        viewHolder.mTimeText.setText(DateUtil.getInstance().convertDay_Type(entity.getDailyDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        // The image grid is hidden on every bind, including recycled rows.
        viewHolder.mGridView.setVisibility(View.GONE);
        return convertView;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    private static final class ViewHolder {
        TextView mRiverText;
        TextView mUserText;
        TextView mTimeText;
        GridView mGridView;
    }

    /**
     * The caller treats the first argument as the row index and the second as the image index
     * within that row.
     */
    public interface OnImageClickListener {
        void onClick(int position, int position1);
    }
}
