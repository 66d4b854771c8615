/*
 * Binds a list of complaint records to ListView rows, filling each recycled row through a
 * ViewHolder kept in the view's tag. getView maps the record's status code to a colored status
 * label, shortens the complaint time, and builds a handler line whose prefix and name source
 * depend on that code. The only outward hook is OnCommitUserClickListener: once set, a tap on a
 * row's submitter text reports that row's position to it.
 */
package com.welvitor.ui.work.complaint.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;

import java.util.List;

public class ComplaintAdapter extends BaseAdapter {
    /**
     * Callback for taps on a row's submitter text; the position indexes the list passed to the
     * constructor.
     */
    public interface OnCommitUserClickListener {
        public abstract void onClick(int position);
    }

    private static final class ViewHolder {
        TextView mComplaintText;
        TextView mContentText;
        TextView mHandlerText;
        TextView mNameText;
        TextView mStatusText;
        TextView mTimeText;
    }

    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged;
     * getCount and getView read it directly.
     */
    private List<ComplaintEntity> array;

    private LayoutInflater mInflater;

    private OnCommitUserClickListener mOnCommitUserClickListener;

    public ComplaintAdapter(Context context, List<ComplaintEntity> array) {
        this.array = array;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its six text views looked up once; a recycled row gets them
        // back from its tag, so findViewById is not repeated on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_river_complaint,
                    null);
            holder = new ViewHolder();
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
        final ComplaintEntity entity = array.get(position);
        // Codes 1 to 4 each get their own label and color; any other code leaves the status view
        // untouched.
        switch (entity.getStatus()) {
        case "1":// 待处理
            holder.mStatusText.setText("待处理");
            holder.mStatusText.setTextColor(Color.parseColor("#4BBD39"));
            break;
        case "2":// 处理中
            holder.mStatusText.setText("处理中");
            holder.mStatusText.setTextColor(Color.parseColor("#0076FF"));
            break;
        case "3":// 已处理
            holder.mStatusText.setText("已处理");
            holder.mStatusText.setTextColor(Color.parseColor("#FF9800"));
            break;
        case "4":// 已办结
            holder.mStatusText.setText("已办结");
            holder.mStatusText.setTextColor(Color.parseColor("#E51C23"));
            break;
        default:
            break;
        }
        holder.mNameText.setText(entity.getRiverName());
        // Drops the seconds: a time in yyyy-MM-dd HH:mm:ss form is shown as yyyy-MM-dd HH:mm.
        holder.mTimeText.setText(DateUtil.getInstance().convertDay_Type(
                entity.getComplaintDate(), "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"));
        holder.mComplaintText.setText(new StringBuffer("提交人：").append(entity
                .getUserName()));
        StringBuilder builder = new StringBuilder("");
        // Codes 1 and 2 show the first deal user's appointed name; code 4 and every other code
        // show that user's deal name, with code 4 taking its own prefix. Only index 0 of the
        // deal-user list is read, and an empty list leaves the prefix alone.
        if (entity.getStatus().equals("1") || entity.getStatus().equals("2")) {
            builder.append("待处理人：");
            if (entity.getDealUserArray().size() > 0) {
                String name = ((ComplaintDealUserEntity) entity.getDealUserArray().get(0))
                        .getAppointUserName();
                // An empty name or the literal text "null" shows as nothing after the prefix.
                builder.append((TextUtils.isEmpty(name) || name.equals("null")) ? ""
                        : name);
            }
        } else {
            if (entity.getStatus().equals("4")) {
                builder.append("审核人：");
            } else {
                builder.append("处理人：");
            }
            if (entity.getDealUserArray().size() > 0) {
                String name = ((ComplaintDealUserEntity) entity.getDealUserArray().get(0))
                        .getDealUserName();
                builder.append((TextUtils.isEmpty(name) || name.equals("null")) ? ""
                        : name);
            }
        }
        // A new listener is set on each bind so a recycled view reports the position it now shows,
        // not the one it was inflated for.
        holder.mComplaintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommitUserClickListener != null) {
                    mOnCommitUserClickListener.onClick(position);
                }
            }
        });
        holder.mHandlerText.setText(builder);
        holder.mContentText.setText(entity.getDescStr());
        return convertView;
    }

    /**
     * Passing null stops click reports, since the listener checks for null before calling.
     */
    public void setOnCommitUserClickListener(
            OnCommitUserClickListener onCommitUserClickListener) {
        mOnCommitUserClickListener = onCommitUserClickListener;
    }
}
