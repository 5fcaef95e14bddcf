package com.duanqu.qupai.bean;

import com.duanqu.qupai.Interface.ContactItemInterface;

import java.io.Serializable;

public class CountryCodeForm implements Serializable, ContactItemInterface {

    private String country;
    private String iso;
    private String code;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The country list is indexed and sorted by the country name.
     */
    @Override
    public String getItemForIndex() {
        return country;
    }
}
