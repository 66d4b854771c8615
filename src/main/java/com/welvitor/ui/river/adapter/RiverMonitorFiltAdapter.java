package com.welvitor.ui.river.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;

/**
 * Rows of a drop-down filter: one name per row; codes[i] is the code of names[i].
 */
public class RiverMonitorFiltAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] names;
	private String[] codes;

	public RiverMonitorFiltAdapter(Context context, String[] names, String[] codes) {
		this.names = names;
		this.codes = codes;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_river_monitor_filt, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
		nameText.setText(names[position]);
		return convertView;
	}
}
