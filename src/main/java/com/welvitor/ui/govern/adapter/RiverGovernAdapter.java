/*
 * Binds river-governance records to adapter_river_govern rows, showing names, a date range and
 * completion progress. Each row's ViewHolder is created once and kept as the view tag, while its
 * fields are refilled on every bind. The completion value drives the progress bar and decides
 * whether a percent label or a finished image is shown.
 */
package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.govern.entity.RiverGovernEntity;

import java.util.List;

/**
 * 河道治理列表适配器
 */
public class RiverGovernAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RiverGovernEntity> datas;
	
	public RiverGovernAdapter(Context context, List<RiverGovernEntity> datas){
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity, so callers wanting the record must index
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_river_govern, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Views are looked up again on every bind, for new and recycled rows alike, so the holder
		// always points at this row's children.
		holder.mAreaText = convertView.findViewById(R.id.area_text);
		holder.mNameText = convertView.findViewById(R.id.name_text);
		holder.mDateText = convertView.findViewById(R.id.date_text);
		holder.mPersonText = convertView.findViewById(R.id.person_text);
		holder.mProgressBar = convertView.findViewById(R.id.progress_bar);
		holder.mResultText = convertView.findViewById(R.id.result_text);
		holder.mResultImage = convertView.findViewById(R.id.result_image);
		
		RiverGovernEntity entity = datas.get(position);
		holder.mAreaText.setText(entity.getPerson());
		holder.mNameText.setText(entity.getRiverName());
		holder.mPersonText.setText(entity.getOrg());
		
		// Both timestamps are parsed with the full date-time pattern and reformatted to date only,
		// which drops the time of day.
		String start = DateUtil.getInstance().convertDay_Type(entity.getStartDate(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		String end = DateUtil.getInstance().convertDay_Type(entity.getEndDate(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		holder.mDateText.setText(start + " - " + end);
		
		double complete = entity.getComplete();
		// The cast truncates, so 99.6 shows as 99 on the bar and in the label.
		holder.mProgressBar.setProgress((int) complete);
		
		// Only an exact 100.0 counts as finished and swaps the label for the image; 99.99 still
		// shows the label as "99%".
		if(complete == 100.0){
			holder.mResultText.setVisibility(View.GONE);
			holder.mResultImage.setVisibility(View.VISIBLE);
		}else{
			holder.mResultText.setVisibility(View.VISIBLE);
			holder.mResultText.setText((int) complete + "%");
			holder.mResultImage.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	
	/**
	 * 列表项
	 */
	private static final class ViewHolder {
		TextView mAreaText;
		TextView mNameText;
		TextView mDateText;
		TextView mPersonText;
		ProgressBar mProgressBar;
		TextView mResultText;
		ImageView mResultImage;
	}
}
