/*
 * Shows a grid of items where each position pairs names[position] with codes[position]. The code
 * picks one of eight icons. Code "2" also gets a badge whose number comes from setPollutionCount.
 * getCount uses names.length, so codes must be at least as long as names, or getView goes past the
 * end of codes.
 */
package com.welvitor.ui.river.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.text.BadgeView;

public class RiverGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private String[] codes;
	private String[] names;
	/**
	 * Starts at 0 and is read only while getView runs, so a new count shows only after the grid
	 * rebinds its views.
	 */
	private int pollutionCount = 0;
	
	public RiverGridAdapter(Context context, String[] names,String[] codes) {
		this.context = context;
		this.names = names;
		this.codes = codes;
		this.mInflater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new view rather than reusing convertView, so every call also builds
		// a new holder and, for code "2", a new badge on a new icon.
		convertView = mInflater.inflate(R.layout.adapter_river_grid, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.mIconImage = (ImageView) convertView.findViewById(R.id.icon_image);
		mViewHolder.mNameText = (TextView) convertView.findViewById(R.id.name_text);
		
		convertView.setTag(mViewHolder);
		mViewHolder.mNameText.setText(names[position]);
		
		// The switch calls equals on the string, so a null code throws a NullPointerException.
		// Codes "1" to "7" pick icons 1 to 7, and any other value, such as "9" or "", falls to
		// icon 8.
		switch (codes[position]) {
		case "1":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon1);
			break;
		case "2":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon2);
			break;
		case "3":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon3);
			break;
		case "4":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon4);
			break;
		case "5":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon5);
			break;	
		case "6":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon6);
			break;
		case "7":
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon7);
			break;		
		default:
			mViewHolder.mIconImage.setImageResource(R.drawable.river_icon8);
			break;
		}
		
		// code "2" shows the pollution count as a badge on its icon
		if (codes[position].equals("2")) {
			BadgeView mBadgeView = new BadgeView(context);
			mBadgeView.setBadgeCount(pollutionCount);
			mBadgeView.setTargetView(mViewHolder.mIconImage);
			
		}
		return convertView;
	}
	
	/**
	 * Stores the count for the next getView calls without rebinding anything itself.
	 */
	public void setPollutionCount(int count){
		this.pollutionCount = count;
	}

	private static final class ViewHolder {
		ImageView mIconImage;
		TextView mNameText;
	}
}
