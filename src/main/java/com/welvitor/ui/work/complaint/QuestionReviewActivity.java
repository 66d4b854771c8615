/*
 * Lets a reviewer settle a handled complaint. The handler, date and content passed in are shown,
 * and the reviewer adds an opinion and optional photos, then records either a return or a
 * completion. The two images act as a toggle for isFinish, which starts true; addParamObject reads
 * that flag when the request is built to choose the status pair. The commit button checks the
 * opinion and makes a new deal id; with photos it uploads them first under that id and sends
 * handComplaintInfo only after the upload reports status 0. initAllLayout clears the temp image
 * folder and closes with RESULT_OK on success.
 */
package com.welvitor.ui.work.complaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
 * 投诉处理--评审
 */

public class QuestionReviewActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_HANDLER_SELECTED = 1004;//选择处理人请求码

    private TextView mHandlerText,
            mDateText,
            mDescText;
    private ImageView mBackImage,
            mFinishImage;
    private EditText mEditText;
    private Button mCommitButton;
    private GridView mGridView;

    /**
     * Starts true, so a submit without touching either image records a completion.
     */
    private boolean isFinish = true;//状态
    private ImageAdapter mImageAdapter;
    private PictureSelectDialog mPictureSelectDialog;

    /**
     * Filled from the launch bundle or on submit, then copied into the request by addParamObject.
     */
    private String complaintEventId,//投诉id
            appointUserId,//分配人id
            result,//处理意见或办理结果
            appointUserName,//分配人name
            date,
            dealEventId,//处理id
            content,
            status,
            complaintStatus;//投诉状态

    private List<ImageEntity> mImageEntities = new ArrayList<>();

    @Override
    protected void getBundles(Bundle bundle) {
        complaintEventId = bundle.getString("complaintEventId");
        // Here appointUserId comes from the caller rather than the logged-in user, and it is sent
        // in the request as received.
        appointUserId = bundle.getString("appointUserId");
        appointUserName = bundle.getString("appointUserName");
        date = bundle.getString("date");
        content = bundle.getString("content");
        userId = gf.getUserId();
    }

    @Override
    protected void initView(FrameLayout f) {
        mTitleTv.setText("评审");
        View.inflate(this, R.layout.activity_question_review, f);
        initParam();
    }

    private void initParam() {
        mHandlerText = (TextView) findViewById(R.id.handler_text);
        mDateText = (TextView) findViewById(R.id.date_text);
        mDescText = (TextView) findViewById(R.id.desc_text);

        mBackImage = (ImageView) findViewById(R.id.back_image);
        mBackImage.setOnClickListener(this);
        mFinishImage = (ImageView) findViewById(R.id.finish_image);
        mFinishImage.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.edit);

        mGridView = (GridView) findViewById(R.id.grid_view);
        mImageAdapter = new ImageAdapter(this, mImageEntities);
        mGridView.setAdapter(mImageAdapter);

        mImageAdapter.setOnImageDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                mImageEntities.remove(position);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdd() {
                // Passes how many more images fit under three: with two attached the dialog gets
                // 1.
                mPictureSelectDialog = new PictureSelectDialog(QuestionReviewActivity.this, 3 - mImageEntities.size());
                mPictureSelectDialog.show();
            }
        });

        mCommitButton = (Button) findViewById(R.id.commit_button);
        mCommitButton.setOnClickListener(this);

        // Adds a fixed label in front of the handler name passed in; date and content are shown as
        // received.
        mHandlerText.setText("处理人：" + appointUserName);
        mDateText.setText(date);
        mDescText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // The return and finish images work as a pair. Each click sets the flag and swaps both
        // icons, so only the chosen one shows its selected drawable.
        if (v.equals(mBackImage)) {
            isFinish = false;
            mBackImage.setImageResource(R.drawable.patrol_manage_back_select);
            mFinishImage.setImageResource(R.drawable.patrol_manage_finish);
        } else if (v.equals(mFinishImage)) {
            isFinish = true;
            mBackImage.setImageResource(R.drawable.patrol_manage_back);
            mFinishImage.setImageResource(R.drawable.patrol_manage_finish_select);
        } else if (v.equals(mCommitButton)) {
            // Same check as in handling: an empty or blank opinion stops before an id is made or
            // the loading dialog is shown.
            result = mEditText.getText().toString().trim();
            if (TextUtils.isEmpty(result)) {
                PromptUtils.instance.displayToastString(this, false, "处理意见不能为空！");
                return;
            }
            // A new deal id on each attempt ties the uploaded files to this review record.
            dealEventId = Utils.getOrderIdByUUId();
            showLoadingDialog("信息提交中...", 0);
            if (mImageEntities.size() != 0) {
                upLoad();
            }else {
                queryData("", "handComplaintInfo", 1, false, null);
            }
        }
    }

    // 添加请求参数
    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        // Status is chosen here from isFinish, not on submit, so the toggle state at request time
        // decides it: finish gives status "6" with complaint status "4", and return gives "5" with
        // "2". The same opinion text is sent twice, as reviewOpinion and as result.
        json.put("complaintEventId", complaintEventId);
        json.put("dealEventId", dealEventId);
        json.put("userId", userId);
        json.put("appointUserId", appointUserId);
        json.put("reviewOpinion", result);
        json.put("result", result);
        if (isFinish) {
            status = "6";//评审办结
            complaintStatus = "4";//评审办结
        }else {
            status = "5";//评审退回
            complaintStatus = "2";//投诉状态
        }
        json.put("status", status);//处理状态:"5"--评审退回 "6"--评审办结
        json.put("complaintStatus", complaintStatus);//投诉状态
    }

    @Override
    protected void initAllLayout(JSONObject data, Call call) throws Exception {
        // Success only when the reply's status is the string "0"; anything else shows the failure
        // toast.
        if (data.optString("status").equals("0")) {
            PromptUtils.instance.displayToastString(this, false, "操作成功！");
            // Temp images are removed only after success, so they survive a failed attempt.
            DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH
                    + "Smart_River_Chief_System/Temp/");
            // -1 equals Activity.RESULT_OK, reported to the launching screen before back() closes
            // this one.
            setResult(-1,new Intent(this, ComplaintListActivity.class));
            back();
        }else {
            PromptUtils.instance.displayToastString(this, false, "操作失败！");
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
                data.getStringExtra("id");
                String name = data.getStringExtra("name");
                mHandlerText.setText(name);
            } else if (requestCode == 1066) {
                if (data == null) {
                    return;
                }
                // Each selected URI becomes a file path. Entries with no path, or whose bitmap
                // fails to load, are skipped without a message.
                List<Uri> mSelected = Matisse.obtainResult(data);
                for (int i = 0; i < mSelected.size(); i++) {
                    String path = PictureHelper.getPath(this, mSelected.get(i));
                    if (!TextUtils.isEmpty(path)) {
                        String mPathDir = Level1Bean.SD_ROOTPATH + "Smart_River_Chief_System/Temp/";
                        // Copies are named by the current time in the temp folder that
                        // initAllLayout clears after success.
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
                // Returns when no dialog was created in this activity, because the dialog's
                // capture target is the only place the photo file is known.
                if (mPictureSelectDialog == null) {
                    return;
                }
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
     * Uploads all attached images together, naming the parts by list order (file1, file2, ...),
     * under the dealEventId set on submit. Each callback dismisses the loading dialog. The
     * complaint request goes out only when the reply parses and has status 0; otherwise a toast is
     * shown and nothing more is sent.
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
                                // The review record is sent only after the files are stored under
                                // the same deal id.
                                queryData("", "handComplaintInfo", 1);
                            } else {
                                PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false, "文件上传失败！");
                                //上传文件失败
                            }
                        } catch (JSONException e) {
                            PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false, "文件上传失败！");
                        }
                    }

                    @Override
                    public void onReqFailed(int status, String errorMsg) {
                        // A failed upload request ends the attempt; the opinion and images stay on
                        // screen for another try.
                        dismissLoadingDialog();
                        PromptUtils.instance.displayToastString(QuestionReviewActivity.this, false, "文件上传失败！");
                    }
                });
    }
}
