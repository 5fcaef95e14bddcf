package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the login calls: the user with its token and the bound third-party accounts.
 */
public class LoginForm implements Serializable {

    private UserForm user;
    private List<BindForm> bindForms;
    private int isNew;

    public UserForm getUser() {
        return user;
    }

    public void setUser(UserForm user) {
        this.user = user;
    }

    public List<BindForm> getBindForms() {
        return bindForms;
    }

    public void setBindForms(List<BindForm> bindForms) {
        this.bindForms = bindForms;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    private static final long serialVersionUID = 1L;
}
