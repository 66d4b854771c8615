/*
 * Lets the user pick one person from a searchable list and passes the choice back to the calling
 * screen through setResult. In "manage" mode the candidates come from parallel name and id arrays
 * in the launch bundle, and a tap returns the id at once. In any other mode the list is loaded
 * from the "users/portalUserInfo" query for the current organisation, and a tap first opens a
 * confirmation dialog. allArray keeps every candidate, while showArray is the adapter's own list,
 * so filtering and reloading refill showArray in place and then notify the adapter.
 */
package com.welvitor.ui.work.patrol;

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

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.complaint.QuestionAddActivity;
import com.welvitor.ui.work.complaint.QuestionHandleActivity;
import com.welvitor.ui.work.patrol.adapter.PatrolPeopleSelectedAdapter;
import com.welvitor.ui.work.patrol.entity.HandlerEntity;
import com.welvitor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡河人员选择页面
 */
public class PatrolPeopleSelectedActivity extends BaseActivity {

    private EditText mEdit;
    private ListView mListView;

    private PatrolPeopleSelectedAdapter mAdapter;
    /**
     * This is the same list instance the adapter was built with, so it is cleared and refilled
     * rather than reassigned; a new list would not be seen by the adapter.
     */
    private List<HandlerEntity> showArray = new ArrayList<>();
    /**
     * Holds the full, unfiltered candidate set that each search is matched against.
     */
    private List<HandlerEntity> allArray = new ArrayList<>();

    /**
     * Launch mode read from the bundle. "manage" returns a bare user id, while "commit" or
     * "handle" go through the confirmation dialog and pick the result's target class.
     */
    private String type;

    @Override
    protected void getBundles(Bundle bundle) {
        type = bundle.getString("type");
        // Names and ids are paired by index, so ids needs at least as many entries as names:
        // names[0] goes with ids[0], and so on. Each entity is added to both lists.
        if (!TextUtils.isEmpty(type) && type.equals("manage")) {
            String[] names = bundle.getStringArray("names");
            String[] ids = bundle.getStringArray("ids");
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
    protected void initView(FrameLayout body_layout) {
        mTitleTv.setText("选择人员");
        View.inflate(this, R.layout.activity_patrol_people_selected, body_layout);

        mEdit = (EditText) findViewById(R.id.edit);
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The match is a case-sensitive substring test. An empty box matches every name
                // because contains("") is true, which restores the full list.
                String search = mEdit.getText().toString().trim();
                showArray.clear();
                for (int i = 0; i < allArray.size(); i++) {
                    if (allArray.get(i).getUserName().contains(search)) {
                        showArray.add(allArray.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new PatrolPeopleSelectedAdapter(this, showArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showArray, the filtered list the adapter shows, not allArray.
                if (!TextUtils.isEmpty(type) && type.equals("manage")) {
                    Intent intent = new Intent(PatrolPeopleSelectedActivity.this, PatrolManageActivity.class);
                    intent.putExtra("userId", showArray.get(position).getUserId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    HandlerEntity entity = showArray.get(position);
                    getConfirmTipDialog(entity).show();
                }
            }
        });

        // Only non-manage modes fetch from the server; manage mode already filled both lists in
        // getBundles.
        if (TextUtils.isEmpty(type) || !type.equals("manage")) {
            queryData("", "users/portalUserInfo", 1);
        }

    }

    /**
     * Fills the user query's parameters with blank name and phone filters plus the organisation id
     * from gf, so every user of that organisation is requested.
     */
    @Override
    protected void addParamObject(JSONObject paramObject) throws JSONException {
        paramObject.put("userName", "");
        paramObject.put("tel", "");
        paramObject.put("orgId", gf.getOrgId());
    }

    @Override
    protected void initAllLayout(JSONObject object, Call call) throws Exception {
        JSONArray datas = object.optJSONArray("datas");
        // Both lists are replaced, so after a reload the full list is shown even while search text
        // is still in the box, until that text is edited again.
        allArray.clear();
        showArray.clear();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject item = datas.optJSONObject(i);
            HandlerEntity entity = new HandlerEntity();
            entity.setUserId(item.optString("userId"));
            entity.setUserName(item.optString("userName"));
            entity.setOrgName(item.optString("orgName"));
            allArray.add(entity);
            showArray.add(entity);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the confirmation dialog naming the chosen user but does not show it. Back presses and
     * outside taps are ignored, so only its two buttons close it.
     */
    private Dialog getConfirmTipDialog(final HandlerEntity entity) {
        final Dialog dialog = new Dialog(this, R.style.no_bg_dialog_style);
        dialog.setContentView(R.layout.dialog_confirm_tip);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();//获取对话框当前的参数值
        // The dialog is four fifths of the screen width; for example, a 1080 px wide screen gives
        // 864 px.
        p.width = Utils.getDeviceWidth(this) * 4 / 5;
        dialogWindow.setAttributes(p);

        TextView name = (TextView) dialog.findViewById(R.id.name_text);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_text);
        name.setText(entity.getUserName());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The target class is only carried in the result intent; the caller gets the id
                // and name extras back through setResult. "commit" selects QuestionAddActivity and
                // "handle" selects QuestionHandleActivity.
                Class cla = null;
                if (type.equals("commit")) {
                    cla = QuestionAddActivity.class;
                } else if (type.equals("handle")) {
                    cla = QuestionHandleActivity.class;
                }
                Intent intent = new Intent(PatrolPeopleSelectedActivity.this, cla);
                intent.putExtra("id", entity.getUserId());
                intent.putExtra("name", entity.getUserName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return dialog;
    }
}
