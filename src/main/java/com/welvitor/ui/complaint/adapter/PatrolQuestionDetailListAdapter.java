/*
 * Shows a timeline of handling records for one item, each row with an icon, a connector line, a
 * handler label, a date, a description and a nested grid of images. Row 0 is drawn as the current
 * entry with a darker text colour and its own icon, and later rows are drawn as history. setStatus
 * has to be called before the list first binds rows, because getView reads the status on every
 * row. Tapping an image opens ImageBrowseActivity with the tapped index and the remote paths of
 * every image in that record.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ImageEntity;
import com.welvitor.ui.patrol.ImageBrowseActivity;
import com.welvitor.ui.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PatrolQuestionDetailListAdapter extends BaseAdapter {

	private List<ComplaintDealUserEntity> array;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Status of the parent item, compared with "3" in getView; while it is null, that comparison
	 * throws, so setStatus must come before binding.
	 */
	private String status;

	public PatrolQuestionDetailListAdapter(Context context,
			List<ComplaintDealUserEntity> array) {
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
		// Unlike the index-based ID, this returns the actual record at that position.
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
			convertView = mInflater.inflate(
					R.layout.adapter_patrol_question_detail_list, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mLine = (ImageView) convertView.findViewById(R.id.line);
			holder.mHandlerText = (TextView) convertView
					.findViewById(R.id.handler_text);
			holder.mDateText = (TextView) convertView
					.findViewById(R.id.date_text);
			holder.mDescText = (TextView) convertView
					.findViewById(R.id.desc_text);
			holder.mGridView = (GridView) convertView
					.findViewById(R.id.grid_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colours and icon are set in both branches because recycled rows carry the styling of
		// their previous position.
		if (position == 0) {
			holder.mIcon.setImageResource(R.drawable.patrol_question_current_icon);
			holder.mHandlerText.setTextColor(Color.parseColor("#666666"));
			holder.mDateText.setTextColor(Color.parseColor("#666666"));
			holder.mDescText.setTextColor(Color.parseColor("#666666"));
		} else {
			holder.mIcon.setImageResource(R.drawable.patrol_question_history_icon);
			holder.mHandlerText.setTextColor(Color.parseColor("#999999"));
			holder.mDateText.setTextColor(Color.parseColor("#999999"));
			holder.mDescText.setTextColor(Color.parseColor("#999999"));
		}
		// The last row hides its connector line, and INVISIBLE keeps its space, so the timeline
		// stops at the final entry without shifting the layout.
		if (position == array.size() - 1) {
			holder.mLine.setVisibility(View.INVISIBLE);
		} else {
			holder.mLine.setVisibility(View.VISIBLE);
		}
		final ComplaintDealUserEntity entity = array.get(position);
		// When the item status is "3", the first row is a review entry showing the reviewer label
		// and the review opinion; every other row shows the handler label and the handling result.
		if (status.equals("3") && position == 0) {
			holder.mHandlerText.setText(new StringBuilder("审核人：").append(entity
					.getDealUserName()));
			holder.mDescText.setText(entity.getReviewOpinion());
		} else {
			holder.mHandlerText.setText(new StringBuilder("处理人：").append(entity
					.getDealUserName()));
			holder.mDescText.setText(entity.getResult());
		}
		holder.mDateText.setText(entity.getDealDate());
		// A new grid adapter is created on every bind, replacing the one a recycled row held for
		// its earlier record.
		PatrolGridAdapter adapter = new PatrolGridAdapter(context,
				entity.getDealImageArray());
		holder.mGridView.setAdapter(adapter);
		// The listener is replaced on each bind and captures the final entity, so a tap always
		// refers to the record this row currently shows; the inner position is the grid cell
		// index.
		holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				ArrayList<String> remotePathList = new ArrayList<String>();

				// Paths are collected in the same order as the grid's images, so the "position"
				// extra indexes straight into the "imgs" list.
				for (int i = 0; i < entity.getDealImageArray().size(); i++) {
					remotePathList
							.add(entity.getDealImageArray().get(i).getRemotePath());
				}

				bundle.putStringArrayList("imgs", remotePathList);
				Intent intent = new Intent(context, ImageBrowseActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static final class ViewHolder {
		ImageView mIcon;
		ImageView mLine;
		TextView mHandlerText;
		TextView mDateText;
		TextView mDescText;
		GridView mGridView;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
