/*
 * Shared base for the login screens. It hides the title bar and turns a successful login reply
 * into app-wide session data plus the main-menu list. initAppInfo first copies the user,
 * organisation, region and permission fields into gf through setAppInfo, then dismisses the
 * loading dialog. It then builds MenuEntity items from mainMenu and forwards to MainActivity with
 * them. Subclasses override the empty request hooks and fill the protected user fields from their
 * input.
 */
package com.welvitor.ui.load;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseActivity extends BaseActivity {

    /**
     * Filled by subclasses from input fields or saved preferences and read when they add request
     * parameters.
     */
    protected String userPhone;
    protected String userCode;
    protected String userPwd;
    protected String token;
    protected String userName;

    @Override
    protected void getBundles(Bundle bundle) {

    }

    @Override
    protected void initView(FrameLayout parentView) {
        // Subclasses call super.initView first; WeChatPhoneActivity shows the title again
        // afterwards.
        mTitleLayout.setVisibility(View.GONE);
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {

    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {

    }

    /**
     * 初始化登陆
     * @param obj
     * @param firstReg
     * @throws Exception
     */
    protected void initAppInfo(JSONObject obj, boolean firstReg) throws Exception{
        // Session data is stored in gf before the menu is built and the screen forwards, so the
        // token and ids are already set when MainActivity starts.
        setAppInfo(obj);
        dismissLoadingDialog();

        // Entries whose menuShowLevel is "0" are skipped; the rest keep the server's order.
        JSONArray optJSONArray = obj.optJSONArray("mainMenu");
        ArrayList<MenuEntity> menuList = new ArrayList<>();
        for (int i = 0; i< optJSONArray.length(); i++) {
            JSONObject jsonObject = optJSONArray.optJSONObject(i);
            String menuShowLevel = jsonObject.optString("menuShowLevel");
            if(menuShowLevel.equals("0")){
                continue;
            }
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.setMenuId(jsonObject.optString("menuCode"));
            menuEntity.setMenuName(jsonObject.optString("menuName"));
            int icon;
            int selectedIcon;
            // The five known menu codes map to a normal and a selected drawable, and APP_MAIN_003
            // also sets the display label flag. Any other code gets 0 for both icons, which is not
            // a resource id.
            switch (menuEntity.getMenuId()){
                case "APP_MAIN_001":
                    icon = R.drawable.app_menu_home;
                    selectedIcon = R.drawable.app_menu_home_selected;
                    break;
                case "APP_MAIN_002":
                    icon = R.drawable.app_menu_work;
                    selectedIcon = R.drawable.app_menu_work_selected;
                    break;
                case "APP_MAIN_003":
                    icon = R.drawable.app_menu_patrol;
                    selectedIcon = R.drawable.app_menu_patrol_selected;
                    menuEntity.setDisplayLab(true);
                    break;
                case "APP_MAIN_004":
                    icon = R.drawable.app_menu_news;
                    selectedIcon = R.drawable.app_menu_news_selected;
                    break;
                case "APP_MAIN_005":
                    icon = R.drawable.app_menu_my;
                    selectedIcon = R.drawable.app_menu_my_selected;
                    break;
                default:
                    icon = 0;
                    selectedIcon = 0;
                    break;
            }
            menuEntity.setMenuIcon(icon);
            menuEntity.setMenuIconSelected(selectedIcon);
            menuList.add(menuEntity);
        }

        // The list is stored as a parcelable ArrayList under the key "menu", which requires
        // MenuEntity to be Parcelable.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("menu",menuList);
        forward(this, bundle, MainActivity.class, true, BaseActivity.ANIM_TYPE.LEFT);
    }

    /**
     * Copies session and profile fields into gf; optString yields "" for a missing key. Only the
     * first element of datas is read.
     */
    protected void setAppInfo(JSONObject obj){
        gf.setToken(obj.optString("token"));
        gf.setStaffId(obj.optString("staffId"));
        gf.setOrgId(obj.optString("orgId"));
        gf.setOrgName(obj.optString("orgName"));

        JSONArray datas = obj.optJSONArray("datas");
        JSONObject json = datas.optJSONObject(0);
        gf.setUserId(json.optString("userId"));
        gf.setUserName(json.optString("userName"));
        gf.setUserCode(json.optString("userCode"));
        gf.setUserType(json.optString("userType"));
        gf.setPhone(json.optString("tel"));
        gf.setRegTime(json.optString("regTime"));
        gf.setIsCertification(json.optString("isCertification"));
        gf.setIdentityCard(json.optString("identityCard"));

        String jobDesc = json.optString("jobDesc");
        // optString returns the text "null" for a JSON null, so these four fields turn it into "".
        // The other fields keep "null" as text.
        gf.setJobDesc(jobDesc.equals("null") ? "" : jobDesc);
        String eamil = json.optString("eamil");
        gf.setEamil(eamil.equals("null") ? "" : eamil);
        String weix = json.optString("weix");
        gf.setWeix(weix.equals("null") ? "" : weix);
        String qq = json.optString("qq");
        gf.setQq(qq.equals("null") ? "" : qq);

        // The county code and name come from cityAreaCode and cityAreaName, and the river id comes
        // from subRiverId.
        gf.setRiverId(json.optString("subRiverId"));
        gf.setRiverName(json.optString("riverName"));
        gf.setAreaCode(json.optString("areaCode"));
        gf.setAreaName(json.optString("areaName"));
        gf.setProvCode(json.optString("provCoded"));
        gf.setProvName(json.optString("provName"));
        gf.setCityCode(json.optString("cityCode"));
        gf.setCityName(json.optString("cityName"));
        gf.setCountyCode(json.optString("cityAreaCode"));
        gf.setCountyName(json.optString("cityAreaName"));
        gf.setPortalUserId(json.optString("portalUserId"));
        gf.setHeadImageUrl(json.optString("fileOnlinePath"));

        JSONObject userRoles = obj.optJSONObject("userRoles");
        // Without userRoles the method returns here, the three permission setters are not called,
        // and gf keeps whatever permissions it held before.
        if(userRoles == null){
            return;
        }
        JSONArray A1List = userRoles.optJSONArray("A1");
        JSONArray A2List = userRoles.optJSONArray("A2");
        JSONArray A3List = userRoles.optJSONArray("A3");

        // Each role array is copied element by element as strings, so ["a","b"] becomes {"a","b"}.
        // A missing or empty array stores an empty String array, never null. A1 holds module
        // permissions, A2 process permissions and A3 role permissions.
        if(A1List != null && A1List.length() > 0){//模块权限
            String[] modulePermission = new String[A1List.length()];
            for (int i = 0; i < A1List.length(); i++) {
                modulePermission[i] = A1List.optString(i);
            }
            gf.setModulePermission(modulePermission);
        }else{
            gf.setModulePermission(new String[0]);
        }

        if(A2List != null && A2List.length() > 0){//流程权限
            String[] flowPermission = new String[A2List.length()];
            for (int i = 0; i < A2List.length(); i++) {
                flowPermission[i] = A2List.optString(i);
            }
            gf.setProcessPermission(flowPermission);
        }else{
            gf.setProcessPermission(new String[0]);
        }

        if(A3List != null && A3List.length() > 0){//角色权限
            String[] rolePermission = new String[A3List.length()];
            for (int i = 0; i < A3List.length(); i++) {
                rolePermission[i] = A3List.optString(i);
            }
            gf.setRolePermission(rolePermission);
        }else{
            gf.setRolePermission(new String[0]);
        }
    }

}
