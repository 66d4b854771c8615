/*
 * Shows a paged, two-column grid of images for one video source over a time range. Pull-down
 * reloads the grid and pull-up fetches the next page. The launching Bundle supplies the source and
 * the range, and addParamObject turns them plus pageNo into request fields. initAllLayout then
 * reads the JSON response, appends each item to the list that the adapter also holds, and
 * refreshes the grid. pullFlag records which gesture started a request, so the matching refresh
 * animation is ended when the response arrives. Tapping an item either opens the image viewer or,
 * in edit mode, toggles its selection up to nine items.
 */
package com.welvitor.ui.monitor;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshGridView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.monitor.adapter.MonitorResultAdapter;
import com.welvitor.ui.monitor.entity.MonitorImageEntity;
import com.welvitor.ui.patrol.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现场影像
 */
public class MonitorResultActivity extends BaseActivity implements View.OnClickListener{

	private String videoNo;
	private String videoName;
	/**
	 * Kept in yyyyMMddHHmm form; addParamObject converts both to yyyy-MM-dd HH:mm before they are
	 * sent.
	 */
	private String startDate, endDate;
	
	private View mBodyView;
	private ImageView mBackImage;
	private TextView mCancelText;
	//grid_view
	private PullToRefreshGridView mParentView;
	private GridView mGridView;
	private MonitorResultAdapter mAdapter;
	/**
	 * This is the same list instance the adapter reads, so every change here must be followed by
	 * notifyDataSetChanged for the grid to show it.
	 */
	private List<MonitorImageEntity> array = new ArrayList<MonitorImageEntity>();	
	private int pageNo = 1;
	/**
	 * Taken from the response's lastPage and left at 0 until the first response, so a pull-up
	 * before then only shows the all-loaded toast.
	 */
	private int maxPage;
	/**
	 * 0 for the first load, -1 after pull-down and 1 after pull-up; initAllLayout uses it to end
	 * the right refresh animation, and it is not reset afterwards.
	 */
	private int pullFlag = 0;//下拉刷新标志
	private boolean isEditor = false;//头部编辑按钮
	
	private PopupWindow mShareDialog;
	
	@Override
	protected void getBundles(Bundle extras) {
		videoNo = extras.getString("videoNo");
		videoName = extras.getString("videoName");
		startDate = extras.getString("startDate");
		endDate = extras.getString("endDate");
	}
	
