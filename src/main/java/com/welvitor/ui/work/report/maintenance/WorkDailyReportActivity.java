/*
 * Creates a new daily maintenance report. On open it requests option lists and turns them into a
 * river picker and a management-unit picker. The user fills the form, picks maintenance items on a
 * separate screen, and attaches up to maxLength photos. Commit validates the fields, then either
 * uploads the photos under a new id and posts the report, or posts the report straight away.
 * initAllLayout tells the replies apart by comparing the returned Call with the calls array.
 * addParamObject builds the commit body from fields that onClick fills, so the commit request only
 * makes sense after onClick has run its checks.
 */
package com.welvitor.ui.work.report.maintenance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.radiobutton.MultiSelectUI;
import com.welvitor.level1.util.AndroidBug5497Workaround;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.dialog.PictureSelectDialog;
import com.welvitor.ui.work.adapter.ImageAdapter;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.ui.work.report.maintenance.entity.WorkSelectEntity;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDailyReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 投入设备
     */
    private String inputEquipment;
    /**
     * 养护地段
     */
    private String maintainAddress;
    /**
     * 工作完成情况
     */
    private String completeWork;
    /**
     * 投入人员
     */
    private String inputPersonnel;
    /**
     * 管理单位
     */
    private String managementUnit;
    /**
     * 其他
     */
    private String other;
    /**
     * 建议
     */
    private String suggestion;
    /**
     * 养护后状态
     */
    private String afterConservation;
    /**
     * 河流名称
     */
    private String riverName;
    /**
     * 维护工作内容
     */
    private String maintainContent;
    /**
     * 维护项
     */
    private ArrayList<WorkSelectEntity> selectArray = new ArrayList<>();
    /**
     * 时间
     */
    private TextView mDateText;
    /**
     * 河段
     */
    private LinearLayout mRiverLayout;
    /**
     * 养护单位
     */
    private TextView mMaintainText;
    /**
     * 管理单位
     */
    private LinearLayout mManageLayout;
    /**
     * 地段
     */
    private EditText mAreaEdit;
    /**
     * 人员数量
     */
    private EditText mCountEdit;
    /**
     * 选中列表
     */
    private TextView mSelectText;
    /**
     * 标签
     */
    private TextView mLabelText;
    /**
     * 工作内容
     */
    private EditText mWorkContentEdit;
    /**
     * 设备
     */
    private EditText mDeviceEdit;
    /**
     * 完成工作
     */
    private EditText mWorkDoneEdit;
    /**
     * 建议
     */
    private EditText mSuggestEdit;
    /**
     * 其他
     */
    private EditText mOtherEdit;
    /**
     * 当前养护状态
     */
    private EditText mCurrentEdit;
    /**
     * 填报人
     */
    private TextView mPeopleText;
    /**
     * 提交按钮
     */
    private TextView mCommitText;

    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    /**
     * Photos attached in this session, in display order. The same list object is handed to
     * ImageAdapter, so every add or remove here is followed by notifyDataSetChanged. upLoad sends
     * the photos in this order.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    /**
     * Built anew on each add tap. It is kept as a field because the 1068 branch of
     * onActivityResult reads its output file URI.
     */
    private PictureSelectDialog mPictureSelectDialog;

    /**
     * 访问接口类型
     */
    private String[] visitTypes = new String[]{"param", "commit"};
    /**
     * 请求对象数组
     */
    private Call calls[] = new Call[2];
    /**
     * 日期
     */
    private String today;
    /**
     * Photo cap. It is passed to the adapter and also used to size each picker request: with 4
     * photos attached the dialog is opened for 6 - 4 = 2 more.
     */
    private int maxLength = 6;
    /**
     * Created in onClick for each commit that passes validation. It is sent as eventId with the
     * photo upload and as id in the commit body, so both requests carry the same key.
     */
    private String id;

    /**
     * Inflates the form, wires the views, then fires the option-list request. Its Call is stored
     * in calls[0] so that initAllLayout can recognise the reply.
     */
    @Override
    protected void initView(FrameLayout frameLayout) {
        mTitleTv.setText("新增养护日报");
        AndroidBug5497Workaround.assistActivity(this);
        View.inflate(this, R.layout.activity_work_daily_report, frameLayout);
        // Must come before queryData, because the reply handler fills mRiverLayout and
        // mManageLayout, which are looked up here.
        initParam();
        calls[0] = queryData(visitTypes[0], "qhDailyParams", 0);
    }

    /**
     * Empty because this screen reads no extras.
     */
    @Override
    protected void getBundles(Bundle bundle) {

    }


    /**
     * 初始化控件
     */
    private void initParam() {
        mDateText = (TextView) findViewById(R.id.date_text);
        // The date is captured once, when the screen opens, and sent as dailyDate on commit. A
        // form opened before midnight and submitted after it keeps the opening date.
        today = DateUtil.getInstance().getToday("yyyy-MM-dd");
        mDateText.setText(today);
        mRiverLayout = (LinearLayout) findViewById(R.id.river_layout);

        mMaintainText = (TextView) findViewById(R.id.maintain_text);
        // Display only. addParamObject reads the organisation name from gf again instead of
        // reading this view.
        mMaintainText.setText(gf.getOrgName());
        mManageLayout = (LinearLayout) findViewById(R.id.manage_layout);
        mAreaEdit = (EditText) findViewById(R.id.area_edit);
        mCountEdit = (EditText) findViewById(R.id.count_edit);
        mSelectText = (TextView) findViewById(R.id.select_text);
        mSelectText.setOnClickListener(this);
        mLabelText = (TextView) findViewById(R.id.label_text);
        mWorkContentEdit = (EditText) findViewById(R.id.work_content_edit);
        mDeviceEdit = (EditText) findViewById(R.id.device_edit);
        mWorkDoneEdit = (EditText) findViewById(R.id.work_done_edit);
        mSuggestEdit = (EditText) findViewById(R.id.suggest_edit);
        mOtherEdit = (EditText) findViewById(R.id.other_edit);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities, maxLength);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int i) {
                // Removes entry i from the list backing the grid, then redraws so the add slot can
                // reappear below the cap.
                mImageEntities.remove(i);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // The dialog is limited to the free slots, so the number of attached photos never
                // exceeds maxLength.
                mPictureSelectDialog = new PictureSelectDialog(WorkDailyReportActivity.this, maxLength - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });

        mCurrentEdit = (EditText) findViewById(R.id.current_edit);
        mPeopleText = (TextView) findViewById(R.id.people_text);
        mPeopleText.setText(gf.getUserName());
        mCommitText = (TextView) findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(this);
    }

    @Override
    protected void initAllLayout(JSONObject jasonOjbect, Call call) throws Exception {
        // Reply to the option-list request. Each A4_1 string is split on '-': "X-m" gives an item
        // named X with unit m.
        if (call == calls[0]) {
            JSONObject jsonObject = jasonOjbect.optJSONObject("datas");
            JSONArray itemsJson = jsonObject.optJSONArray("A4_1");
            JSONArray manage = jsonObject.optJSONArray("A4_3");
            JSONArray river = jsonObject.optJSONArray("A4_4");
            // Cleared first so that a repeated reply does not append duplicate items.
            selectArray.clear();
            for (int i = 0; i < itemsJson.length(); i++) {
                WorkSelectEntity entity = new WorkSelectEntity();
                String code = itemsJson.optString(i);
                entity.setName(code.split("-")[0]);
                entity.setUnit(code.split("-")[1]);
                selectArray.add(entity);
            }
            // A4_4 feeds the river picker and A4_3 feeds the management-unit picker. Both arrays
            // are reshaped by getSelectData first.
            initSelectView(mRiverLayout, getSelectData(river), true);
            initSelectView(mManageLayout, getSelectData(manage), false);
        } else if (call == calls[1]) {
            // Status "0" means success. The screen returns RESULT_OK with an empty bundle to its
            // caller and closes. Any other status shows a toast and leaves the form open for
            // another try.
            if (jasonOjbect.optString("status").equals("0")) {
                PromptUtils.instance.displayToastString(this, false, "新增日报成功！");
                Intent intent = new Intent(WorkDailyReportActivity.this, WorkDailyReportListActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                PromptUtils.instance.displayToastString(this, false, "新增日报失败！");
            }
        }
    }

    /**
     * 初始化下拉控件
     *
     * @param layout   布局
     * @param array    数据数组
     * @param isRiver  是否是河道
     */
    private void initSelectView(LinearLayout layout, JSONArray array, final boolean isRiver) {
        int margin10 = Level1Util.dip2px(this, 10f);
        int margin5 = Level1Util.dip2px(this, 5f);
        String name = "";
        if (isRiver) {
            name = "河道选择";
            // Defaults to the first entry only when nothing has been chosen yet. That way the
            // commit carries a value even if the picker is never touched, and a later rebuild does
            // not overwrite the user's choice. An empty array leaves the value unset.
            if (TextUtils.isEmpty(riverName) && array.length() > 0) {
                riverName = array.optJSONObject(0).optString("name");
            }
        } else {
            name = "管理单位选择";
            if (TextUtils.isEmpty(managementUnit) && array.length() > 0) {
                managementUnit = array.optJSONObject(0).optString("name");
            }
        }

        // The picker is built from the reshaped array, using its "code" and "name" keys.
        MultiSelectUI multiSelectUI = new MultiSelectUI(this, name, "code", "name", "");
        multiSelectUI.create(array, new String[]{""});
        multiSelectUI.setTextSize(16f);
        multiSelectUI.setPadding(margin10, margin5, 0, margin5);
        multiSelectUI.setTextColor(getResources().getColor(R.color.colorPrimary));
        multiSelectUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] ids, String[] values, String[] names) {
                // Only the first selected name is kept, in the field that addParamObject later
                // sends.
                if (isRiver) {
                    riverName = names[0];
                } else {
                    managementUnit = names[0];
                }
            }
        });
        // Clears the container first, so that rebuilding replaces the old picker instead of
        // stacking a second one.
        layout.removeAllViews();
        layout.addView(multiSelectUI);
    }

    /**
     * Turns each "name-rest" string into {"code":"","name":name}. For example, "A-B" becomes name
     * A. A string without '-' keeps its whole text as the name. An empty input gives an empty
     * array.
     */
    private JSONArray getSelectData(JSONArray array) throws JSONException {
        JSONArray itemsJson = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = new JSONObject();
            object.put("code", "");
            object.put("name", array.optString(i).split("-")[0]);
            itemsJson.put(object);
        }
        return itemsJson;
    }

    @Override
    protected void addParamObject(JSONObject jasonObject) throws JSONException {
        // Only the commit request gets these fields. Their values are the ones onClick stored just
        // before the request was sent.
        if (jasonObject.optString("visitType").equals(visitTypes[1])) {
            jasonObject.put("id", id);
            jasonObject.put("riverName", riverName);
            jasonObject.put("maintainUnit", gf.getOrgName());
            jasonObject.put("managementUnit", managementUnit);
            jasonObject.put("maintainAddr", maintainAddress);
            jasonObject.put("inputPersonnel", inputPersonnel);
            jasonObject.put("maintainContent", maintainContent);
            jasonObject.put("inputEquipment", inputEquipment);
            jasonObject.put("completeWork", completeWork);
            jasonObject.put("suggestion", suggestion);
            jasonObject.put("other", other);
            jasonObject.put("afterConservation", afterConservation);
            jasonObject.put("userId", gf.getUserId());
            jasonObject.put("dailyDate", today);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mSelectText)) {
            Bundle bundle = new Bundle();
            // The current item list is passed along so the select screen can show values already
            // entered. The edited list comes back under request code 1011.
            bundle.putParcelableArrayList("data", selectArray);
            forwardForResult(this, bundle,
                    WorkDailyReportSelectActivity.class, 1011, false,
                    ANIM_TYPE.LEFT);
        } else if (v.equals(mCommitText)) {
            // Required fields are checked in form order. The first empty one shows a toast and
            // stops the submit, and nothing is sent.
            maintainAddress = mAreaEdit.getText().toString().trim();
            if (TextUtils.isEmpty(maintainAddress)) {
                PromptUtils.instance.displayToastString(this, false, "养护地段不能为空！");
                return;
            }
            inputPersonnel = mCountEdit.getText().toString().trim();
            if (TextUtils.isEmpty(inputPersonnel)) {
                PromptUtils.instance.displayToastString(this, false, "人员数量不能为空！");
                return;
            }
            String content = mWorkContentEdit.getText().toString().trim();
            // Items that have a value are joined as "name:valueunit" with "&&" between them. The
            // free text is appended after "||". For example, items A=3 m and B=2 t with text
            // "clean" give "A:3m&&B:2t||clean". Text alone gives "||clean". The detail screen
            // splits this same format.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selectArray.size(); i++) {
                WorkSelectEntity entity = selectArray.get(i);
                if (!TextUtils.isEmpty(entity.getValue())) {
                    stringBuilder.append(entity.getName()).append(":")
                            .append(entity.getValue()).append(entity.getUnit()).append("&&");
                }
            }
            // 去掉末尾的分隔符
            if (stringBuilder.length() > 0) {
                // Drops the trailing two-character "&&" left by the loop.
                stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
            }
            if (!TextUtils.isEmpty(content)) {
                stringBuilder.append("||").append(content);
            }
            maintainContent = stringBuilder.toString();
            // This fails only when no item has a value and the free text is empty.
            if (TextUtils.isEmpty(maintainContent)) {
                PromptUtils.instance.displayToastString(this, false, "养护工作内容不能为空！");
                return;
            }
            inputEquipment = mDeviceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(inputEquipment)) {
                PromptUtils.instance.displayToastString(this, false, "投入设备不能为空！");
                return;
            }
            completeWork = mWorkDoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(completeWork)) {
                PromptUtils.instance.displayToastString(this, false, "工作完成情况不能为空！");
                return;
            }
            suggestion = mSuggestEdit.getText().toString().trim();
            other = mOtherEdit.getText().toString().trim();
            afterConservation = mCurrentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(afterConservation)) {
                PromptUtils.instance.displayToastString(this, false, "养护后状态不能为空！");
                return;
            }
            // A fresh id is made on every commit tap that passes validation, so a retry after a
            // failed upload uses a new key.
            id = Utils.getOrderIdByUUId();
            // The upload callbacks dismiss this dialog.
            showLoadingDialog("信息提交中...", 0);
            // With photos attached, the report is posted only after the upload reports status 0.
            // Without photos it is posted directly.
            if (mImageEntities.size() != 0) {
                upLoad();
            } else {
                calls[1] = queryData(visitTypes[1], "addRiverQhDaily", 1, false, null);
            }
        }
    }

    /**
     * Handles three results. 1066 is a multi-image pick read through Matisse. 1068 is the dialog's
     * single output file. 1011 is the edited item list from the select screen. Any result other
     * than RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1066) {
                if (data == null) {
                    return;
                }
                List<Uri> mPaths = Matisse.obtainResult(data);
                for (int i = 0; i < mPaths.size(); i++) {
                    String path = PictureHelper.getPath(this, mPaths.get(i));
                    if (!TextUtils.isEmpty(path)) {
                        // Each picked image is decoded again through BitmapUtils.getImage with
                        // 2000 and 1000, then saved as a .png file in the Temp folder, named by
                        // the current time. Entries with an empty path, or whose decode returns
                        // null, are skipped without a message.
                        String localPath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                        String filePath = localPath + System.currentTimeMillis() + ".png";
                        File newFile = new File(filePath);
                        Bitmap bitMap = BitmapUtils.getImage(path, 2000, 1000);
                        if (bitMap != null) {
                            BitmapOperateUtil.saveBitmapFile(bitMap, newFile, 250);
                            createImageEntity(filePath);
                        }
                    }
                }
            } else if (requestCode == 1068) {
                String localPath = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                String filePath = localPath + System.currentTimeMillis() + ".png";
                File newFile = new File(filePath);
                // Reads the file the dialog set as its output and treats it like a picked image.
                Bitmap bitmap = BitmapUtils.getImage(mPictureSelectDialog.getOutputFileUri().getPath(), 2000, 1000);
                if (bitmap != null) {
                    BitmapOperateUtil.saveBitmapFile(bitmap, newFile, 250);
                    createImageEntity(filePath);
                }
            } else if (requestCode == 1011) {
                if (data == null) {
                    return;
                }
                // Replaces the item list with the returned one. The label shows the items that
                // have values, as "name:valueunit" joined with ';', for example "A:3m;B:2t". The
                // trailing ';' is cut off, and the label is hidden when no item has a value.
                selectArray = data.getParcelableArrayListExtra("data");
                String text = "";
                for (int i = 0; i < selectArray.size(); i++) {
                    WorkSelectEntity entity = selectArray.get(i);
                    if (!TextUtils.isEmpty(entity.getValue())) {
                        text += entity.getName() + ":" +
                                entity.getValue() + entity.getUnit() + ";";
                    }
                }
                String newText = text.isEmpty() ? "" : text.substring(0, text.length() - 1);
                if (!TextUtils.isEmpty(newText)) {
                    mLabelText.setVisibility(View.VISIBLE);
                    mLabelText.setText(newText);
                } else {
                    mLabelText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wraps a saved local file as an editable, not-yet-uploaded entry. It uses the current time in
     * milliseconds as its image id, then appends it and redraws the grid.
     */
    private void createImageEntity(String localPath) {
        String id = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity mImageEntity = new ImageEntity();
        mImageEntity.setEditMode(true);
        mImageEntity.setImgId(id);
        mImageEntity.setFromRemote(false);
        mImageEntity.setLocalPath(localPath);
        mImageEntity.setHasUploaded(false);
        mImageEntities.add(mImageEntity);
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * 上传图片
     */
    private void upLoad() {
        // Files are named file1, file2, … in list order, so the first attached photo is sent as
        // "file1".
        List<File> files = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        for (int i = 0; i < mImageEntities.size(); i++) {
            String filePath = mImageEntities.get(i).getLocalPath();
            files.add(new File(filePath));
            fileNames.add("file" + (i + 1));
        }
        JSONObject param = new JSONObject();
        try {
            // eventId is the id generated in onClick, which ties the uploaded files to the report
            // posted afterwards.
            param.put("eventId", id);
            param.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this).uploadFiles(getString(R.string.
                service_file_url), files, fileNames, param, new RequestManager
                .ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, Call call) {
                dismissLoadingDialog();
                try {
                    // The result is treated as a JSON string. Status 0 triggers the commit
                    // request. A non-zero status, or text that is not valid JSON, shows the
                    // upload-failed toast and posts no report.
                    JSONObject jsonObject = new JSONObject((String) result);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        calls[1] = queryData(visitTypes[1], "addRiverQhDaily", 1);
                    } else {
                        PromptUtils.instance.displayToastString(WorkDailyReportActivity.this, false, "文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(WorkDailyReportActivity.this, false, "文件上传失败！");
                }

            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                // On failure the report is not posted. Tapping commit again validates the form
                // once more and uploads every photo again.
                dismissLoadingDialog();
                PromptUtils.instance.displayToastString(WorkDailyReportActivity.this, false, "文件上传失败！");
            }
        });
    }
}
