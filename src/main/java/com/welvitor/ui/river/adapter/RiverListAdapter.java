/*
 * Binds a list of RiverEntity objects to list rows with five text fields each. Rows are striped by
 * position. When convertView is handed back, its view is reused, and the ViewHolder stored in the
 * view's tag spares repeated findViewById lookups.
 */
package com.welvitor.ui.river.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.river.entity.RiverEntity;

import java.util.List;

public class RiverListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RiverEntity> datas;
	
	/**
	 * The list is kept by reference and getCount reads its size on each call, so changes the
	 * caller makes to it show after the list is refreshed.
	 */
	public RiverListAdapter(Context context, List<RiverEntity> datas) {
		this.datas = datas;
		this.mInflater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the RiverEntity, so callers must read datas themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view keeps the holder it was given when first inflated, so this branch runs
		// only for brand-new rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_river_list, null);
			mViewHolder = new ViewHolder();
			
			mViewHolder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
			mViewHolder.mRiverChiefText = (TextView) convertView.findViewById(R.id.river_chief_text);
			mViewHolder.mGradeText = (TextView) convertView.findViewById(R.id.grade_text);
			mViewHolder.mLengthText = (TextView) convertView.findViewById(R.id.length_text);
			mViewHolder.mStartEndText = (TextView) convertView.findViewById(R.id.start_end_text);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set a colour because a recycled row may still carry the other colour. Rows
		// 0, 2, 4 get light grey and rows 1, 3, 5 get white.
		if (position%2==0) {
			convertView.setBackgroundColor(Color.parseColor("#F5F5F5"));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		
		final RiverEntity mEntity = datas.get(position);
		// Every field is set on each bind so that no text is left over from the row this view
		// showed before.
		mViewHolder.mNameText.setText(mEntity.getRiverName());
		mViewHolder.mRiverChiefText.setText(mEntity.getRiverChief());
		mViewHolder.mGradeText.setText(mEntity.getGrade());
		mViewHolder.mLengthText.setText(mEntity.getLength());
		mViewHolder.mStartEndText.setText(mEntity.getStartEndPoint());
		
		return convertView;
	}

	private static final class ViewHolder {
		TextView mNameText,mRiverChiefText,mGradeText,mLengthText,mStartEndText;
	}
}
