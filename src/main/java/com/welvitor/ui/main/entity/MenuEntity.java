package com.welvitor.ui.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bottom tab of the main screen, built from an entry of the login reply's mainMenu and handed
 * to MainActivity in the "menu" list.
 */
public class MenuEntity implements Parcelable {

    private String menuId;
    private String menuName;
    private int menuIcon;
    private int menuIconSelected;
    private boolean displayLab;

    public MenuEntity() {
    }

    protected MenuEntity(Parcel in) {
        menuId = in.readString();
        menuName = in.readString();
        menuIcon = in.readInt();
        menuIconSelected = in.readInt();
        displayLab = in.readByte() != 0;
    }

    public static final Creator<MenuEntity> CREATOR = new Creator<MenuEntity>() {
        @Override
        public MenuEntity createFromParcel(Parcel in) {
            return new MenuEntity(in);
        }

        @Override
        public MenuEntity[] newArray(int size) {
            return new MenuEntity[size];
        }
    };

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
    }

    public int getMenuIconSelected() {
        return menuIconSelected;
    }

    public void setMenuIconSelected(int menuIconSelected) {
        this.menuIconSelected = menuIconSelected;
    }

    public boolean isDisplayLab() {
        return displayLab;
    }

    public void setDisplayLab(boolean displayLab) {
        this.displayLab = displayLab;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuId);
        dest.writeString(menuName);
        dest.writeInt(menuIcon);
        dest.writeInt(menuIconSelected);
        dest.writeByte((byte) (displayLab ? 1 : 0));
    }
}
