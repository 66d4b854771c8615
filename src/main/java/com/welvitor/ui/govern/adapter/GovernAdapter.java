package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.govern.entity.GovernMenuEntity;

import java.util.List;

/**
 * 治理菜单适配器: one grid cell per menu entry, its icon above its name.
 */
public class GovernAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<GovernMenuEntity> array;

	public GovernAdapter(Context context, List<GovernMenuEntity> array) {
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
			convertView = mInflater.inflate(R.layout.adapter_govern, parent, false);
			holder = new ViewHolder();
			holder.mIconImage = convertView.findViewById(R.id.icon_image);
			holder.mNameText = convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GovernMenuEntity entity = array.get(position);
		holder.mIconImage.setImageResource(entity.getResId());
		holder.mNameText.setText(entity.getName());
		return convertView;
	}

	/**
	 * 列表项
	 */
	private static final class ViewHolder {
		ImageView mIconImage;
		TextView mNameText;
	}
}
