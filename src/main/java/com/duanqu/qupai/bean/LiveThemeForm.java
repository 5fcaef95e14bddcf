/*
 * Holds one live theme choice: an int icon value, an int theme id and a checked flag, all with
 * plain accessors.
 */
package com.duanqu.qupai.bean;

public class LiveThemeForm {
    /**
     * 主题图标
     */
    private int themeIconResId;

    /**
     * 主题id
     */
    private int themeId;

    /**
     * 是否是选中状态
     */
    private boolean checked;

    public int getThemeIconResId() {
        return themeIconResId;
    }

    public void setThemeIconResId(int themeIconResId) {
        this.themeIconResId = themeIconResId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked starts false, so a new instance is unselected until setChecked(true) is called.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
