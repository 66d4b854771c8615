/*
 * Binds work-record entries to adapter_work_record_list rows that show the content text, creation
 * time and a thumbnail. The thumbnail is the first image's remote path loaded with Glide. It falls
 * back to default_pic while loading, on error, or when the record has no images. Rows are recycled
 * through a tag-held ViewHolder.
 */
package com.welvitor.ui.govern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.R;
import com.welvitor.ui.govern.entity.WorkRecordEntity;

import java.util.List;

/**
 * 记工列表适配器
 */
public class WorkRecordListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<WorkRecordEntity> array;
	/**
	 * Kept for Glide.with, which ties each image request to this context's lifecycle.
	 */
	private Context context;

	public WorkRecordListAdapter(Context context, List<WorkRecordEntity> array) {
		this.array = array;
		this.context = context;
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
			convertView = mInflater.inflate(R.layout.adapter_work_record_list, null);
			holder = new ViewHolder();
			holder.mImage = convertView.findViewById(R.id.image);
			holder.mContentText = convertView.findViewById(R.id.content_text);
			holder.mDateText = convertView.findViewById(R.id.date_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WorkRecordEntity entity = array.get(position);
		holder.mContentText.setText(entity.getWorkContent());
		// createTime is shown exactly as stored, without reformatting.
		holder.mDateText.setText(entity.getCreateTime());
		
		// Only the first image is used, so a record with several images still gets a single
		// thumbnail.
		if(entity.getImageArray().size() > 0){
            Glide.with(context)
            .load(entity.getImageArray().get(0).getRemotePath()).
            placeholder(R.drawable.default_pic).
            error(R.drawable.default_pic).
            into(holder.mImage);
        } else {
            // Replaces any pending request on this reused row and shows default_pic.
            Glide.with(context).load(R.drawable.default_pic).into(holder.mImage);
        }
		
		return convertView;
	}

	private static final class ViewHolder {
		TextView mContentText;
		TextView mDateText;
		ImageView mImage;
	}
}
