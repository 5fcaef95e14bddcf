/*
 * Carries a tips string, a count and a SimpleUserForm, each exposed through an unchecked getter
 * and setter.
 */
package com.duanqu.qupai.dao.bean;

public class NewFunnyUserForm {
    private String tips;
    /**
     * As a primitive int, an unset count reads as 0 rather than null.
     */
    private int funUserCount;
    private SimpleUserForm user;

    public int getFunUserCount() {
        return funUserCount;
    }

    public void setFunUserCount(int funUserCount) {
        this.funUserCount = funUserCount;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }
}
