/*
 * Binds a list of complaint entities to list rows built from one layout, and reuses recycled rows
 * through a holder stored in each row's tag. Each row shows the river name, the reformatted
 * complaint time, the submitter, and a status label and colour chosen from the status code. It
 * also shows the first handler's name, the content, and a check box that follows the entity's
 * checked flag. The check boxes appear only after setShowCheck(true), and that setter does not
 * rebind any rows itself.
 */
package com.welvitor.ui.complaint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.complaint.entity.ComplaintEntity;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference and read at bind time, so getCount and getView follow
	 * any later changes the caller makes to it.
	 */
	private List<ComplaintEntity> datas;
	private LayoutInflater mInflater;
	/**
	 * One flag controls the check box visibility for every row, and getView reapplies it on each
	 * bind.
	 */
	private boolean isShowCheck = false;

	public ComplaintAdapter(Context context, List<ComplaintEntity> datas) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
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
		ViewHolder holder;
		// A null convertView means a fresh row, so the child views are looked up once and cached
		// in the holder; recycled rows take the holder back from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_river_complaint,
					null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.check_box);
			holder.mNameText = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.mTimeText = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.mStatusText = (TextView) convertView
					.findViewById(R.id.status_text);
			holder.mComplaintText = (TextView) convertView
					.findViewById(R.id.complainant_text);
			holder.mHandlerText = (TextView) convertView
					.findViewById(R.id.handler_text);
			holder.mContentText = (TextView) convertView
					.findViewById(R.id.content_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row keeps whatever state it had
		// for the row it showed last.
		if(isShowCheck) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			holder.mCheckBox.setVisibility(View.GONE);
		}
		ComplaintEntity entity = datas.get(position);
		holder.mCheckBox.setChecked(entity.isChecked());
		// Status codes "1" to "6" each set a label and a colour; any other code hits default and
		// leaves the status text as this recycled view last had it.
		switch (entity.getStatus()) {
		case "1":
			holder.mStatusText.setText("待处理");
			holder.mStatusText.setTextColor(Color.parseColor("#4BBD39"));
			break;
		case "2":
			holder.mStatusText.setText("已处理");
			holder.mStatusText.setTextColor(Color.parseColor("#0076FF"));
			break;
		case "3":
			holder.mStatusText.setText("已办结");
			holder.mStatusText.setTextColor(Color.parseColor("#FF9800"));
			break;
		case "4":
			holder.mStatusText.setText("逾期");
			holder.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;
		case "5":
			holder.mStatusText.setText("待督办");
			holder.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;
		case "6":
			holder.mStatusText.setText("已督办");
			holder.mStatusText.setTextColor(Color.parseColor("#E51C23"));
			break;
		default:
			break;
		}
		holder.mNameText.setText(entity.getRiverName());
		// The stored time is reparsed from a pattern with seconds into one without, so "yyyy-MM-dd
		// HH:mm:ss" input is shown as "yyyy-MM-dd HH:mm".
		holder.mTimeText.setText(DateUtil.getInstance().convertDay_Type(
				entity.getComplaintDate(), "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd HH:mm"));
		holder.mComplaintText.setText(new StringBuffer("提交人：").append(entity
				.getUserName()));
		StringBuilder builder = new StringBuilder("");
		// Status "1" shows the appointed user of the first deal entry, and any other status shows
		// the actual deal user; an empty deal list leaves only the prefix label.
		if (entity.getStatus().equals("1")) {
			builder.append("指定处理人：");
			if (entity.getDealUserArray().size() > 0) {
				builder.append(entity.getDealUserArray().get(0)
						.getAppointUserName());
			}
		} else {
			builder.append("处理人：");
			if (entity.getDealUserArray().size() > 0) {
				builder.append(entity.getDealUserArray().get(0).getDealUserName());
			}
		}
		holder.mHandlerText.setText(builder);
		holder.mContentText.setText(entity.getContent());
		return convertView;
	}

	private static final class ViewHolder {
		CheckBox mCheckBox;
		TextView mNameText;
		TextView mTimeText;
		TextView mStatusText;
		TextView mComplaintText;
		TextView mHandlerText;
		TextView mContentText;
	}
	
	public void setShowCheck(boolean isShowCheck) {
		this.isShowCheck = isShowCheck;
	}
}
