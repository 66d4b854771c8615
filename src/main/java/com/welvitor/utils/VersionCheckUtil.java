/*
 * Checks whether a newer app version is published on the server and, if so, offers it in a dialog.
 * The constructor sends an asynchronous request right away. The callback parses the JSON reply and
 * compares the local and server versions segment by segment. It then either shows the update
 * dialog or reports back through OnUpdateAppListener. Every result path calls that listener
 * directly, so setOnUpdateAppListener must be called before the reply arrives.
 */
package com.welvitor.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvitor.R;
import com.welvitor.level1.Level1Bean;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.level1.util.RequestManager;
import com.welvitor.level1.util.SDCardUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app版本更新检测
 */
public class VersionCheckUtil {
    private Context context;
    /**
     * These are filled from the server reply in updateResult. showUpdateDialog reads updateFlag to
     * choose the dialog layout, and the confirm click passes strURL on.
     */
    private String updateFlag, strURL;
    private String versionName;
    private String updateInfo;
    private Dialog updateDialog;
    private OnUpdateAppListener onUpdateAppListener;

    /**
     * A reply that is not valid JSON is reported as onError. So is a non-numeric version segment,
     * whose NumberFormatException escapes toGetCheckNameTag. The same goes for a missing versionId
     * field, where getString throws.
     */
    private RequestManager.ReqCallBack reqCallBack = new RequestManager.ReqCallBack() {

        @Override
        public void onReqSuccess(Object result, Call call) {

            try {
                JSONObject json = new JSONObject((String)result);
                updateResult(json);
            } catch (JSONException | NumberFormatException e) {
                onUpdateAppListener.onError();
            }

        }

        @Override
        public void onReqFailed(int errorNo, String errorMsg) {

            onUpdateAppListener.onError();
        }
    };

    public VersionCheckUtil(Context context) {
        this.context = context;
        // The local version is read once here and kept for the later comparison.
        versionName = Utils.getVersionName(context);

        JSONObject params = new JSONObject();
        String url = context.getString(R.string.servicePath)
                + context.getString(R.string.serviceUrl) + "versionInfo";

        RequestManager.getInstance(context).requestAsyn(url, 0, params, reqCallBack);

    }

    private void updateResult(JSONObject response) throws JSONException {
        String flag = response.optString("status");
        // A status of "1" is handled as a server-side failure. Any other value, or no status at
        // all since optString then returns an empty string, goes on to the version comparison.
        if (flag.equals("1")) {
            onUpdateAppListener.onError();
        } else {
            String version = response.getString("versionId");
            updateInfo = response.optString("updateMsg");
            // When the reply has no updateFlag, it defaults to "2", which gives the two-button
            // dialog with a decline choice.
            updateFlag = response.optString("updateFlag", "2");
            strURL = response.optString("apkUrl");

            if (getCheckTag(versionName, version)) {
                showUpdateDialog();
                // The dialog must be built first, because show() uses the updateDialog field that
                // showUpdateDialog assigns.
                updateDialog.show();
            } else {
                onUpdateAppListener.onNoUpdate();
            }
        }
    }

    private boolean getCheckTag(String localVersion, String serverVersion)
            throws JSONException {
        boolean flag = toGetCheckNameTag(localVersion, serverVersion);
        return flag;
    }

    /**
     * 判断服务端版本是否比本地版本新；段数不同时视为无更新。
     */
    private boolean toGetCheckNameTag(String localVersion, String serverVersion) {
        // Versions with different segment counts are never compared. For example, "1.2" against
        // "1.2.0" counts as no update.
        if (localVersion.split("\\.").length != serverVersion.split("\\.").length) {
            return false;
        } else {

            // Segments are compared as integers from left to right, and the first one that differs
            // decides. For "1.2.9" against "1.10.0", segment 0 is equal and 2 < 10, so the result
            // is true. A plain text comparison would get this wrong.
            for (int i = 0; i < localVersion.split("\\.").length; i++) {
                int localInt = Integer.parseInt(localVersion.split("\\.")[i]);
                int serverInt = Integer.parseInt(serverVersion.split("\\.")[i]);

                if (localInt > serverInt) {
                    return false;
                } else if (localInt < serverInt) {
                    return true;
                }
            }
        }

        // Identical versions fall through the loop and count as no update.
        return false;

    }

    private void showUpdateDialog() {
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDCard状态
                if (SDCardUtil.getInstance().getSDCardState()) {
                    // Files left in the update folder are cleared before the listener is given the
                    // download URL.
                    DataCleanUtil.cleanCustomCache(Level1Bean.SD_ROOTPATH
                            + "Smart_River_Chief_System/Update/");
                    if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();

                    onUpdateAppListener.onConfirm(strURL);
                } else {
                    PromptUtils.instance.displayToastId(context, true, R.string.error_SD_not_found);
                    if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
                    // Without external storage the update cannot go ahead, so the caller is told
                    // there is no update rather than given an error.
                    onUpdateAppListener.onNoUpdate();
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
                onUpdateAppListener.onCancel();
            }
        };

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) updateDialog.dismiss();
                onUpdateAppListener.onCancel();
            }
        };

        String message = context.getResources().getString(R.string.upgrade_prompt) + "\n"
                + updateInfo;
        // A flag of "1" shows only the confirm button, so the user cannot decline the update.
        if (updateFlag.equals("1")) {
            updateDialog = PromptUtils.instance.initOneButtonDialog(context,
                    R.string.prompt,
                    message,
                    R.string.upgrade_true,
                    confirmListener,
                    dismissListener);

        } else {
            updateDialog = PromptUtils.instance.initTwoButtonDialog(context,
                    R.string.prompt,
                    message,
                    R.string.upgrade_true,
                    R.string.upgrade_false,
                    confirmListener,
                    cancelListener,
                    dismissListener);
        }

        Window dialogWindow = updateDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The multiplication happens before the integer division. A 1080-pixel-wide screen gives a
        // dialog 972 pixels wide.
        lp.width = Utils.getDeviceWidth(context) * 9 / 10;
        dialogWindow.setAttributes(lp);
        // The back key and touches outside the dialog do not close it, so the user must answer
        // through one of the dialog's buttons.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);

    }

    /**
     * @name setOnUpdateAppListener
     * @brief 设置app更新回调
     * @param listener
     * @return void
     */
    public void setOnUpdateAppListener(OnUpdateAppListener listener) {
        this.onUpdateAppListener = listener;
    }

    public interface OnUpdateAppListener {
        public void onConfirm(String strUrl);

        public void onCancel();

        public void onError();

        public void onNoUpdate();
    }

}
