package com.duanqu.qupai.dao.bean;

import com.duanqu.qupai.bean.BannerForm;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * One entry of the home feed: its kind and what it carries, read by the kind:
 * 1 a banner, 2 people nearby, 3 funny people, 0 and 4 a video.
 */
public class IndexForm implements Serializable {

    private int type;
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type",
            visible = true, defaultImpl = SubstanceForm.class)
    @JsonSubTypes({
            @JsonSubTypes.Type(value = BannerForm.class, name = "1"),
            @JsonSubTypes.Type(value = IndexNearForm.class, name = "2"),
            @JsonSubTypes.Type(value = IndexFunnyForm.class, name = "3")})
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
