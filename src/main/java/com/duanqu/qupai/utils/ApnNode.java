/*
 * Plain holder that pairs an APN string with a display name, with getters, setters and a toString
 * for logging.
 */
package com.duanqu.qupai.utils;

public class ApnNode {

    private static final String TAG = ApnNode.class.getSimpleName();

    String apn;
    String name;

    public ApnNode() {}

    public ApnNode(String apn, String name, String user) {
        this.apn = apn;
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public String getName() {
        return name;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Example output for apn "cmnet" and name "CMCC": " apn = cmnet name = CMCC".
        StringBuilder builder = new StringBuilder();
        builder.append(" apn = " + apn);
        builder.append(" name = " + name);
        return builder.toString();
    }
}
