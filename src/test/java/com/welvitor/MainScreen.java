package com.welvitor;

import android.content.Intent;
import android.os.Bundle;

import com.welvitor.ui.main.MainActivity;
import com.welvitor.ui.main.entity.MenuEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Opens MainActivity as the login flow does, with a menu of the one tab a test drives, so that
 * tab's fragment is shown the way the program shows it.
 */
public class MainScreen {

    public static MainActivity open(String menuCode) {
        MainApplication.getInstance().getGlobalField().setIsCertification("1");
        MenuEntity menu = new MenuEntity();
        menu.setMenuId(menuCode);
        menu.setMenuName(menuCode);
        ArrayList<MenuEntity> menuList = new ArrayList<>();
        menuList.add(menu);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("menu", menuList);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
