/*
 * Lets the user pick one person from a list that can be filtered by name, and returns the choice
 * to the calling screen. The type extra chooses the mode. With manage, the list comes from the
 * names and ids arrays in the extras, no query is made, and a tap returns the userId at once. With
 * any other type, the list is loaded through queryData for users/portalUserInfo with the user's
 * orgId, and a tap opens a confirmation dialog whose confirm button returns the id and name.
 */
package com.welvitor.ui.complaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.MainApplication;
import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.complaint.adapter.HandlerSelectedAdapter;
import com.welvitor.ui.complaint.entity.HandlerEntity;
import com.welvitor.ui.patrol.PatrolManageActivity;
import com.welvitor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandlerSelectedActivity extends BaseActivity {
    private EditText mEdit;
    private ListView mListView;
    private HandlerSelectedAdapter mAdapter;

    /**
     * The adapter is built on showArray, so it is cleared and refilled in place. allArray keeps
     * the unfiltered list.
     */
    private List<HandlerEntity> showArray = new ArrayList<>();
    private List<HandlerEntity> allArray = new ArrayList<>();

    /**
     * Mode read from the extras. manage changes both the loading and the tap behaviour, while
     * commit and handle only choose the class set on the returned intent.
     */
    private String type;

    @Override
    protected void getBundles(Bundle extras) {
        type = extras.getString("type");
        // names and ids are read as parallel arrays: entry i of each forms one person. The same
        // entity goes into both lists, so filtering only changes which objects showArray holds.
        if (!TextUtils.isEmpty(type) && type.equals("manage")) {
            String[] names = extras.getStringArray("names");
            String[] ids = extras.getStringArray("ids");
            for (int i = 0; i < names.length; i++) {
                HandlerEntity entity = new HandlerEntity();
                entity.setUserName(names[i]);
                entity.setUserId(ids[i]);
                showArray.add(entity);
                allArray.add(entity);
            }
        }
    }

    @Override
    protected void initView(FrameLayout container) {
        mTitleTv.setText("选择人员");

        View rootView = View.inflate(this, R.layout.activity_handler_selected, null);
        container.addView(rootView);

        mEdit = (EditText) findViewById(R.id.edit);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every name contains an empty string, so clearing the field restores the whole
                // list.
                String s = mEdit.getText().toString().trim();
                showArray.clear();
                for (int j = 0; j < allArray.size(); j++) {
                    if (allArray.get(j).getUserName().contains(s)) {
                        showArray.add(allArray.get(j));
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new HandlerSelectedAdapter(this, showArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any type other than manage, including a missing one, asks for confirmation
                // before returning.
                if (TextUtils.isEmpty(type) || !type.equals("manage")) {
                    getConfirmTipDialog(showArray.get(position)).show();
                } else {
                    // In manage mode the tap returns straight away with RESULT_OK and the chosen
                    // userId, with no dialog and no name.
                    Intent intent = new Intent(HandlerSelectedActivity.this, PatrolManageActivity.class);
                    intent.putExtra("userId", showArray.get(position).getUserId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        // In manage mode the list already came from the extras, so no query is made.
        if (TextUtils.isEmpty(type) || !type.equals("manage")) {
            queryData("", "users/portalUserInfo", 1);
        }
    }

    @Override
    protected void addParamObject(JSONObject json) throws JSONException {
        json.put("userName", "");
        json.put("tel", "");
        // Only orgId carries a value here; userName and tel are sent empty.
        json.put("orgId", ((MainApplication) getApplication()).getGlobalField().getOrgId());
    }

    @Override
    protected void initAllLayout(JSONObject json, Call call) throws Exception {
        JSONArray dataJsonArray = json.optJSONArray("datas");
        // Both lists are reset before filling, so a later response replaces the list. Any search
        // text already typed is not reapplied until the field changes again.
        allArray.clear();
        showArray.clear();
        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject object = dataJsonArray.optJSONObject(i);

            HandlerEntity entity = new HandlerEntity();
            entity.setUserId(object.optString("userId"));
            entity.setUserName(object.optString("userName"));
            entity.setOrgName(object.optString("orgName"));

            allArray.add(entity);
            showArray.add(entity);
        }

        mAdapter.notifyDataSetChanged();
    }

    private Dialog getConfirmTipDialog(final HandlerEntity entity) {
        final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_confirm_tip);
        // Neither an outside touch nor back closes the dialog, so only cancel or confirm dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is four fifths of the device width; for example, 1080 px gives 864 px.
        lp.width = Utils.getDeviceWidth(this) * 4 / 5;
        window.setAttributes(lp);

        TextView nameText = (TextView) dialog.findViewById(R.id.name_text);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirmText = (TextView) dialog.findViewById(R.id.confirm_text);

        nameText.setText(entity.getUserName());

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Class<?> targetClass = null;

                // commit and handle each set a target class on the result intent, and any other
                // type gets a plain Intent. In every case the id and name extras carry the pick.
                if (!TextUtils.isEmpty(type) && type.equals("commit")) {
                    targetClass = PatrolQuestionActivity.class;
                } else if (!TextUtils.isEmpty(type) && type.equals("handle")) {
                    targetClass = QuestionHandleActivity.class;
                }

                Intent intent = targetClass != null
                        ? new Intent(HandlerSelectedActivity.this, targetClass) : new Intent();
                intent.putExtra("id", entity.getUserId());
                intent.putExtra("name", entity.getUserName());

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        return dialog;
    }
}
