/*
 * Binds image entities to grid cells and reuses recycled cell views through a ViewHolder kept in
 * the view's tag. It reads the caller's list directly, so the owner changes that list and then
 * calls notifyDataSetChanged. Each cell shows the creation time with seconds dropped, plus a
 * thumbnail loaded by Glide with a default picture while loading or on failure. A check box
 * appears only in edit mode.
 */
package com.welvitor.ui.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.monitor.entity.MonitorImageEntity;

import java.util.List;

/**
 * 监控现实的适配器
 *
 */
public class MonitorResultAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<MonitorImageEntity> array;
	/**
	 * When false, every cell hides and unchecks its box. setEditable alone does not redraw, so
	 * callers refresh afterward.
	 */
	private boolean isEditable = false;
	
	public MonitorResultAdapter(Context context, List<MonitorImageEntity> array) {
		super();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_monitor_result, null);
			holder = new ViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MonitorImageEntity entity = array.get(position);
		// Drops the seconds, turning a yyyy-MM-dd HH:mm:ss createTime into yyyy-MM-dd HH:mm.
		String showTime = DateUtil.getInstance().convertDay_Type(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		holder.mDateText.setText(showTime);
		Glide.with(context).load(entity.getThumbPath()).placeholder(R.drawable.default_pic).error(R.drawable.default_pic).into(holder.mImage);
		if (isEditable) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCheckBox.setChecked(entity.isSelected());
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
			// Unchecking here keeps a recycled view from carrying over a previous check state.
			holder.mCheckBox.setChecked(false);
		}
		return convertView;
	}
	
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
	
	private static final class ViewHolder {
		ImageView mImage;
		TextView mDateText;
		CheckBox mCheckBox;
	}
}
