/*
 * Lists the images one channel recorded between a start and end time, loaded page by page into a
 * two-column pull-to-refresh grid. The channel and range come from the extras, and
 * `addParamObject` sends them with the current page number on each request. `initAllLayout` closes
 * whichever refresh indicator `pullFlag` names and appends that page's items to the shared list
 * the adapter draws from. Pulling down clears the list and reloads page 1, and pulling up requests
 * the next page until `maxPage` is reached. A tap opens the tapped image in the browser, or in
 * edit mode toggles its selection, with at most nine items selected at once.
 */
package com.welvitor.ui.home.monitor;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.welvitor.R;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshGridView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.home.monitor.adapter.MonitorResultAdapter;
import com.welvitor.ui.home.monitor.entity.MonitorImageEntity;
import com.welvitor.ui.other.ImageBrowseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [流域-监控结果列表界面]
 */
public class MonitorResultActivity extends BaseActivity
{
	private View mBodyView;
	private PullToRefreshGridView mParentView;
	private GridView mGridView;
	private MonitorResultAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<MonitorImageEntity> array=new ArrayList<MonitorImageEntity>();
	
	private String videoNo;
	private String videoName;
	private String startDate,endDate;
	/**
	 * maxPage comes from the reply's lastPage; pullFlag is 0 before any pull, -1 after a pull-down
	 * and 1 after a pull-up, and tells initAllLayout which indicator to close.
	 */
	private int maxPage,pageNo=1,pullFlag=0;
	
	/**
	 * Switches a grid tap between opening the image browser and toggling the item's selection.
	 */
	private boolean isEditor=false;
	private PopupWindow mShareDialog;
	
	@Override
	protected void getBundles(Bundle extras)
	{
		videoNo=extras.getString("videoNo");
		videoName=extras.getString("videoName");
		startDate=extras.getString("startDate");
		endDate=extras.getString("endDate");
	}

	@Override
	protected void initView(FrameLayout container)
	{
		mTitleTv.setText(videoName);
		mBodyView=View.inflate(this, R.layout.activity_monitor_result,container);
		mParentView=(PullToRefreshGridView) findViewById(R.id.grid_view);
		mParentView.setPullRefreshEnabled(true);
		mParentView.setPullLoadEnabled(true);
		mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
				// The flag and page number are reset and the list is cleared before the request,
				// so the grid is empty until page 1 arrives.
				pullFlag=-1;
				pageNo=1;
				array.clear();
				mAdapter.notifyDataSetChanged();
				queryData("", "riverVideoFileInfoList", 1,false, null);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				pullFlag=1;
				// With maxPage 3 and pageNo 3, no request is sent; the user gets a toast and the
				// indicator is closed at once.
				if(pageNo < maxPage)
				{
					pageNo++;
					queryData("", "riverVideoFileInfoList", 1,false, null);
				}
				else
				{
					PromptUtils.instance.displayToastString(MonitorResultActivity.this, false, "数据已全部加载完毕！");
					mParentView.onPullUpRefreshComplete();
				}
			}
		});
		
		mGridView=mParentView.getRefreshableView();
		mGridView.setNumColumns(2);
		mAdapter=new MonitorResultAdapter(this, array);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Outside edit mode, the browser gets only the tapped image's remote path, so it
				// is at position 0 of that one-image list.
				if(isEditor==false)
				{
					Bundle bundle=new Bundle();
					bundle.putInt("position", 0);
					ArrayList<String> imgs=new ArrayList<String>();
					imgs.add(array.get(position).getRemotePath());
					bundle.putStringArrayList("imgs", imgs);
					forward(MonitorResultActivity.this, bundle, ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
				}
				else
				{
					final MonitorImageEntity image=array.get(position);
					boolean isSelected=image.isSelected();
					if(isSelected==false)
					{
						// Selected items are counted across every loaded page, not only the
						// visible ones.
						int count=0;
						for(MonitorImageEntity entity:array)
						{
							if(entity.isSelected()) count++;
						}
						
						// The limit of nine applies only when selecting an item; deselecting an
						// already selected one is always allowed.
						if(count>=9)
						{
							PromptUtils.instance.displayToastString(MonitorResultActivity.this, false, "最多选择9张图片！");
							return;
						}
					}
					image.setSelected(isSelected==true?false:true);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		// On this first load pullFlag is still 0, so initAllLayout closes no refresh indicator.
		queryData("", "riverVideoFileInfoList", 1);
	}
	
	@Override
	protected void addParamObject(JSONObject obj) throws JSONException
	{
		obj.put("videoNo", videoNo);
		
		// The picker format is converted for the request: a yyyyMMddHHmm string becomes yyyy-MM-dd
		// HH:mm with the same digits.
		obj.put("startTime", DateUtil.getInstance().convertDay_Type(startDate,"yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		obj.put("endTime", DateUtil.getInstance().convertDay_Type(endDate,"yyyyMMddHHmm", "yyyy-MM-dd HH:mm"));
		obj.put("pageNo", pageNo);
		// Each page holds at most 50 items, so pageNo selects items 50·(pageNo−1)+1 onward.
		obj.put("pageSize", 50);
	}

	@Override
	protected void initAllLayout(JSONObject allJson, Call arg1) throws Exception
	{
		// The indicator is closed before the reply is parsed, so it still closes when the items
		// are appended.
		if(pullFlag==-1) mParentView.onPullDownRefreshComplete();
		else if(pullFlag==1) mParentView.onPullUpRefreshComplete();
		
		JSONObject datasObj=allJson.optJSONObject("datas");
		// lastPage defaults to 1 when absent, so a pull-up then reports that everything has
		// loaded.
		maxPage=datasObj.optInt("lastPage", 1);
		
		JSONArray listArray=datasObj.optJSONArray("list");
		// Items are appended, not replaced, so pages build up until a pull-down clears the list.
		for(int i=0; i < listArray.length(); i++)
		{
			JSONObject itemObj=listArray.optJSONObject(i);
			
			MonitorImageEntity image=new MonitorImageEntity();
			image.setImgId(itemObj.optString("fileNo"));
			image.setRemotePath(itemObj.optString("onlineFilePath"));
			// The thumbnail path is the remote path with a suffix, so "x/a.jpg" gives
			// "x/a.jpg_thumb.jpeg".
			image.setThumbPath(image.getRemotePath()+"_thumb.jpeg");
			image.setCreateTime(itemObj.optString("createTime"));
			image.setSelected(false);
			array.add(image);
		}
		mAdapter.notifyDataSetChanged();
		
		// The check runs on the whole list, so the toast appears only when no page has yielded an
		// image.
		if(array.size()==0)
		{
			PromptUtils.instance.displayToastString(this, false, "该时段内暂无图片!");
		}
	}
	
	private void showShareDialog()
	{
		// The popup and its views are built on the first call only; later calls show the same
		// instance again.
		if(mShareDialog==null)
		{
			@SuppressLint("InflateParams") View view=View.inflate(this, R.layout.dialog_monitor_share, null);
			mShareDialog=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
			mShareDialog.setBackgroundDrawable(new ColorDrawable());
			mShareDialog.setOutsideTouchable(false);
			
			TextView friendText=(TextView) view.findViewById(R.id.friend_text);
			TextView circleText=(TextView) view.findViewById(R.id.circle_text);
			
			friendText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}});
			circleText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}});
		}
		
		// It is anchored to the bottom of the inflated body view, at full width.
		mShareDialog.showAtLocation(mBodyView, Gravity.BOTTOM, 0, 0);
		mShareDialog.update();
	}
	
	private void shareImage()
	{
		WXWebpageObject webObj=new WXWebpageObject();
	}
}
