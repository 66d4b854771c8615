/*
 * Shows a bottom-anchored summary of one patrol record: user, river, start time, duration and
 * length from a PatrolRecordEntity, with an optional row giving the count of questions raised.
 * Every view is filled once during construction, so the entity must be complete when the dialog is
 * built. Afterwards callers can reveal or hide an upload link, which reuses the TextView found
 * during construction. The context must be an Activity running under MainApplication, because the
 * avatar lookup casts it that way.
 */
package com.welvitor.ui.work.patrol.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.fusion.GlobalField;
import com.welvitor.level1.Level1Util;
import com.welvitor.level1.util.DateUtil;
import com.welvitor.ui.work.complaint.PatrolQuestionListActivity;
import com.welvitor.ui.work.patrol.entity.PatrolRecordEntity;

import java.text.DecimalFormat;

/**
 * 巡检结果提示框
 */

public class RecordResultDialog extends Dialog {

    /**
     * Kept for starting the question list and for the avatar lookup, both of which run after the
     * constructor returns.
     */
    private Context context;

    /**
     * Found in initParam, so it is set before any caller can reach the show or hide methods.
     */
    private TextView mUploadText;

    public RecordResultDialog(@NonNull Context context, PatrolRecordEntity entity) {
        // Uses the prompt style and hides the question row.
        this(context, R.style.prompt_style, false, entity);
    }

    public RecordResultDialog(@NonNull Context context, int themeResId, final boolean showQuestion, final PatrolRecordEntity entity) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.dialog_record_result);
        Window window = getWindow();
        // Stretches the window to the device width and pins it to the bottom of the screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Level1Util.getDeviceWidth(context);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        initParam(showQuestion, entity);
    }

    private void initParam(final boolean showQuestion, final PatrolRecordEntity entity) {
        View line = findViewById(R.id.line);
        LinearLayout layout = (LinearLayout) findViewById(R.id.question_layout);
        mUploadText = (TextView) findViewById(R.id.upload_text);
        TextView questionText = (TextView) findViewById(R.id.question_text);

        // The separate line view is hidden together with the question row.
        if (!showQuestion) {
            line.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        } else {
            // The count gets the unit 个 appended, e.g. "3" shows as "3个"; getQuestion must be
            // non-null here or the StringBuilder throws.
            questionText.setText(new StringBuilder(entity.getQuestion()).append("个"));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or zero count makes the tap do nothing, so the list opens only
                    // when there are questions.
                    if (TextUtils.isEmpty(entity.getQuestion()) || entity.getQuestion().equals("0")) {
                        return;
                    }
                    Intent intent = new Intent(context, PatrolQuestionListActivity.class);
                    // The list screen receives the record's id under the extra key "id".
                    intent.putExtra("id", entity.getId());
                    context.startActivity(intent);
                }
            });
        }

        ImageView icon = (ImageView) findViewById(R.id.icon);
        getHeadImage(icon, entity);

        TextView userText = (TextView) findViewById(R.id.user_text);
        TextView riverText = (TextView) findViewById(R.id.river_text);
        TextView dateText = (TextView) findViewById(R.id.date_text);
        TextView timeText = (TextView) findViewById(R.id.time_text);
        TextView lengthText = (TextView) findViewById(R.id.length_text);

        userText.setText(new StringBuilder("用户：").append(entity.getUserName()));
        riverText.setText(entity.getRiverName());
        // Called with the stored pattern and a pattern without seconds, so the shown start time
        // stops at minutes.
        dateText.setText(DateUtil.getInstance().convertDay_Type(entity.getStartTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        timeText.setText(entity.getDuration());

        DecimalFormat decimalFormat = new DecimalFormat("0.000");
        // getLength must be a numeric string or parseDouble throws; the value is divided by 1000
        // and printed with three decimals, e.g. "2345.6" shows as "2.346km".
        double length = Double.parseDouble(entity.getLength());
        lengthText.setText(new StringBuilder(decimalFormat.format(length / 1000)).append("km"));
    }

    /**
     * Shows the upload link and sets its click handler, replacing any earlier one.
     */
    public void showUploadText(View.OnClickListener listener) {
        mUploadText.setVisibility(View.VISIBLE);
        mUploadText.setOnClickListener(listener);
    }

    public void hideUploadText() {
        mUploadText.setVisibility(View.GONE);
    }

    /**
     * 获取头像
     */
    private void getHeadImage(ImageView imageView, PatrolRecordEntity entity) {
        // The cast fails unless context is an Activity whose application is MainApplication.
        GlobalField globalField = ((MainApplication) (((Activity) context).getApplication())).getGlobalField();
        // Only records of the user held in GlobalField load the stored avatar, with the head icon
        // as placeholder and on error; an empty URL leaves the image view as the layout set it,
        // and other users' records get the head icon directly.
        if (globalField.getUserId().equals(entity.getUserId())) {
            if (!TextUtils.isEmpty(globalField.getHeadImageUrl())) {
                Glide.with(context)
                        .load(globalField.getHeadImageUrl())
                        .placeholder(R.drawable.head_icon)
                        .error(R.drawable.head_icon)
                        .into(imageView);
            }
        } else {
            imageView.setImageResource(R.drawable.head_icon);
        }
    }
}
