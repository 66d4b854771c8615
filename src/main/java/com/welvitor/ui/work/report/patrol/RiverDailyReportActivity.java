/*
 * Collects and submits a daily river-patrol report. initView inflates the form and sends a "param"
 * request. Its reply, handled in initAllLayout, fills the river and management-unit pickers and
 * two two-level route pickers, and sets default selections. Picker listeners keep the chosen names
 * in fields. On tapping commit, onClick validates the route and reads the text boxes. If photos
 * were added, upLoad sends them first and only a successful upload triggers the "commit" request;
 * with no photos the commit request is sent at once. addParamObject fills the commit request from
 * the fields stored by onClick and the pickers.
 */
package com.welvitor.ui.work.report.patrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiverDailyReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * calls[i] holds the Call returned for visitTypes[i]. initAllLayout compares the replying Call
     * against these slots by reference to tell the picker-data reply (slot 0) from the
     * report-commit reply (slot 1).
     */
    private String[] visitTypes = {"param", "commit"};
    private Call[] calls = new Call[visitTypes.length];

    private TextView mDateText;
    private String today;

    private LinearLayout mRiverLayout;
    private String riverName;
    
    private TextView mMaintainText;

    private LinearLayout mManageLayout;
    private String managementUnit;

    private LinearLayout mStartPathLayout;
    private EditText mStartOtherEdit;
    /**
     * pathStart and pathEnd hold the raw "group-item" picker choice. addrStart and addrEnd are the
     * values actually sent, where an item of 其他 is replaced by the text typed in the matching edit
     * box.
     */
    private String pathStart;
    private String addrStart;

    private LinearLayout mEndPathLayout;
    private EditText mEndOtherEdit;
    private String pathEnd;
    private String addrEnd;

    private EditText mEdit1;
    private String violationSituation;

    private EditText mEdit2;
    private String facilitiesSituation;

    private EditText mEdit3;
    private String otherSituation;

    private String id;

    /**
     * The same list instance is given to ImageAdapter. Additions and deletions are made here and
     * then announced with notifyDataSetChanged so the grid stays in step.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();
    private PictureSelectDialog mPictureSelectDialog;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    /**
     * Upper bound on attached photos, passed both to the adapter and, as remaining slots, to the
     * picture dialog.
     */
    private int maxLength = 6;

    private TextView mPeopleText;

    private TextView mCommitText;

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout mContentLayout) {
        mTitleTv.setText("巡河日报");
        AndroidBug5497Workaround.assistActivity(this);

        View.inflate(this, R.layout.activity_river_daily_report, mContentLayout);
        initParam();
        // Until this reply arrives, pathStart and pathEnd are unset, so onClick does nothing.
        calls[0] = queryData(visitTypes[0], "qhDailyParams", 0);
    }

    private void initParam() {
        mDateText = (TextView) findViewById(R.id.date_text);
        today = DateUtil.getInstance().getToday("yyyy-MM-dd");
        mDateText.setText(today);

        mRiverLayout = (LinearLayout) findViewById(R.id.river_layout);

        mMaintainText = (TextView) findViewById(R.id.maintain_text);
        mMaintainText.setText(gf.getOrgName());

        mManageLayout = (LinearLayout) findViewById(R.id.manage_layout);

        mStartPathLayout = (LinearLayout) findViewById(R.id.start_path_layout);
        mEndPathLayout = (LinearLayout) findViewById(R.id.end_path_layout);

        mStartOtherEdit = (EditText) findViewById(R.id.start_other_edit);
        mEndOtherEdit = (EditText) findViewById(R.id.end_other_edit);

        mEdit1 = (EditText) findViewById(R.id.edit1);
        
        mEdit2 = (EditText) findViewById(R.id.edit2);

        mEdit3 = (EditText) findViewById(R.id.edit3);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities, maxLength);
        mGridView.setAdapter(mImageAdapter);
        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Only the free slots may be picked, e.g. with 2 photos attached the dialog allows
                // 6 - 2 = 4 more.
                mPictureSelectDialog = new PictureSelectDialog(RiverDailyReportActivity.this, maxLength - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });

        mPeopleText = (TextView) findViewById(R.id.people_text);
        mPeopleText.setText(gf.getUserName());

        mCommitText = (TextView) findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mCommitText)) {

            // Both are null until the picker-data reply sets defaults, so taps before it arrives
            // are ignored.
            if (pathStart == null || pathEnd == null) {
                return;
            }
            // E.g. "Upper-其他" splits into ["Upper", "其他"]; if the start box holds "bridge",
            // addrStart becomes "Upper-bridge". For any other item addrStart stays equal to
            // pathStart.
            String[] pathStartS = pathStart.split("-");
            addrStart = pathStart;
            if (pathStartS[1].equals("其他")) {
                String startString = mStartOtherEdit.getText().toString().trim();
                if (TextUtils.isEmpty(startString)) {
                    PromptUtils.instance.displayToastString(this, false, "路线起始位置不能为空！");
                    return;
                }
                addrStart = pathStartS[0] + "-" + startString;
            }

            String[] pathEndS = pathEnd.split("-");
            addrEnd = pathEnd;
            if (pathEndS[1].equals("其他")) {
                String endString = mEndOtherEdit.getText().toString().trim();
                if (TextUtils.isEmpty(endString)) {
                    PromptUtils.instance.displayToastString(this, false, "路线结束位置不能为空！");
                    return;
                }
                addrEnd = pathEndS[0] + "-" + endString;
            }

            violationSituation = mEdit1.getText().toString().trim();
            facilitiesSituation = mEdit2.getText().toString().trim();
            otherSituation = mEdit3.getText().toString().trim();

            // A fresh id is made on each submit; upLoad sends it as eventId and the commit request
            // sends it as id, so both must come from this same value.
            id = Utils.getOrderIdByUUId();
            showLoadingDialog("信息提交中...", 0);
            // The loading dialog shown above is dismissed by upLoad's callbacks only on the photo
            // path.
            if (mImageEntities.size() != 0) {
                upLoad();
            } else {
                calls[1] = queryData(visitTypes[1], "editRiverQhXhDaily", 1);
            }
        }
    }

    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        // Only the commit request gets the report fields; the picker-data request is left as the
        // caller built it. The values come from onClick and the picker listeners, so onClick must
        // run first.
        if (json.optString("visitType").equals(visitTypes[1])) {
            json.put("id", id);
            json.put("userId", gf.getUserId());
            json.put("flag", "1");
            json.put("riverName", riverName);
            json.put("maintainUnit", gf.getOrgName());
            json.put("managementUnit", managementUnit);
            json.put("addrStart", addrStart);
            json.put("addrEnd", addrEnd);
            json.put("violationSituation", violationSituation);
            json.put("facilitiesSituation", facilitiesSituation);
            json.put("otherSituation", otherSituation);
        }
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        if (call == calls[0]) {
            JSONObject datas = json.optJSONObject("datas");

            // A4_3 feeds the management-unit picker, A4_4 the river picker, and A4_5 the route
            // tree.
            JSONArray A4_3 = datas.optJSONArray("A4_3");
            JSONArray A4_4 = datas.optJSONArray("A4_4");
            JSONObject A4_5 = datas.optJSONObject("A4_5");

            initSelectView(mRiverLayout, getSelectData(A4_4), true);
            initSelectView(mManageLayout, getSelectData(A4_3), false);

            JSONArray pathData = new JSONArray();

            // Each key of A4_5 becomes a first-level node whose child array lists that key's
            // string entries, giving the name/code/child shape the two-level picker reads. Codes
            // are left empty.
            Iterator<String> keys = A4_5.keys();
            while (keys.hasNext()) {
                JSONObject pathJson = new JSONObject();
                String next = keys.next();
                pathJson.put("name", next);
                pathJson.put("code", "");

                JSONArray pathArray = new JSONArray();
                pathJson.put("child", pathArray);

                pathData.put(pathJson);

                JSONArray optJSONArray = A4_5.optJSONArray(next);
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject pathSec = new JSONObject();
                    pathSec.put("name", optJSONArray.optString(i));
                    pathSec.put("code", "");
                    pathArray.put(pathSec);
                }
            }

            initPathSelectView(pathData, true);
            // The same tree backs both pickers, so start and end offer identical choices.
            initPathSelectView(pathData, false);

            // Defaults match the first item of the first group, so a submit without touching the
            // route pickers sends that item. This throws if the tree or its first child list is
            // empty.
            pathStart = pathEnd = pathData.optJSONObject(0).optString("name") + "-"
                    + pathData.optJSONObject(0).optJSONArray("child").optJSONObject(0).optString("name");

        } else if (call == calls[1]) {
            String status = json.optString("status");
            // Only status "0" gets a toast and closes the screen; other statuses leave the form
            // open with no message here.
            if (status.equals("0")) {
                PromptUtils.instance.displayToastString(RiverDailyReportActivity.this, false, "新增巡河日报成功");
                back();
            }

        }

    }

    private void initSelectView(LinearLayout mLayout, JSONArray jsonArray, boolean isRiver) {
        int pad = Level1Util.dip2px(this, 10);
        int pad1 = Level1Util.dip2px(this, 5);
        String title = "";
        if (isRiver) {
            title = "河道选择";
            // The first entry becomes the default only when nothing is chosen yet, so a later
            // reload keeps the user's pick.
            if (TextUtils.isEmpty(riverName) && jsonArray.length() > 0) {
                riverName = jsonArray.optJSONObject(0).optString("name");
            }
        } else {
            title = "管理单位选择";
            if (TextUtils.isEmpty(managementUnit) && jsonArray.length() > 0) {
                managementUnit = jsonArray.optJSONObject(0).optString("name");
            }
        }

        MultiSelectUI selectUI = new MultiSelectUI(this, title, "code", "name", "");
        selectUI.create(jsonArray, new String[]{""});
        selectUI.setTextSize(16f);
        selectUI.setGravity(Gravity.RIGHT);

        selectUI.setPadding(pad, pad1, pad1, pad1);
        selectUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] indexs, String[] codes, String[] names) {
                if (isRiver) {
                    riverName = names[0];
                } else {
                    managementUnit = names[0];
                }
            }
        });

        // Clearing first means calling this again replaces the picker rather than stacking a
        // second one.
        mLayout.removeAllViews();
        mLayout.addView(selectUI, -1, -2);
    }

    private void initPathSelectView(JSONArray jsonArray, boolean isStart) {
        MultiSelectUI pathUI = new MultiSelectUI(this, "巡河路线选择", "code", "name", "child");
        pathUI.setShowTwoLevel(true);
        pathUI.setLevelSplit(" - ");
        int width = Level1Util.getDeviceWidth(this);
        // The wheels split 90% of the screen width 30/70, e.g. 1080 px gives 972, then wheels of
        // 291 and 680 px.
        width = (int) (width * 0.9);
        pathUI.setWheelWidth(new int[]{(int) (width * 0.3), (int) (width * 0.7)});
        pathUI.create(jsonArray, new String[]{"", ""});
        pathUI.setTextSize(16f);
        pathUI.setTextColor(Color.parseColor("#333333"));
        pathUI.setGravity(Gravity.RIGHT);

        if (isStart) {
            mStartPathLayout.removeAllViews();
            mStartPathLayout.addView(pathUI, -1, -2);
        } else {
            mEndPathLayout.removeAllViews();
            mEndPathLayout.addView(pathUI, -1, -2);
        }


        pathUI.setOnSelectListener(new MultiSelectUI.OnSelectListener() {
            @Override
            public void onSelected(int[] indexs, String[] codes, String[] names) {
                String name1 = names[0];
                String name2 = names[1];
                if (isStart) {
                    pathStart = name1 + "-" + name2;
                    if (name2.equals("其他")) {
                        mStartOtherEdit.setVisibility(View.VISIBLE);
                    } else {
                        mStartOtherEdit.setVisibility(View.GONE);
                    }
                } else {
                    pathEnd = name1 + "-" + name2;
                    if (name2.equals("其他")) {
                        mEndOtherEdit.setVisibility(View.VISIBLE);
                    } else {
                        mEndOtherEdit.setVisibility(View.GONE);
                    }
                }
                (isStart ? mStartOtherEdit : mEndOtherEdit).setText("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picked image is decoded through BitmapUtils.getImage, saved as a new
        // timestamp-named .png in the temp folder, and added to the list. Images whose path or
        // bitmap cannot be obtained are skipped silently.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1066) {//相册选择照片
            if (data == null) {
                return;
            }
            List<Uri> imageUris = Matisse.obtainResult(data);
            for (int i = 0; i < imageUris.size(); i++) {
                String picturePath = PictureHelper.getPath(this, imageUris.get(i));
                if (!TextUtils.isEmpty(picturePath)) {
                    String fileName = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                    String filename = fileName + System.currentTimeMillis() + ".png";
                    File file = new File(filename);
                    Bitmap mImageBitmap = BitmapUtils.getImage(picturePath, 2000, 1000);

                    if (mImageBitmap != null) {
                        BitmapOperateUtil.saveBitmapFile(mImageBitmap, file, 250);
                        createImageEntity(filename);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == 1068) {//拍照 保存图片
            String fileName = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
            String filename = fileName + System.currentTimeMillis() + ".png";
            File file = new File(filename);
            // The camera branch reads the output Uri from the dialog created in onAdd, so that
            // dialog must still be set when the result arrives.
            Uri resultUri = mPictureSelectDialog.getOutputFileUri();
            Bitmap mImageBitmap = BitmapUtils.getImage(resultUri.getPath(), 2000, 1000);
            if (mImageBitmap != null) {
                BitmapOperateUtil.saveBitmapFile(mImageBitmap, file, 250);
                createImageEntity(filename);
            }
        }
    }

    //生成要添加的图片
    private void createImageEntity(String mPath) {
        // The image id is the current time in milliseconds. The entity is local and marked not
        // uploaded, which is what upLoad later sends.
        String mImageId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity mImageBean = new ImageEntity();
        mImageBean.setEditMode(true);
        mImageBean.setImgId(mImageId);
        mImageBean.setFromRemote(false);
        mImageBean.setLocalPath(mPath);
        mImageBean.setHasUploaded(false);
        mImageEntities.add(mImageBean);
        mImageAdapter.notifyDataSetChanged();
    }

    private JSONArray getSelectData(JSONArray data) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = new JSONObject();
            json.put("code", "");
            // Only the text before the first "-" is shown, e.g. "RiverA-07" becomes the name
            // "RiverA".
            json.put("name", data.optString(i).split("-")[0]);
            jsonArray.put(json);
        }
        return jsonArray;
    }

    private void upLoad() {
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mImageEntities.size(); i++) {
            String filePath = mImageEntities.get(i).getLocalPath();
            files.add(new File(filePath));
            // Part names are numbered from 1 in list order: file1, file2 and so on.
            names.add("file" + (i + 1));
        }

        JSONObject json = new JSONObject();
        try {
            json.put("eventId", id);
            // eventId links the uploaded files to the report id that the commit request sends
            // afterwards.
            json.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(RiverDailyReportActivity.this).uploadFiles(getString(R.string.service_file_url), files, names, json, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result, okhttp3.Call call) {
                // The dialog is dismissed on every upload outcome. On success the commit request
                // then runs without it.
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject((String) result);
                    int resultStatus = jo.optInt("status");
                    if (resultStatus == 0) {
                        // The report is committed only when the upload reply parses and has status
                        // 0. Otherwise nothing is submitted and the user may tap commit again,
                        // which makes a new id.
                        calls[1] = queryData(visitTypes[1], "editRiverQhXhDaily", 1);
                    } else {
                        PromptUtils.instance.displayToastString(RiverDailyReportActivity.this, false, "文件上传失败！");
                    }
                } catch (JSONException e) {
                    PromptUtils.instance.displayToastString(RiverDailyReportActivity.this, false, "文件上传失败！");
                }

            }

            @Override
            public void onReqFailed(int errorCode, String errorMsg) {
                dismissLoadingDialog();
                PromptUtils.instance.displayToastString(RiverDailyReportActivity.this, false, "文件上传失败！");
            }
        });
    }
}
