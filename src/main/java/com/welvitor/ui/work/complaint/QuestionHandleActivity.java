/*
 * Lets the current user handle a complaint. The user writes an opinion, may attach photos and pick
 * a handler, then either submits a handling step or, after a confirm dialog, closes the complaint.
 * Both buttons go through commitData, which checks the text, makes a new deal id and sets the
 * status pair. With photos attached it first uploads them under that deal id and sends the
 * handComplaintInfo request only once the upload reports status 0. addParamObject builds the
 * request from the fields commitData set, and initAllLayout reads the reply, clearing the temp
 * image folder and closing with RESULT_OK on success.
 */
package com.welvitor.ui.work.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;
import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.BitmapOperateUtil;
import com.welvitor.level1.util.BitmapUtils;
import com.welvitor.level1.util.PictureHelper;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.dialog.PictureSelectDialog;
import com.welvitor.ui.work.adapter.ImageAdapter;
import com.welvitor.ui.work.complaint.entity.ImageEntity;
import com.welvitor.utils.DataCleanUtil;
import com.welvitor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉处理界面
 */

public class QuestionHandleActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the handler list; onActivityResult matches it to read back the chosen id
     * and name.
     */
    private static final int REQUEST_HANDLER_SELECTED = 1004;//选择处理人请求码

    private LinearLayout mHandlerLayout;//选择处理人布局
    private TextView mHandlerText,//处理人
            mCommitText,//提交
            mFinishText;//办结
    private EditText mEditText;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;

    /**
     * Fields shared between commitData, which fills them on each submit attempt, and
     * addParamObject, which copies them into the request, so they must be set before the request
     * is sent.
     */
    private String complaintEventId,//投诉id
            appointUserId,//分配人id
            result,//处理意见或办理结果
            status,
            complaintStatus,//投诉状态
            dealEventId;//处理id
    /**
     * Images attached to this handling. The adapter holds this same list, so each add or remove
     * here is followed by notifyDataSetChanged.
     */
    private List<ImageEntity> mImageEntities = new ArrayList<>();

    //来源类型，为2时隐藏处理人选择
    private int sourceType;

    private PictureSelectDialog mPictureSelectDialog;

    @Override
    protected void getBundles(Bundle bundle) {
        complaintEventId = bundle.getString("complaintEventId");
        // Defaults to 1 when the extra is missing, which keeps the handler picker visible; only 2
        // hides it.
        sourceType = bundle.getInt("sourceType", 1);
        // Both the submitting user and the appointed handler start as the logged-in user, so a
        // submit without picking a handler (or with the picker hidden) sends the user as
        // appointUserId.
        userId = appointUserId = gf.getUserId();
    }

    @Override
    protected void initView(FrameLayout f) {
        mTitleTv.setText("处理");
        View.inflate(this, R.layout.activity_question_handle, f);
        initParam();
    }

    private void initParam() {
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mHandlerText.setOnClickListener(this);
        mHandlerLayout = (LinearLayout) findViewById(R.id.handler_layout);
        mEditText = (EditText) findViewById(R.id.edit);
        if (sourceType == 2) {
            mHandlerLayout.setVisibility(View.GONE);
        }

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);

        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removes by adapter position, which works because the adapter shows this list in
                // its own order.
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Passes how many more images fit under three: with one image attached the dialog
                // gets 2, with three it gets 0.
                mPictureSelectDialog = new PictureSelectDialog(QuestionHandleActivity.this, 3 - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });

        mCommitText = (TextView) findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(this);
        mFinishText = (TextView) findViewById(R.id.finish_text);
        mFinishText.setOnClickListener(this);

        // Shows the logged-in user's name to match the default appointUserId set in getBundles.
        mHandlerText.setText(gf.getUserName());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mHandlerText)) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "handle");
            // Opens the handler list with type "handle"; the choice comes back through
            // onActivityResult under REQUEST_HANDLER_SELECTED.
            forwardForResult(this, bundle, HandlerSelectedActivity.class, REQUEST_HANDLER_SELECTED, false, ANIM_TYPE.LEFT);
        } else if (v.equals(mCommitText)) {
            commitData(false);
        } else if (v.equals(mFinishText)) {
            // Finishing needs confirmation: the dialog's confirm button calls commitData(true),
            // while the commit button submits at once.
            getFinishTipDialog().show();
        }
    }

    /**
     * An empty or blank opinion shows a toast and returns before any id, dialog or status is
     * touched. Every attempt makes a fresh dealEventId, so a retry after a failure uses a new id.
     * isFinish false gives status "2" with complaint status "2", and true gives "4" with "3".
     */
    private void commitData(boolean isFinish){
        result = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(result)) {
            PromptUtils.instance.displayToastString(this, false, "处理意见不能为空！");
            return;
        }
        dealEventId = Utils.getOrderIdByUUId();
        showLoadingDialog("信息提交中...", 0);
        if (!isFinish) {
            status = "2";
            complaintStatus = "2";
        } else {
            status = "4";
            complaintStatus = "3";
        }
        // With attachments the complaint request waits for the upload callback; without them it is
        // sent straight away.
        if (mImageEntities.size() != 0) {
            upLoad();
        }else {
            queryData("", "handComplaintInfo", 1, false, null);
        }
    }

    // 添加请求参数
    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        // Values come from the fields commitData set; result is the trimmed opinion text.
        json.put("complaintEventId", complaintEventId);
        json.put("dealEventId", dealEventId);
        json.put("userId", userId);
        json.put("appointUserId", appointUserId);
        json.put("result", result);
        json.put("status", status);//处理状态:"2"--处理 "4"--办结
        json.put("complaintStatus", complaintStatus);//投诉状态
    }

    @Override
    protected void initAllLayout(JSONObject data, Call call) throws Exception {
        // Success is the string "0" in the reply's status; any other value, or a missing field,
        // takes the failure toast.
        if (data.optString("status").equals("0")) {
            PromptUtils.instance.displayToastString(this, false, "投诉处理成功！");
            // The temp folder is cleared only on success, so a failed submit keeps the re-encoded
            // images for another attempt.
            DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH
                    + "Smart_River_Chief_System/Temp/");
            // -1 equals Activity.RESULT_OK, reported to the launching screen before back() closes
            // this one.
            setResult(-1,new Intent(this, ComplaintListActivity.class));
            back();
        }else {
            PromptUtils.instance.displayToastString(this, false, "投诉处理失败！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_HANDLER_SELECTED) {
                if (data == null) {
                    return;
                }
                // Replaces the default appointUserId with the chosen handler; the name only
                // updates the label.
                appointUserId = data.getStringExtra("id");
                String name = data.getStringExtra("name");
                mHandlerText.setText(name);
            } else if (requestCode == 1066) {
                if (data == null) {
                    return;
                }
                // Each selected URI is turned into a file path. Entries with no path, or whose
                // bitmap fails to load, are skipped without a message.
                List<Uri> mSelected = Matisse.obtainResult(data);
                for (int i = 0; i < mSelected.size(); i++) {
                    String path = PictureHelper.getPath(this, mSelected.get(i));
                    if (!TextUtils.isEmpty(path)) {
                        String mPathDir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                        // The copy gets a time-based name in the temp folder, which initAllLayout
                        // clears after a successful submit.
                        String localPath = mPathDir + String.valueOf(System.currentTimeMillis()) + ".png";
                        File file = new File(localPath);
                        Bitmap mmap = BitmapUtils.getImage(path, 2000, 1000);
                        if (mmap != null) {
                            BitmapOperateUtil.saveBitmapFile(mmap, file, 250);
                            createImageEntity(localPath);
                        }
                    }
                }
            } else if (requestCode == 1068) {
                String mPathDir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                String localPath = mPathDir + String.valueOf(System.currentTimeMillis()) + ".png";
                File file = new File(localPath);
                // Reads the file the dialog set as its capture target, so it relies on the dialog
                // created by the last onAdd.
                Bitmap mmap = BitmapUtils.getImage(mPictureSelectDialog.getOutputFileUri().getPath(), 2000, 1000);
                if (mmap != null) {
                    BitmapOperateUtil.saveBitmapFile(mmap, file, 250);
                    createImageEntity(localPath);
                }
            }
        }
    }

    private void createImageEntity(String localPath) {
        // The current time in milliseconds serves as the image id.
        String header_id = String.valueOf(Calendar.getInstance().getTimeInMillis());
        ImageEntity imageEntity = new ImageEntity();
        imageEntity.setEditMode(true);
        imageEntity.setImgId(header_id);
        imageEntity.setFromRemote(false);
        imageEntity.setLocalPath(localPath);
        imageEntity.setHasUploaded(false);
        mImageEntities.add(imageEntity);

        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Sends every attached image in one upload, naming the parts by list order, e.g. three images
     * give file1, file2 and file3. The eventId is the dealEventId from commitData, which links the
     * files to the handling record sent afterwards. Each callback dismisses the loading dialog. A
     * bad status, an unparsable reply or a failed request only shows a toast, and the complaint
     * request is not sent.
     */
    private void upLoad() {
        List<File> files = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        for (int i = 0; i < mImageEntities.size(); i++) {
            String filePath = mImageEntities.get(i).getLocalPath();
            files.add(new File(filePath));
            fileNames.add("file" + (i + 1));
        }

        JSONObject params = new JSONObject();
        try {
            params.put("eventId", dealEventId);
            params.put("cover", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager.getInstance(this).uploadFiles(getString(R.string.service_file_url),
                files, fileNames, params,
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result, Call call) {
                        dismissLoadingDialog();
                        try {
                            JSONObject json = new JSONObject((String) result);
                            int status = json.optInt("status");
                            if (status == 0) {
                                queryData("", "handComplaintInfo", 1);
                            } else {
                                PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false, "文件上传失败！");
                                //上传文件失败
                            }
                        } catch (JSONException e) {
                            PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false, "文件上传失败！");
                        }
                    }

                    @Override
                    public void onReqFailed(int status, String errorMsg) {
                        dismissLoadingDialog();
                        PromptUtils.instance.displayToastString(QuestionHandleActivity.this, false, "文件上传失败！");
                    }
                });
    }

    private Dialog getFinishTipDialog() {
        // A new dialog is built on each call. Touches outside and the back key are disabled, so
        // only its two buttons close it.
        final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_question_handle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is four fifths of the screen, e.g. a 1080 px wide screen gives 864.
        lp.width = Utils.getDeviceWidth(this)*4/5;
        window.setAttributes(lp);

        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirmText = (TextView) dialog.findViewById(R.id.confirm_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Dismisses first, then submits as a finish.
                commitData(true);
            }
        });

        return dialog;
    }
}
