/*
 * Lists the steps of one governance project in adapter_river_govern_detail rows. Each row shows a
 * status icon and label, a numbered step title and the step content. Rows are recycled through a
 * tag-held ViewHolder whose views are found once, at inflation. A connector line links each row to
 * the next and is hidden on the last row.
 */
package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.govern.entity.RiverGovernStepEntity;

import java.util.List;

/**
 * 河道治理详情适配器
 */
public class RiverGovernDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RiverGovernStepEntity> array;

	public RiverGovernDetailAdapter(Context context, List<RiverGovernStepEntity> array) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_river_govern_detail, null);
			holder = new ViewHolder();
			holder.mIcon = convertView.findViewById(R.id.icon);
			holder.mStatusText = convertView.findViewById(R.id.status_text);
			holder.mNameText = convertView.findViewById(R.id.name_text);
			holder.mContentText = convertView.findViewById(R.id.content_text);
			holder.mLine = convertView.findViewById(R.id.line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RiverGovernStepEntity entity = array.get(position);
		
		// State "0" means done and "1" means in progress; any other value falls through to the
		// waiting icon and label.
		if(entity.getState().equals("0")){
			holder.mIcon.setImageResource(R.drawable.govern_over_icon);
			holder.mStatusText.setText("已完成");
		}else if(entity.getState().equals("1")){
			holder.mIcon.setImageResource(R.drawable.govern_in_icon);
			holder.mStatusText.setText("进行中");
		}else{
			holder.mIcon.setImageResource(R.drawable.govern_wait_icon);
			holder.mStatusText.setText("待处理");
		}
		
		// The title reads as the step number followed by the stage name, so sequence 3 gives 第3步：
		// then the name.
		holder.mNameText.setText("第" + entity.getStageSeq() + "步：" + entity.getStageName());
		holder.mContentText.setText(entity.getStageContent());
		
		// Visibility is set in both branches because a recycled view that was once the last row
		// would otherwise keep its line hidden when reused for an earlier row.
		if(position == array.size() - 1){
			holder.mLine.setVisibility(View.GONE);
		}else{
			holder.mLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 列表项
	 */
	private static final class ViewHolder {
		TextView mNameText;
		TextView mStatusText;
		TextView mContentText;
		View mLine;
		ImageView mIcon;
	}
}
