/*
 * Renders a timeline of deal records, one row per record, with index 0 drawn as the current step
 * and later rows as history. Each row shows a handler label, date, text and a GridView of the
 * record's images; tapping an image opens ImageBrowseActivity with every image path of that
 * record. The isComplaint flag chosen at construction picks between a single fixed handler label
 * and a role-based label that also depends on the status set through setStatus, so setStatus has
 * to be called before the list is drawn when isComplaint is false.
 */
package com.welvitor.ui.work.complaint.adapter;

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
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.patrol.adapter.PatrolGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PatrolQuestionDetailListAdapter extends BaseAdapter {
    private static final class ViewHolder {
        TextView mDateText;
        TextView mDescText;
        GridView mGridView;
        TextView mHandlerText;
        ImageView mIcon;
        ImageView mLine;
    }

    private List<ComplaintDealUserEntity> array;
    /**
     * Read only when isComplaint is false; code 4 switches the first row to the 审核人 form.
     */
    private String  status;


    /**
     * Kept for building the per-row grid adapter and for starting the image browser.
     */
    private Context context;
    private LayoutInflater mInflater;
    private boolean isComplaint;

    public PatrolQuestionDetailListAdapter(Context context,
            List<ComplaintDealUserEntity> array, boolean isComplaint) {
        this.context=context;
        this.array = array;
        this.isComplaint = isComplaint;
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
        ViewHolder holder = null;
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
        // Row 0 gets the current-step icon and darker text, every other row the history icon and
        // lighter gray; both branches set all values because rows are recycled.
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
        // The connector line below a row is hidden on the last row so the timeline ends there.
        if (position == array.size() - 1) {
            holder.mLine.setVisibility(View.INVISIBLE);
        } else {
            holder.mLine.setVisibility(View.VISIBLE);
        }
        final ComplaintDealUserEntity entity = array.get(position);
        if (isComplaint) {
            holder.mHandlerText.setText(new StringBuilder("处理人：").append(entity
                    .getDealUserName()));
            holder.mDescText.setText(entity.getResult());
        } else {
            // Example with three records and status 4: row 0 shows 审核人 with the review opinion,
            // row 1 shows 处理人 with its result, row 2 shows 提交人 with its result. With a single
            // record, row 0 is also the last, so it falls through to the 提交人 form.
            if (status.equals("4") && position == 0 && array.size() > 1) {
                holder.mHandlerText.setText("审核人：" + entity.getDealUserName());
                holder.mDescText.setText(entity.getReviewOpinion());
            }
            else {
                StringBuilder builder = new StringBuilder();
                if (position == array.size() - 1) {
                    builder.append("提交人：");
                } else {
                    builder.append("处理人：");
                }
                holder.mHandlerText.setText(builder.append(entity
                        .getDealUserName()));
                holder.mDescText.setText(entity.getResult());
            }
        }

        holder.mDateText.setText(DateUtil.getInstance().convertDay_Type(
                entity.getDealDate(), "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"));
        // A new grid adapter is built on each bind so a recycled row's grid shows the current
        // record's images.
        PatrolGridAdapter adaper=new PatrolGridAdapter(context, entity.getDealImageArray());
        holder.mGridView.setAdapter(adaper);
        // This position parameter shadows the row position and is the index of the tapped image,
        // passed on so the browser opens at that image.
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	Bundle bundle = new Bundle();
                 bundle.putInt("position", position);
                 ArrayList<String> urls = new ArrayList<String>();
                 // Collects the remote path of every image of this record, in grid order, for the
                 // browser's "imgs" extra.
                 for(int i=0;i<entity.getDealImageArray().size();i++){
                	 urls.add(((ImageEntity) entity.getDealImageArray().get(i)).getRemotePath());
                 }
                 bundle.putStringArrayList("imgs", urls);
                 Intent intent=new Intent(context,ImageBrowseActivity.class);
                 intent.putExtras(bundle);
                 context.startActivity(intent);	
            }
        });
        return convertView;
    }
    public void setStatus(String status) {
		this.status = status;
	}
}
