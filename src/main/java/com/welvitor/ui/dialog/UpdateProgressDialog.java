/*
 * A dialog that shows a progress bar with a percentage label. Callers push each new value through
 * setProgress, which updates both views together.
 */
package com.welvitor.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.utils.Utils;

public class UpdateProgressDialog extends Dialog {
    /** 进度条 **/
    private ProgressBar progressBar;
    /** 提示文本框 **/
    private TextView mTipText;

    public UpdateProgressDialog(Context context) {
        this(context, R.style.no_bg_dialog_style);
    }

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_update_progress);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Integer math multiplies before dividing, so a 1080 px wide device gives 864 px, and 1081
        // px also gives 864.
        params.width = Utils.getDeviceWidth(context) * 4 / 5;
        window.setAttributes(params);
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progress_bar);
        mTipText = findViewById(R.id.tip_text);
    }

    /**
     * 进度回调
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The label shows the same integer with a percent sign, so 45 becomes "45%".
        mTipText.setText(progress+"%");
    }
}
