/*
 * Binds work menu entries to cells inflated from one layout, showing each entry's name and its
 * icon. The icon is loaded through Glide, with a default image while loading or on failure. A
 * count label appears only for entries whose show level is "2". Cells are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.welvitor.ui.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.ui.work.entity.WorkMenuEntity;

import java.util.List;

public class WorkAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<WorkMenuEntity> array;
	
	public WorkAdapter(Context context, List<WorkMenuEntity> array) {
		this.context = context;
		this.array = array;
		this.mInflater = LayoutInflater.from(context);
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
			// Inflated without a parent, so layout parameters on the layout file's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.adapter_work, null);
			holder = new ViewHolder();
			holder.mIconImage = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.mCountText = (TextView) convertView.findViewById(R.id.count_text);
			holder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WorkMenuEntity entity = array.get(position);
		
		holder.mNameText.setText(entity.getMenuName());
		// Other levels set the count to GONE, so a recycled cell never keeps a previous entry's
		// count. The level must not be null, since equals is called on it.
		if (entity.getMenuShowLevel().equals("2")) {
			holder.mCountText.setVisibility(View.VISIBLE);
			holder.mCountText.setText(entity.getCount());
		}else {
			holder.mCountText.setVisibility(View.GONE);
		}
		// Glide cancels any earlier load into the same ImageView, so a recycled cell does not end
		// up with an old entry's icon.
		Glide.with(context)
				.load(entity.getMenuIcon())
				.error(R.drawable.work_menu_default_bg)
				.placeholder(R.drawable.work_menu_default_bg)
				.into(holder.mIconImage);
		return convertView;
	}
	
	/**
	 * Caches the three child views, looked up once per inflated cell.
	 */
	private static final class ViewHolder{
		ImageView mIconImage;
		TextView mCountText;
		TextView mNameText;
	}

}
