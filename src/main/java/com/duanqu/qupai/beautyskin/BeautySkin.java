/*
 * Contract to enable or disable a beauty-skin effect and to get or set its integer degree.
 */
package com.duanqu.qupai.beautyskin;

public interface BeautySkin {
    void enableBeautySkin(final boolean enable);

    boolean isBeautySkinEnabled();

    void setBeautySkinDegree(int  degree);

    int getBeautySkinDegree();
}
