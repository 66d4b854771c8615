/*
 * Collects free-text feedback and submits it through queryData to "users/opinion". The trimmed
 * text is stored in a field on tap, then read by addParamObject together with userId. The JSON
 * reply decides between a success toast that closes the screen and a failure toast that keeps it
 * open.
 */
package com.welvitor.ui.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.level1.util.PromptUtils;
import com.welvitor.ui.base.BaseActivity;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {
	private EditText mContentEdit;
	private Button mCommitBtn;
	/**
	 * The trimmed text of the last submit, set just before queryData so that addParamObject reads
	 * the current value.
	 */
	private String content;

	@Override
	protected void initView(FrameLayout bodyLayout) {
		mTitleTv.setText("意见反馈");
		View.inflate(this, R.layout.activity_suggest, bodyLayout);
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);

		mCommitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = mContentEdit.getText().toString().trim();
				// Whitespace-only input trims to empty and is rejected here, without any request.
				if (TextUtils.isEmpty(content)) {
					PromptUtils.instance.displayToastString(
							SuggestActivity.this, false, "内容不能为空！");
					return;
				} else {
					queryData("", "users/opinion", 1);
				}
			}
		});
	}

	@Override
	protected void getBundles(Bundle extras) {

	}

	@Override
	protected void addParamObject(JSONObject params) throws JSONException {
		params.put("opinion", content);
		params.put("userId", userId);

	}

	@Override
	protected void initAllLayout(JSONObject jsonObject, Call call)
			throws Exception {
		// Only the string "0" counts as success. A missing status gives "" from optString and
		// falls to the failure branch, which leaves the text in place for another try.
		if (jsonObject.optString("status").equals("0")) {
			PromptUtils.instance.displayToastString(SuggestActivity.this,
					false, "提交反馈成功！");
			back();
		} else {
			PromptUtils.instance.displayToastString(SuggestActivity.this,
					false, "提交失败，请重试！");
		}

	}

}
