/*
 * Binds a list of monitor image entities to rows showing a thumbnail, the creation time and a
 * selection checkbox. Rows are recycled through a ViewHolder stored as the view's tag. An editable
 * flag decides whether each row's checkbox appears and reflects the entity's selected state.
 */
package com.welvitor.ui.home.monitor.adapter;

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
import com.welvitor.ui.home.monitor.entity.MonitorImageEntity;

import java.util.List;

public class MonitorResultAdapter extends BaseAdapter {
	
	private List<MonitorImageEntity> array;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Read only in getView, so a change made through setEditable shows on a row only when that row
	 * is next bound; the caller has to refresh the list for rows already on screen.
	 */
	private boolean isEditable = false;
	
	public MonitorResultAdapter(Context context, List<MonitorImageEntity> array) {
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
		ViewHolder holder;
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
		// Reformats the stored time by dropping the seconds, from the pattern yyyy-MM-dd HH:mm:ss
		// to yyyy-MM-dd HH:mm.
		String time = DateUtil.getInstance().convertDay_Type(entity.getCreateTime(),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		holder.mDateText.setText(time);
		Glide.with(context).load(entity.getThumbPath())
				.placeholder(R.drawable.default_pic)
				.error(R.drawable.default_pic)
				.into(holder.mImage);
		
		if (isEditable) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCheckBox.setChecked(entity.isSelected());
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
			holder.mCheckBox.setChecked(false);
		}
		
		return convertView;
	}
	
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	private final static class ViewHolder {
		ImageView mImage;
		TextView mDateText;
		CheckBox mCheckBox;
	}

}
