/*
 * Lets the user pick an organisation from a list fetched for the current user's orgId and narrowed
 * by the text typed into an edit field. allArray keeps every organisation from the reply, while
 * showArray is the filtered list the adapter displays. A tapped row sends its orgId back to the
 * caller through setResult with RESULT_OK, and the screen closes.
 */
package com.welvitor.ui.work.patrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.work.patrol.adapter.OrgSelectedAdapter;
import com.welvitor.ui.work.patrol.entity.OrgEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgSelectedActivity extends BaseActivity
{
    
    private EditText mEdit;
    private ListView mListView;
    private OrgSelectedAdapter mAdapter;
    /**
     * The adapter holds this exact list, so it must be changed with clear/add and never
     * reassigned, or the view would stop following it.
     */
    private List<OrgEntity> showArray = new ArrayList<OrgEntity>();
    private List<OrgEntity> allArray = new ArrayList<OrgEntity>();
    
    @Override
    protected void initView(FrameLayout container)
    {
        mTitleTv.setText("选择组织");
        View.inflate(this, R.layout.activity_org_selected, container);
        mEdit = (EditText) findViewById(R.id.edit);
        mEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // filter the list by organisation name
                String key = mEdit.getText().toString().trim();
                showArray.clear();
                for (int i = 0;i < allArray.size();i++) {
                    if (allArray.get(i).getOrgName().contains(key)) {
                        showArray.add(allArray.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new OrgSelectedAdapter(this, showArray);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent it = new Intent(OrgSelectedActivity.this, PatrolMaintainManageActivity.class);
                // position indexes showArray, the filtered list on screen, so the returned orgId
                // matches the row that was tapped even while a filter is applied.
                it.putExtra("orgId", showArray.get(position).getOrgId());
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });
        queryData("", "users/portalOrgUser", 1);
    }
    
    @Override
    protected void addParamObject(JSONObject jsonObj)
            throws JSONException
    {
        // The request is scoped by the orgId that gf holds.
        jsonObj.put("orgId", gf.getOrgId());
    }
    
    @Override
    protected void initAllLayout(JSONObject contentJson, Call arg1)
            throws Exception
    {
        JSONObject datasJson = contentJson.optJSONObject("datas");
        // Both lists are emptied before refilling, so a repeated reply replaces the entries
        // instead of adding duplicates.
        allArray.clear();
        showArray.clear();
        // When "children" is present each child becomes one entry; otherwise datas itself is
        // treated as the only organisation.
        if (datasJson.has("children")) {
            JSONArray array = datasJson.optJSONArray("children");
            for (int i = 0;i < array.length();i++) {
                JSONObject orgJson = array.optJSONObject(i);
                OrgEntity orgEntity = new OrgEntity();
                orgEntity.setOrgId(orgJson.optString("orgId"));
                orgEntity.setOrgName(orgJson.optString("orgName"));
                allArray.add(orgEntity);
                showArray.add(orgEntity);
            }
        } else {
            OrgEntity orgEntity = new OrgEntity();
            orgEntity.setOrgId(datasJson.optString("orgId"));
            orgEntity.setOrgName(datasJson.optString("orgName"));
            allArray.add(orgEntity);
            showArray.add(orgEntity);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void getBundles(Bundle bundle)
    {
    }
    
}
