/*
 * Binds a list of complaint entities to ListView rows. Each row shows a date, several category
 * texts, a description, a coloured status label and a nested grid of the complaint's images. Rows
 * are recycled: inflated child views are cached in a ViewHolder stored in the row's tag, and every
 * field is rebound on each getView call. Image taps and taps on the detail text go to one
 * OnBrowseListener with the row position.
 */
package com.welvitor.ui.patrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.complaint.entity.ComplaintEntity;

import java.util.List;

public class PatrolListAdapter extends BaseAdapter {

	private List<ComplaintEntity> array;
	private LayoutInflater mInflater;
	private Context context;
	private OnBrowseListener mOnBrowseListener;

	public PatrolListAdapter(Context context, List<ComplaintEntity> array) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means no recycled row is available. The findViewById lookups then run
		// once and are cached in the tag, so later binds of that view skip them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_patrol_list, null);
			vh = new ViewHolder();
			vh.mDateText = (TextView) convertView.findViewById(R.id.date_text);
			vh.mStatusText = (TextView) convertView.findViewById(R.id.status_text);
			vh.mSmellText = (TextView) convertView.findViewById(R.id.smell_text);
			vh.mColorText = (TextView) convertView.findViewById(R.id.color_text);
			vh.mRubbishText = (TextView) convertView.findViewById(R.id.rubbish_text);
			vh.mSewageText = (TextView) convertView.findViewById(R.id.sewage_text);
			vh.mDescText = (TextView) convertView.findViewById(R.id.desc_text);
			vh.mGridView = (GridView) convertView.findViewById(R.id.grid_view);
			vh.mDetailText = (TextView) convertView.findViewById(R.id.detail_text);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ComplaintEntity item = array.get(position);
		vh.mDateText.setText(item.getComplaintDate());
		vh.mSmellText.setText(item.getSmellStr());
		vh.mColorText.setText(item.getColorStr());
		vh.mRubbishText.setText(item.getRubbishStr());
		vh.mSewageText.setText(item.getSewageStr());
		vh.mDescText.setText(item.getDescStr());
		// Only status codes "1" to "6" set the label and colour. Any other value matches no case,
		// so a recycled view keeps whatever label and colour it last showed.
		switch (item.getStatus()) {
		case "1":
			vh.mStatusText.setText("待处理");
			vh.mStatusText.setTextColor(Color.parseColor("#4BBD39"));
			break;
		case "2":
			vh.mStatusText.setText("已处理");
			vh.mStatusText.setTextColor(Color.parseColor("#0076FF"));
			break;
		case "3":
			vh.mStatusText.setText("已办结");
			vh.mStatusText.setTextColor(Color.parseColor("#FF9800"));
			break;
		case "4":
			vh.mStatusText.setText("逾期");
			vh.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;
		case "5":
			vh.mStatusText.setText("待督办");
			vh.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;
		case "6":
			vh.mStatusText.setText("已督办");
			vh.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;

		}
		// A new grid adapter is built on every bind. This way a recycled row always shows this
		// item's images and not those of the row it last held.
		PatrolGridAdapter gridAdapter = new PatrolGridAdapter(context, item.getComplaintImageArray());
		vh.mGridView.setAdapter(gridAdapter);
		// The listeners are replaced on every bind and capture the current final position, so a
		// recycled view reports the row it now shows. The grid's click index, named id here, is
		// the tapped image's index within that row. For example, tapping the third image of row 4
		// calls onBrowse(4, 2).
		vh.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id, long arg3) {
				mOnBrowseListener.onBrowse(position, id);
			}
		});
		vh.mDetailText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mOnBrowseListener.onDeal(position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that binding does not search the layout again.
	 */
	private static final class ViewHolder {
		TextView mDateText;
		TextView mStatusText;
		TextView mSmellText;
		TextView mColorText;
		TextView mRubbishText;
		TextView mSewageText;
		TextView mDetailText;
		TextView mDescText;
		GridView mGridView;
	}

	public interface OnBrowseListener {

		/**
		 * position is the row in the list; id is the index of the tapped image in that row's grid.
		 */
		void onBrowse(int position, int id);

		void onDeal(int position);

	}

	public void setOnBrowseListener(OnBrowseListener onBrowseListener) {
		// The click handlers call this field directly, so it needs to be set before the user can
		// tap a row.
		mOnBrowseListener = onBrowseListener;
	}
}
