package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user of the older screens together with its bound accounts.
 */
public class UserProfile implements Serializable {

    private UserForm userForm;
    private List<BindForm> bindList;
    private int isNew;

    public UserForm getUserForm() {
        return userForm;
    }

    public void setUserForm(UserForm userForm) {
        this.userForm = userForm;
    }

    public List<BindForm> getBindList() {
        return bindList;
    }

    public void setBindList(List<BindForm> bindList) {
        this.bindList = bindList;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    private static final long serialVersionUID = 1L;
}