	@Override
	protected void initView(FrameLayout bodyLayout) {
		mTitleLayout.setVisibility(View.GONE);
		mBodyView = View.inflate(this, R.layout.activity_monitor_result, null);
		bodyLayout.addView(mBodyView);
		TextView mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(videoName);
		mBackImage = (ImageView) findViewById(R.id.back_image);
		mBackImage.setOnClickListener(this);
		mCancelText = (TextView) findViewById(R.id.cancel_text);
		mCancelText.setOnClickListener(this);
		
		mParentView = (PullToRefreshGridView) findViewById(R.id.grid_view);
		mParentView.setPullRefreshEnabled(true);
		mParentView.setPullLoadEnabled(true);
		mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
				// Restart from page 1 and empty the list before querying, so the response replaces
				// the old items instead of appending to them.
				pullFlag = -1;
				pageNo = 1;
				array.clear();
				mAdapter.notifyDataSetChanged();
				queryData("", "riverVideoFileInfoList", 1, false, null);
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				pullFlag = 1;
				// Loads the next page only while below lastPage. For example, with maxPage 3 and
				// pageNo 3 the toast shows and the footer animation is ended here, because no
				// request will end it.
				if (pageNo < maxPage) {
					pageNo+=1;
					queryData("", "riverVideoFileInfoList", 1, false, null);
				} else {
					PromptUtils.instance.displayToastString(MonitorResultActivity.this, false, "数据已全部加载完毕！");
					mParentView.onPullUpRefreshComplete();
				}
			}
		});
		
		mGridView = mParentView.getRefreshableView();
		mGridView.setNumColumns(2);
		mAdapter = new MonitorResultAdapter(this, array);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!isEditor) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// The viewer gets a one-element list holding only the tapped image's full-size
					// path.
					ArrayList<String> lists = new ArrayList<String>();
					lists.add(array.get(position).getRemotePath());
					bundle.putStringArrayList("imgs", lists);
					bundle.putInt("default", R.drawable.govern_sample2);
					forward(MonitorResultActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
					
				} else {
					MonitorImageEntity entity = array.get(position);
					boolean isSelected = entity.isSelected();
					// The nine-item cap applies only when selecting; deselecting always goes
					// through. With nine already selected, tapping a tenth shows the toast and
					// returns without any change.
					if (!isSelected) {
						int count = 0;
						for (MonitorImageEntity temp: array) {
							if (temp.isSelected()) {
								count+=1;
							}
						}
						if (count >= 9) {
							PromptUtils.instance.displayToastString(MonitorResultActivity.this, false, "最多选择9张图片！");
							return;
						}
					}
					entity.setSelected(!isSelected);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Returning false leaves the long press unhandled.
				return false;
			}
		});
		queryData("", "riverVideoFileInfoList", 1);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mBackImage)) {
			back();
			
		} else if (v.equals(mCancelText)) {
			//切换为正常模式
			isEditor = false;
			// Clears every selection as well as the adapter flag, so a later edit session starts
			// empty. It then hides the cancel control and any open share popup.
			mAdapter.setEditable(false);
			for (MonitorImageEntity entity: array) {
				if (entity.isSelected()) {
					entity.setSelected(false);
				}
			}
			mAdapter.notifyDataSetChanged();
			mCancelText.setVisibility(View.INVISIBLE);
			if (mShareDialog != null && mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void addParamObject(JSONObject paramObj) throws JSONException {
		paramObj.put("videoNo", videoNo);
		paramObj.put("startTime", DateUtil.getInstance().convertDay_Type(startDate, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		paramObj.put("endTime", DateUtil.getInstance().convertDay_Type(endDate, "yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		paramObj.put("pageNo", pageNo);
		paramObj.put("pageSize", 50);
	}
	
	@Override
	protected void initAllLayout(JSONObject responseObj, Call call) throws Exception {
		if (pullFlag == -1) {
			mParentView.onPullDownRefreshComplete();
			
		} else if (pullFlag == 1) {
			mParentView.onPullUpRefreshComplete();
		}
		JSONObject data = responseObj.optJSONObject("datas");
		// lastPage defaults to 1 when absent, which stops further pull-up loading.
		maxPage = data.optInt("lastPage", 1);
		JSONArray list = data.optJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject objList = list.optJSONObject(i);
			MonitorImageEntity entity = new MonitorImageEntity();
			entity.setImgId(objList.optString("fileNo"));
			entity.setRemotePath(objList.optString("onlineFilePath"));
			// The thumbnail URL is derived by suffix: a remote path P becomes P_thumb.jpeg, which
			// the adapter loads into the grid.
			entity.setThumbPath(entity.getRemotePath() + "_thumb.jpeg");
			entity.setCreateTime(objList.optString("createTime"));;
			entity.setSelected(false);
			array.add(entity);
		}
		mAdapter.notifyDataSetChanged();
		// Checks the whole list, so the toast shows only when nothing at all is loaded, not when a
		// later page comes back empty.
		if (array.size() == 0) {
			PromptUtils.instance.displayToastString(this, false, "该时段内暂无图片!");
		}
	}
	
	/**
	 * 显示分享弹窗，首次调用时创建
	 */
	private void showShareDialog() {
		if (mShareDialog == null) {
			View view = View.inflate(this, R.layout.dialog_monitor_share, null);
			// Built once and reused; the width matches the parent, the height wraps the content,
			// and the final false makes it non-focusable.
			mShareDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mShareDialog.setBackgroundDrawable(new ColorDrawable());
			mShareDialog.setOutsideTouchable(false);
			TextView mFriendText = (TextView) view.findViewById(R.id.friend_text);
			TextView mCircleText = (TextView) view.findViewById(R.id.circle_text);
			mFriendText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			mCircleText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		// Each call anchors the popup at the bottom of the body view.
		mShareDialog.showAtLocation(mBodyView, Gravity.BOTTOM, 0, 0);
		mShareDialog.update();
	}
	
	private void shareImage() {
		WXWebpageObject image = new WXWebpageObject();
		
	}
}
