package com.welvitor.ui.work.entity;

/**
 * 工作台应用菜单。menuShowLevel "2" 的应用显示 count 角标。
 */
public class WorkMenuEntity {
    private String menuCode;
    private String menuName;
    private String menuIcon;
    private String menuShowLevel;
    private String count;

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getMenuShowLevel() {
        return menuShowLevel;
    }

    public void setMenuShowLevel(String menuShowLevel) {
        this.menuShowLevel = menuShowLevel;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
