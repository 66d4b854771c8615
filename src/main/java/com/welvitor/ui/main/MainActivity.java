package com.welvitor.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.ui.base.BaseActivity;
import com.welvitor.ui.base.BaseFragment;
import com.welvitor.ui.load.InviteCodeActivity;
import com.welvitor.ui.main.entity.MenuEntity;
import com.welvitor.utils.MainPageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: one bottom tab per entry of the "menu" list that the login flow hands over,
 * each showing the fragment MainPageUtil picks for its menu id (entries without one get no tab).
 * A tab's fragment is added the first time it is chosen and then only shown and hidden, so it
 * sets the title bar itself in changeTitleBarStatus. The fragments' requests go through this
 * screen: addParamObject and the reply are handed to the fragment that sent the request, also when
 * another tab shows by the time the reply comes.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<MenuEntity> menuList;

    private List<MenuEntity> tabMenus = new ArrayList<>();
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();
    private int currentIndex = -1;
    /** The fragment of each request in flight, and the one of the request being built. */
    private final Map<Call, BaseFragment> senders = new WeakHashMap<>();
    private BaseFragment sender;

    @Override
    protected void getBundles(Bundle bundle) {
        if (bundle != null) {
            menuList = bundle.getParcelableArrayList("menu");
        }
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
    }

    @Override
    protected void initView(FrameLayout parentView) {
        View.inflate(this, R.layout.activity_main, parentView);
        LinearLayout tabLayout = (LinearLayout) findViewById(R.id.main_tab_layout);

        for (MenuEntity menu : menuList) {
            BaseFragment fragment = MainPageUtil.getActuralFragment(this, menu.getMenuId());
            if (fragment == null) {
                continue;
            }
            View tab = View.inflate(this, R.layout.item_main_tab, null);
            ((TextView) tab.findViewById(R.id.main_tab_text)).setText(menu.getMenuName());
            tab.setOnClickListener(this);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabMenus.add(menu);
            fragments.add(fragment);
            tabViews.add(tab);
        }
        if (!fragments.isEmpty()) {
            showTab(0);
        }

        // A user who has not passed the real-name certification goes through the invite code and
        // AuthActivity first, which come back here.
        if (!"1".equals(gf.getIsCertification())) {
            forward(this, null, InviteCodeActivity.class, false, ANIM_TYPE.LEFT);
        }
    }

    @Override
    public void onClick(View v) {
        int index = tabViews.indexOf(v);
        if (index >= 0) {
            showTab(index);
        }
    }

    private void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(fragments.get(currentIndex));
        }
        BaseFragment fragment = fragments.get(index);
        // The title is set before the fragment is shown, so its changeTitleBarStatus decides what
        // else the title bar shows.
        mTitleTv.setText(tabMenus.get(index).getMenuName());
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment, tabMenus.get(index).getMenuId());
        }
        transaction.commitAllowingStateLoss();
        currentIndex = index;

        for (int i = 0; i < tabViews.size(); i++) {
            boolean selected = i == index;
            MenuEntity menu = tabMenus.get(i);
            ImageView icon = (ImageView) tabViews.get(i).findViewById(R.id.main_tab_icon);
            icon.setImageResource(selected ? menu.getMenuIconSelected() : menu.getMenuIcon());
            TextView text = (TextView) tabViews.get(i).findViewById(R.id.main_tab_text);
            text.setTextColor(getResources().getColor(selected ? R.color.main_tab_text_selected
                    : R.color.main_tab_text, getTheme()));
        }
    }

    private BaseFragment currentFragment() {
        return currentIndex >= 0 ? fragments.get(currentIndex) : null;
    }

    /**
     * The tab fragment whose code sends a request: the innermost one on the calling stack (its
     * click, reply or location callback), else the fragment shown.
     */
    private BaseFragment senderOf(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            for (BaseFragment fragment : fragments) {
                String name = fragment.getClass().getName();
                if (frame.getClassName().equals(name) || frame.getClassName().startsWith(name + "$")) {
                    return fragment;
                }
            }
        }
        return currentFragment();
    }

    @Override
    public Call queryData(String visitType, String serviceName, int type, boolean showDialog,
                          String message) {
        sender = senderOf(new Throwable().getStackTrace());
        Call call = super.queryData(visitType, serviceName, type, showDialog, message);
        senders.put(call, sender);
        return call;
    }

    @Override
    protected void addParamObject(JSONObject obj) throws JSONException {
        if (sender != null) {
            sender.addParamObject(obj);
        }
    }

    @Override
    protected void initAllLayout(JSONObject obj, Call call) throws Exception {
        BaseFragment fragment = senders.remove(call);
        if (fragment != null) {
            fragment.updateUI(obj, call);
        }
    }
}
