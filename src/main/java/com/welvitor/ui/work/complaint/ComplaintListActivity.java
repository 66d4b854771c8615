/*
 * Shows complaints split across three tabs, each backed by its own cached list, page counter, page
 * limit, pull flag and pending call, all indexed by tab position. onResume requests all three
 * tabs, addParamObject maps each request's visitType to that tab's page number and a status code,
 * and initAllLayout matches the returned Call against calls to decide which cached list
 * parseComplaintData fills. Only the list of the tab in currentIndex is copied into showDataArray,
 * which the adapter displays, so switching tabs recopies from the cache without a network request.
 * Pull-down restarts a tab at page 1, and pull-up appends the next page until maxPages is reached.
 */
package com.welvitor.ui.work.complaint;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.complaint.adapter.ComplaintAdapter;
import com.welvitor.ui.work.complaint.entity.ComplaintDealUserEntity;
import com.welvitor.ui.work.complaint.entity.ComplaintEntity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉信息列表界面
 */
public class ComplaintListActivity extends BaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView mParentView;
	private ListView mListView;
	
	//三个tab菜单
	private LinearLayout[] mLayouts = new LinearLayout[3];
	/**
	 * Title text and underline per tab, in the same order as mLayouts; onClick greys every title
	 * and hides every underline before highlighting the chosen one.
	 */
	private TextView[] mTexts = new TextView[3];
	private View[] mLines = new View[3];
	/**
	 * Index of the visible tab, 0 to 2, used to pick the slot in every per-tab array.
	 */
	private int currentIndex = 0; //当前显示
	
	/**
	 * Tags for each tab's request in tab order; addParamObject matches them to send status 1, 2 or
	 * 3, so reordering them changes which status each tab shows.
	 */
	private String[] visitTypes = new String[]{"item1", "item2", "item3"};
	
	/**
	 * Latest Call per tab; initAllLayout compares a response's Call by identity against these
	 * slots to find its tab, so each new request must overwrite its own slot.
	 */
	private Call[] calls = new Call[3]; //联网对象
	private int[] pageNos = new int[]{1, 1, 1}; //页码信息
	/**
	 * Page count reported by the server per tab; it stays 0 until the first answer, so a pull-up
	 * before then only shows the end-of-data toast.
	 */
	private int[] maxPages = new int[]{0, 0, 0};
	/**
	 * Kind of the last load per tab: 0 is a plain load that replaces the list, -1 a pull-down
	 * whose list was already cleared, 1 a pull-up that appends.
	 */
	private int[] pullFlags = new int[]{0, 0, 0};
	
	private List<List<ComplaintEntity>> allArrays = new ArrayList<List<ComplaintEntity>>(); //数据源
	/**
	 * Refilled in place and never reassigned, since the adapter was built with this same list
	 * object.
	 */
	private List<ComplaintEntity> showDataArray = new ArrayList<ComplaintEntity>(); //当前显示出来的数据
	
	private ComplaintAdapter mAdapter;
	
	/**
	 * Makes the first onResume load with the three-argument queryData, and every later resume
	 * reload through the five-argument form.
	 */
	private boolean isFirstCome = true;

	@Override
	protected void getBundles(Bundle bundle) {
		// One list per tab in tab order, so allArrays.get(currentIndex) is valid in the pull
		// listeners and in initAllLayout.
		allArrays.add(new ArrayList<ComplaintEntity>());
		allArrays.add(new ArrayList<ComplaintEntity>());
		allArrays.add(new ArrayList<ComplaintEntity>());
	}

	@Override
	protected void initView(FrameLayout parentView) {
		mTitleTv.setText("投诉处理");
		View.inflate(this, R.layout.activity_complaint, parentView);
		// initParam looks up views in the layout just inflated, so it must run after the inflate.
		initParam();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item opens the search screen with isComplaint set; the item itself is not checked.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isComplaint", true);
		forward(this, bundle, ComplaintSearchActivity.class, false, ANIM_TYPE.LEFT);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstCome) {
			// The first visit loads page 1 of all three tabs so a tab switch can show cached data
			// at once.
			calls[0] = queryData(visitTypes[0], "ignoreToken/complaintList", 1);
			calls[1] = queryData(visitTypes[1], "ignoreToken/complaintList", 1);
			calls[2] = queryData(visitTypes[2], "ignoreToken/complaintList", 1);
			
			isFirstCome = false;
		}else {
			// On later resumes each tab is set back to plain-load mode and page 1, so
			// initAllLayout replaces the cache: a tab paged to 3 shows only its first page again.
			pullFlags = new int[]{0, 0, 0};
			pageNos = new int[]{1, 1, 1};
			calls[0] = queryData(visitTypes[0], "ignoreToken/complaintList", 1, false, null);
			calls[1] = queryData(visitTypes[1], "ignoreToken/complaintList", 1, false, null);
			calls[2] = queryData(visitTypes[2], "ignoreToken/complaintList", 1, false, null);
		}
	}
	
	/**
	 * Reloads only the tab in currentIndex; the page sent is filled in from pageNos by
	 * addParamObject, and isShowDialog picks the three-argument call over the five-argument one
	 * with false and null.
	 */
	private void queryData(boolean isShowDialog) {
		if(currentIndex == 0) {
			if(isShowDialog) {
				calls[0] = queryData(visitTypes[0], "ignoreToken/complaintList", 1);
			}else {
				calls[0] = queryData(visitTypes[0], "ignoreToken/complaintList", 1, false, null);
			}
		}else if(currentIndex == 1) {
			if(isShowDialog) {
				calls[1] = queryData(visitTypes[1], "ignoreToken/complaintList", 1);
			}else {
				calls[1] = queryData(visitTypes[1], "ignoreToken/complaintList", 1, false, null);
			}
		}else if(currentIndex == 2) {
			if(isShowDialog) {
				calls[2] = queryData(visitTypes[2], "ignoreToken/complaintList", 1);
			}else {
				calls[2] = queryData(visitTypes[2], "ignoreToken/complaintList", 1, false, null);
			}
		}
	}
	
	/**
	 * 初始化参数
	 */
	private void initParam() {
		mLayouts[0] = (LinearLayout) findViewById(R.id.layout1);
		mLayouts[1] = (LinearLayout) findViewById(R.id.layout2);
		mLayouts[2] = (LinearLayout) findViewById(R.id.layout3);
		mLayouts[0].setOnClickListener(this);
		mLayouts[1].setOnClickListener(this);
		mLayouts[2].setOnClickListener(this);
		
		mTexts[0] = (TextView) findViewById(R.id.text1);
		mTexts[1] = (TextView) findViewById(R.id.text2);
		mTexts[2] = (TextView) findViewById(R.id.text3);
		
		mLines[0] = findViewById(R.id.line1);
		mLines[1] = findViewById(R.id.line2);
		mLines[2] = findViewById(R.id.line3);
		
		mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
		mParentView.setPullRefreshEnabled(true);
		mParentView.setPullLoadEnabled(true);
		mParentView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//更新数据.
				mParentView.setLastUpdatedLabel(DateUtil.getInstance().getToday("MM-dd HH:mm:ss"));
				
				// Flag -1 tells initAllLayout to close the pull-down indicator; the cache is
				// cleared and the page reset here, so the answer fills the tab afresh.
				pullFlags[currentIndex] = -1;
				pageNos[currentIndex] = 1;
				allArrays.get(currentIndex).clear();
				queryData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullFlags[currentIndex] = 1;
				// Example: with maxPages 3 and pageNo 2, the page becomes 3 and is requested; at
				// pageNo 3 the toast shows and the indicator is closed here, since no request is
				// sent.
				if(pageNos[currentIndex] < maxPages[currentIndex]) {
					pageNos[currentIndex]++;
					queryData(false);
				}else {
					PromptUtils.instance.displayToastString(ComplaintListActivity.this, false, "数据已全部加载完毕！");
					mParentView.onPullUpRefreshComplete();
				}
			}});
	    
		mListView = mParentView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.complaint_list_divider));
		mListView.setDividerHeight(Level1Util.dip2px(this, 15));
		mListView.setVerticalScrollBarEnabled(false);
		
		mAdapter = new ComplaintAdapter(this, showDataArray);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
            	// The item comes from showDataArray, the list the adapter shows, and only its id
            	// is passed to the detail screen.
            	ComplaintEntity entity = showDataArray.get(position);
            	
            	Bundle bundle = new Bundle();
            	bundle.putString("complaintEventId", entity.getId());
            	forward(ComplaintListActivity.this, bundle, ComplaintDetailActivity.class, false, ANIM_TYPE.LEFT);
            }
        });
	}

	/**
	 * 切换设置数据源.
	 */
	@Override
	public void onClick(View view) {
		//全部还原：
		for(int i = 0; i < mLayouts.length; i++) {
			mTexts[i].setTextColor(Color.parseColor("#999999"));
			mLines[i].setVisibility(View.INVISIBLE);
		}
		
		// Cleared before matching, so a view matching none of the tabs leaves the list empty.
		showDataArray.clear(); //先清空
		
		if(view.equals(mLayouts[0])) {
			currentIndex = 0;
			
			mTexts[0].setTextColor(Color.parseColor("#3083F5"));
			mLines[0].setVisibility(View.VISIBLE);
			showDataArray.addAll(allArrays.get(0));
			
		}else if(view.equals(mLayouts[1])) {
			currentIndex = 1;
			
			mTexts[1].setTextColor(Color.parseColor("#3083F5"));
			mLines[1].setVisibility(View.VISIBLE);
			showDataArray.addAll(allArrays.get(1));
			
		}else if(view.equals(mLayouts[2])) {
			currentIndex = 2;
			
			mTexts[2].setTextColor(Color.parseColor("#3083F5"));
			mLines[2].setVisibility(View.VISIBLE);
			showDataArray.addAll(allArrays.get(2));
		}
		
		mAdapter.notifyDataSetChanged();
		
		//设置光标
		mListView.setSelection(0);
		// setSelection jumps to the top at once; the posted smooth scroll runs after the list has
		// taken in the new data.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollToPosition(0);
			}
		});
	}

    @Override
    protected void addParamObject(JSONObject jovo2) throws JSONException {
    	// Every tab requests 20 items for the current user id.
    	jovo2.put("pageSize", 20);
    	jovo2.put("userChiefId", gf.getUserId());
    	// The visitType already in the object picks the tab's page and status; optString gives an
    	// empty string when it is absent, which matches no tab, so neither pageNo nor status is
    	// added.
    	String visitType = jovo2.optString("visitType");
    	if(visitType.equals(visitTypes[0])) {
    		jovo2.put("pageNo", pageNos[0]);
    		jovo2.put("status", "1");
    	}else if(visitType.equals(visitTypes[1])) {
    		jovo2.put("pageNo", pageNos[1]);
    		jovo2.put("status", "2");
    	}else if(visitType.equals(visitTypes[2])) {
    		jovo2.put("pageNo", pageNos[2]);
    		jovo2.put("status", "3");
    	}
    }

	@Override
	protected void initAllLayout(JSONObject jo, Call call) throws Exception {
		// The refresh indicator is closed using the flag of the tab that answered, as is the
		// clearing below.
		int answered = call == calls[0] ? 0 : call == calls[1] ? 1 : call == calls[2] ? 2 : currentIndex;
		// The answered tab's flag picks which indicator to close; a flag of 0 closes neither.
		if(pullFlags[answered] == -1) {
			mParentView.onPullDownRefreshComplete(); //下拉完成
		}else if(pullFlags[answered] == 1) {
			mParentView.onPullUpRefreshComplete(); //上拉完成
		}
		
		JSONArray datas = jo.optJSONArray("datas");
		
		// A Call that matches no slot updates no cache, but the shown list is still recopied
		// below.
		if(call == calls[0]) {
			// Only a plain load clears here: a pull-down list was already cleared in
			// onPullDownToRefresh, and a pull-up keeps earlier pages and appends the new one.
			if(pullFlags[0] == 0) {
				allArrays.get(0).clear();
			}
			//处理页码,每页20
			maxPages[0] = jo.optInt("pages", 1);
			//解析数据
			parseComplaintData(datas, allArrays.get(0));
			
		}else if(call == calls[1]) {
			if(pullFlags[1] == 0) {
				allArrays.get(1).clear();
			}
			//处理页码,每页20
			maxPages[1] = jo.optInt("pages", 1);
			//解析数据
			parseComplaintData(datas, allArrays.get(1));
			
		}else if(call == calls[2]) {
			if(pullFlags[2] == 0) {
				allArrays.get(2).clear();
			}
			//处理页码,每页20
			maxPages[2] = jo.optInt("pages", 1);
			//解析数据
			parseComplaintData(datas, allArrays.get(2));
			
		}
		
		//将数据填充到当前列表中
		showDataArray.clear();
		// The current tab is recopied whichever tab answered, so an answer for a background tab
		// only changes that tab's cache.
		showDataArray.addAll(allArrays.get(currentIndex));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析投诉数据
	 */
	private void parseComplaintData(JSONArray datas, List<ComplaintEntity> array) {
		// Each element becomes one entity appended to array in response order; the caller decides
		// whether array was cleared first.
		for(int i = 0; i < datas.length(); i++) {
			JSONObject temp = datas.optJSONObject(i);
			
			//封装投诉信息
			ComplaintEntity entity = new ComplaintEntity();
			entity.setId(temp.optString("complaintEventId"));
			entity.setRiverId(temp.optString("subRiverId"));
			// An empty or absent riverName is replaced by fixed placeholder text so the list never
			// shows a blank river.
			if(TextUtils.isEmpty(temp.optString("riverName"))) {
				entity.setRiverName("未填写");
			}else {
				entity.setRiverName(temp.optString("riverName"));
			}
			entity.setContent(temp.optString("content"));
			entity.setDescStr(temp.optString("desc"));
			entity.setComplaintDate(temp.optString("complaintDate"));
			// optDouble yields NaN when tLat or tLng is absent or not numeric.
			entity.setLat(temp.optDouble("tLat"));
			entity.setLng(temp.optDouble("tLng"));
			entity.setAddress(temp.optString("addr"));
			entity.setTel(temp.optString("tel"));
			entity.setUserName(temp.optString("userName")); //投诉人
			entity.setUserId(temp.optString("userId"));
			entity.setStatus(temp.optString("status"));
			entity.setComplaintSource(temp.optString("complaintSource"));
			
			//封装投诉图片信息
			JSONArray complaintFile = temp.optJSONArray("complaintFile");
			List<ImageEntity> imageArray = new ArrayList<ImageEntity>();
			// Only files whose fileOnlinePath starts with http are kept, and the same URL is used
			// as the thumbnail; a missing path becomes an empty string and is dropped.
			if(complaintFile != null && complaintFile.length() > 0) {
				for(int j = 0; j < complaintFile.length(); j++) {
					JSONObject itemJo = complaintFile.optJSONObject(j);
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.setRemotePath(itemJo.optString("fileOnlinePath"));
					if(imageEntity.getRemotePath().startsWith("http")) {
						imageEntity.setThumbPath(imageEntity.getRemotePath());
						imageArray.add(imageEntity);
					}
				}
			}
			// With no usable images an empty list is set rather than null.
			entity.setComplaintImageArray(imageArray);
			
			//封装处理人及结果信息
			JSONArray dealComplaintInfo = temp.optJSONArray("dealComplaintInfo");
			List<ComplaintDealUserEntity> userArray = new ArrayList<ComplaintDealUserEntity>();
			// Each handling record carries the handler, assigner, status, date, phone, result and
			// its own images, filtered by the same http rule as the complaint images.
			if(dealComplaintInfo != null && dealComplaintInfo.length() > 0) {
				for(int j = 0; j < dealComplaintInfo.length(); j++) {
					JSONObject itemJo = dealComplaintInfo.optJSONObject(j);
					ComplaintDealUserEntity dealEntity = new ComplaintDealUserEntity();
					dealEntity.setDealEventId(itemJo.optString("dealEventId")); //处理事件ID
					dealEntity.setDealUserId(itemJo.optString("userId")); //处理人
					dealEntity.setDealUserName(itemJo.optString("userName"));
					dealEntity.setAppointUserId(itemJo.optString("appointUserId")); //指派人
					dealEntity.setAppointUserName(itemJo.optString("appointUserName"));
					dealEntity.setDealStatus(itemJo.optString("status")); //处理状态
					dealEntity.setDealDate(itemJo.optString("dealDate")); //处理时间
					dealEntity.setDealTel(itemJo.optString("tel")); //处理点电话
					dealEntity.setResult(itemJo.optString("result")); //处理结果
					
					//获取图片
					JSONArray dealFile = itemJo.optJSONArray("dealFile"); //结果图片
					List<ImageEntity> dealImageArray = new ArrayList<ImageEntity>();
					if(dealFile != null && dealFile.length() > 0) {
						for(int k = 0; k < dealFile.length(); k++) {
							JSONObject itemJo2 = dealFile.optJSONObject(k);
							ImageEntity imageEntity = new ImageEntity();
							imageEntity.setRemotePath(itemJo2.optString("fileOnlinePath"));
							if(imageEntity.getRemotePath().startsWith("http")) {
								imageEntity.setThumbPath(imageEntity.getRemotePath());
								dealImageArray.add(imageEntity);
							}
						}
					}
					dealEntity.setDealImageArray(dealImageArray);
					
					userArray.add(dealEntity);
				}
			}
			// With no handling records an empty list is set rather than null.
			entity.setDealUserArray(userArray);
			
			array.add(entity);
		}
	}
}
