/*
 * Shows a date-filtered, paged list of work log entries with pull-down refresh and pull-up paging,
 * and lets the user like or comment on an entry or open its images, its author's list or its
 * detail screen. Each request goes through queryData with a visit type, and addParamObject builds
 * the request body from fields set just before the call (pageNo, statDate, userWorkLogId,
 * comments, commentType), so those fields must be assigned first. Responses arrive in
 * initAllLayout, which tells them apart by comparing the Call with the slots in calls. A
 * successful like or comment triggers a fresh list query instead of changing the entry locally.
 */
package com.welvitor.ui.work.record;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.pullrefresh.PullToRefreshBase;
import com.welvitor.level1.pullrefresh.PullToRefreshListView;
import com.welvitor.level1.radiobutton.DateUI;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.other.ImageBrowseActivity;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.record.adapter.WorkRecordListAdapter;
import com.welvitor.ui.work.record.entity.CommentEntity;
import com.welvitor.ui.work.record.entity.WorkRecordEntity;
import com.welvitor.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordListActivity extends BaseActivity
		implements View.OnClickListener {

	private ImageView mBackImage;
	private TextView mAddText;
	private LinearLayout mDateLayout;
	private PullToRefreshListView mParentView;
	private ListView mListView;
	private TextView mNoDataText;
	private String today;
	/**
	 * Backing list for the adapter; the same instance is given to WorkRecordListAdapter, so it is
	 * cleared and refilled in place and followed by notifyDataSetChanged instead of being
	 * replaced.
	 */
	private List<WorkRecordEntity> array = new ArrayList<WorkRecordEntity>();
	private WorkRecordListAdapter mAdapter;
	/**
	 * Index 0 is the list query, 1 a like and 2 a comment, matching the slots of calls.
	 */
	private String[] visitTypes = { "list", "praise", "comment"};
	/**
	 * Last Call started for each visit type, indexed like visitTypes; initAllLayout identifies a
	 * response by reference equality with these entries.
	 */
	private Call[] calls = new Call[3];
	/**
	 * True until the first onResume, which alone uses the three-argument queryData; later resumes
	 * use the form with false and null.
	 */
	private boolean isFirstCome = true;
	/**
	 * Page count from the last list response's "pages" field, defaulting to 1; pull-up asks for
	 * another page only while pageNo is below it.
	 */
	private int maxPage;
	private int pageNo = 1;
	/**
	 * -1 while a pull-down is pending, 1 while a pull-up is pending, 0 otherwise; initAllLayout
	 * uses it to close the right indicator and to choose append or replace.
	 */
	private int pullFlag = 0;
	/**
	 * Like and comment request fields, read by addParamObject; commentType is "1" for a like and
	 * "2" for a comment.
	 */
	private String userWorkLogId;
	private String comments;
	private String commentType;

	@Override
	protected void getBundles(Bundle bundle) {
		// Today in yyyyMMdd form, used as the picker's maximum date and as the initial statDate.
		today = DateUtil.getInstance().getToday("yyyyMMdd");
		statDate = today;
	}

	@Override
	protected void initView(FrameLayout parentView) {
		mTitleLayout.setVisibility(View.GONE);
		View.inflate(this, R.layout.activity_work_record_list,
				parentView);
		LinearLayout mFilerLayout = (LinearLayout)
				findViewById(R.id.filer_layout);
		// Filler sized to the full device width and the status bar height.
		mFilerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				Level1Util.getDeviceWidth(this),
				Level1Util.getStatusBarHeight(this)));

		mBackImage = (ImageView) findViewById(R.id.back_image);
		mBackImage.setOnClickListener(this);
		mAddText = (TextView) findViewById(R.id.add_text);
		mAddText.setOnClickListener(this);
		mDateLayout = (LinearLayout) findViewById(R.id.date_layout);
		initDateView();

		mNoDataText = (TextView) findViewById(R.id.no_data_text);
		mParentView = (PullToRefreshListView) findViewById(R.id.list_view);
		// 设置下拉刷新
		mParentView.setPullRefreshEnabled(true);
		// 设置上拉加载
		mParentView.setPullLoadEnabled(true);

		mParentView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						// 显示刷新时间
						mParentView
								.setLastUpdatedLabel(DateUtil.getInstance()
										.getToday("MM-dd HH:mm:ss"));
						// Back to page 1 with an emptied list; pullFlag -1 makes the response
						// replace the list and close the pull-down indicator.
						pullFlag = -1;
						pageNo = 1;
						array.clear();
						mAdapter.notifyDataSetChanged();
						calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						pullFlag = 1;
						// With maxPage 3 and pageNo 3 no request is made, so the indicator is
						// closed here because no response will arrive to close it.
						if (pageNo < maxPage) {
							pageNo++;
							calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false, null);
						} else {
							PromptUtils.instance.displayToastString(
									WorkRecordListActivity.this, false,
									"数据已全部加载完毕！");

							mParentView.onPullUpRefreshComplete();
							pullFlag = 0;
						}
					}
				});

		mListView = mParentView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(Color.parseColor("#E7E7E8")));
		mListView.setDividerHeight(Level1Util.dip2px(
				WorkRecordListActivity.this, 0.8f));
		mListView.setVerticalScrollBarEnabled(false);
		mAdapter = new WorkRecordListAdapter(this, array);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Bundle b = new Bundle();
				b.putSerializable("data", (Serializable) array.get(position));
				forward(WorkRecordListActivity.this, b,
						WorkRecordDetailActivity.class, false, ANIM_TYPE.LEFT);
			}
		});

		mAdapter.setOnImageClickListener(new WorkRecordListAdapter.OnImageClickListener() {
			@Override
			public void onClick(int parentPosition, int position) {
				// 图片单击事件；
				Bundle b = new Bundle();
				b.putInt("position", position);
				ArrayList<String> imgs = new ArrayList<>();
				WorkRecordEntity entity = array.get(parentPosition);
				// imageArray holds only images whose remote path starts with http, as built in
				// initAllLayout, so the browser receives that filtered list.
				for (int i = 0; i < entity.getImageArray().size(); i++) {
					imgs.add(entity.getImageArray().get(i).getRemotePath());
				}
				b.putStringArrayList("imgs", imgs);
				forward(WorkRecordListActivity.this, b,
						ImageBrowseActivity.class, false, ANIM_TYPE.LEFT);
			}

			@Override
			public void onPraiseClick(int position) {
				// 点击点赞事件
				WorkRecordEntity entity = array.get(position);
				// Set before queryData because addParamObject reads these fields; a like sends an
				// empty comments string.
				userWorkLogId = entity.getId();
				commentType = "1";
				comments = "";
				calls[1] = queryData(visitTypes[1], "addUserWorkLogComment",
						1);
			}

			@Override
			public void onCommentClick(int position) {
				// 点击评论事件
				getCommentDialog(position).show();
			}

			@Override
			public void onHeadClick(int position) {
				// 头像点击事件；
				WorkRecordEntity entity = array.get(position);
				Bundle b = new Bundle();
				b.putString("userId",entity.getUserId());
				forward(WorkRecordListActivity.this, b,
						WorkRecordOnesListActivity.class, false, ANIM_TYPE.LEFT);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstCome) {
			calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1);
			isFirstCome = false;
		} else {
			calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1, false,
					null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBackImage)) {
			back();
		} else if (v.equals(mAddText)) {
			forward(this, null, WorkRecordActivity.class, false, ANIM_TYPE.LEFT);
		}
	}

	@Override
	protected void addParamObject(JSONObject object) throws JSONException {
		// For the list query, dayParam is statDate converted from yyyyMMdd to yyyy-MM-dd, and the
		// page size is fixed at 20; any other visit type sends the like or comment fields.
		if (object.optString("visitType").equals(visitTypes[0])) {
			object.put("logType", "1");
			object.put(
					"dayParam",
					DateUtil.getInstance().convertDay_Type(statDate, "yyyyMMdd",
							"yyyy-MM-dd"));
			object.put("pageNo", pageNo);
			object.put("pageSize", 20);
		} else {
			object.put("userWorkLogId", userWorkLogId);
			object.put("userId", gf.getUserId());
			object.put("comments", comments);
			object.put("commentType", commentType);
		}
	}

	@Override
	protected void initAllLayout(JSONObject object, Call call) throws Exception {
		// For a list response, a pull-up appends to the list and any other response replaces it.
		if (call == calls[0]) {
			// 得到工作日志列表
			if (pullFlag == -1) {
				mParentView.onPullDownRefreshComplete();
			} else if (pullFlag == 1) {
				mParentView.onPullUpRefreshComplete();
			}
			maxPage = object.optInt("pages", 1);

			// This local array shadows the field, so the entry list is reached as this.array
			// below.
			JSONArray array = object.optJSONArray("datas");
			if (pullFlag != 1) {
				this.array.clear();
			}
			// Reset so a later response that no pull started, such as a date change or a resume,
			// replaces the list instead of appending.
			pullFlag = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject childObject = array.optJSONObject(i);
				WorkRecordEntity entity = new WorkRecordEntity();
				entity.setId(childObject.optString("id"));
				entity.setUserId(childObject.optString("userId"));
				entity.setUserName(childObject.optString("userName"));
				entity.setWorkContent(childObject.optString("workContent"));
				entity.setCreateTime(childObject.optString("createTime"));
				// optDouble yields NaN when the coordinate is absent.
				entity.setLat(childObject.optDouble("tLat"));
				entity.setLng(childObject.optDouble("tLng"));
				entity.setAddress(childObject.optString("addr"));
				entity.setHeadImagePath(childObject
						.optString("fileOnlinePath"));
				entity.setRiverName(childObject.optString("riverName"));
				entity.setDykSection(childObject.optString("dykeSection"));
				entity.setShore(childObject.optString("shore"));

				// 装载数据到imageArray中
				JSONArray imgs = childObject.optJSONArray("fileInfos");
				List<ImageEntity> imageList = new ArrayList<>();
				if (imgs != null && imgs.length() > 0) {
					for (int j = 0; j < imgs.length(); j++) {
						JSONObject imgObject = imgs.optJSONObject(j);
						ImageEntity imageEntity = new ImageEntity();
						imageEntity.setRemotePath(imgObject
								.optString("fileOnlinePath"));

						// Only paths starting with "http" are kept, and the thumbnail reuses the
						// remote path.
						if (imageEntity.getRemotePath().startsWith("http")) {
							imageEntity.setThumbPath(imageEntity
									.getRemotePath());
							imageList.add(imageEntity);
						}
					}
				}
				entity.setImageArray(imageList);

				// 装载点赞列表和评论信息
				JSONArray praiseComments = childObject
						.optJSONArray("userWorkLogComment");
				List<CommentEntity> praiseArray = new ArrayList<>();
				List<CommentEntity> commentArray = new ArrayList<>();
				boolean isPraise = false;
				if (praiseComments != null && praiseComments.length() > 0) {
					for (int j = 0; j < praiseComments.length(); j++) {
						JSONObject praiseCommentObject = praiseComments
								.optJSONObject(j);
						CommentEntity commentEntity = new CommentEntity();
						commentEntity.setId(praiseCommentObject.optString("id"));
						commentEntity.setUserId(praiseCommentObject.optString("userId"));
						commentEntity.setUserName(praiseCommentObject.optString("userName"));
						commentEntity.setCommentType(praiseCommentObject.optString("commentType"));
						commentEntity.setComments(praiseCommentObject.optString("comments"));
						commentEntity.setCreateTime(praiseCommentObject.optString("createTime"));
						commentEntity.setUserWorkLogId(praiseCommentObject
								.optString("userWorkLogId"));
						// commentType "1" is a like and any other value a comment; isPraise
						// becomes true if any like in the entry has the current user's id.
						if (commentEntity.getCommentType().equals("1")) {
							// 点赞
							praiseArray.add(commentEntity);
							if (commentEntity.getUserId().equals(
									gf.getUserId())) {
								// 当自己是点赞人
								isPraise = true;
							}
						} else {
							// 评论
							commentArray.add(commentEntity);
						}
					}
				}
				entity.setPraise(isPraise);
				entity.setPraiseArray(praiseArray);
				entity.setCommentArray(commentArray);
				this.array.add(entity);
			}
			mAdapter.notifyDataSetChanged();

			// An empty result shows the no-data text and hides the list view.
			if (this.array.size() == 0) {
				mNoDataText.setVisibility(View.VISIBLE);
				mParentView.setVisibility(View.GONE);
			} else {
				mNoDataText.setVisibility(View.GONE);
				mParentView.setVisibility(View.VISIBLE);
			}
		} else {
			// 点赞或者评论返回
			if (object.optString("status").equals("0")) {
				calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1,
						false, null);
			} else {
				String msg = "失败";
				if (call == calls[1]) {
					msg = "点赞" + msg;
				} else {
					msg = "评论" + msg;
				}
				PromptUtils.instance.displayToastString(this, false, msg);
			}
		}
	}

	/**
	 * 初始化日期选择
	 */
	private void initDateView() {
		// 5 dp of vertical padding around the date picker.
		int padding = Level1Util.dip2px(this, 5);
		DateUI dateUI = new DateUI(this);
		dateUI.setMaxDate(today);
		dateUI.setMinDate("20180101");
		dateUI.create(statDate);
		dateUI.setTextSize(14);
		dateUI.setPadding(0, padding, 0, padding);
		dateUI.setTextColor(Color.WHITE);

		dateUI.setOnSelectListener(new DateUI.OnSelectListener() {
			@Override
			public void OnSelected(String selectDate) {
				// A new date restarts at page 1; pullFlag is left as is, so the response replaces
				// the list when no pull is pending.
				statDate = selectDate;
				pageNo = 1;
				calls[0] = queryData(visitTypes[0], "queryUserWorkLog", 1);
			}
		});

		mDateLayout.removeAllViews();
		mDateLayout.addView(dateUI);
	}

	private Dialog getCommentDialog(final int position) {
		// A new dialog is built for each tap, then stretched to device width and pinned to the
		// bottom of the screen.
		final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
		dialog.setContentView(R.layout.dialog_work_record_comment);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = Utils.getDeviceWidth(this); // 宽度
		lp.gravity = Gravity.BOTTOM; // 底部
		dialogWindow.setAttributes(lp);

		final EditText editText = (EditText)dialog.findViewById(R.id.edit);
		TextView sendText = (TextView)dialog.findViewById(R.id.send_text);
		sendText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is trimmed, so whitespace-only input is rejected with a toast and the
				// dialog stays open.
				comments = editText.getText().toString().trim();
				if (TextUtils.isEmpty(comments)) {
					PromptUtils.instance.displayToastString(WorkRecordListActivity.this, false, "评论不能为空！");
					return;
				}

				// The entry is looked up by the position captured when the dialog was created, and
				// the fields are set before queryData for addParamObject to read.
				dialog.dismiss();
				WorkRecordEntity entity = array.get(position);
				userWorkLogId = entity.getId();
				commentType = "2";
				calls[2] = queryData(visitTypes[2], "addUserWorkLogComment", 1);
			}
		});
		return dialog;
	}
}
