/*
 * Describes one DIY overlay category as an AssetGroup whose group id is its numeric id. Example
 * images are held two ways, as an underscore-joined string and as an array, and each accessor
 * derives one form from the other.
 */
package com.duanqu.qupai.bean;

import android.text.TextUtils;

import com.duanqu.qupai.asset.AssetGroup;

public class DIYOverlayCategory extends AssetGroup{
    public int id;
    public String name;
    public String description;
    public int status;
    public String categoryName;
    public int isNew;
    public int recommend;
    public int isNewRecommend;
    public int isLocal;
    public String iconUrl;
    public String webUrl;
    public int priority;
    private String example;
    public String shareTitle;
    public String shareUrl;
    public String shareIcon;
    public String shareText;
    public boolean isLocked;
    public boolean hasNewFont;
    private String[] exampleUrl;

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    /**
     * Derives the array lazily: with example "a.jpg_b.jpg" and no array yet, it returns
     * {"a.jpg","b.jpg"} and caches it. A non-empty cached array is returned as is, because
     * setExample does not reset it.
     */
    public String[] getExampleUrl() {
        if ((exampleUrl == null || exampleUrl.length == 0) && !TextUtils.isEmpty(example)) {
            exampleUrl = example.split("_");
        }
        return exampleUrl;
    }

    /**
     * Joins a non-empty array with underscores, so {"a","b","c"} gives "a_b_c". A null or empty
     * array leaves example as it was.
     */
    public void setExampleUrl(String[] exampleUrl) {
        if (exampleUrl != null && exampleUrl.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < exampleUrl.length; i++) {
                if (i == exampleUrl.length - 1) {
                    sb.append(exampleUrl[i]);
                } else {
                    sb.append(exampleUrl[i]).append("_");
                }
            }
            example = sb.toString();
        }
        this.exampleUrl = exampleUrl;
    }

    @Override
    public int getGroupId() {
        return id;
    }

    /**
     * Two categories are equal when their ids match, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DIYOverlayCategory)
            return id == ((DIYOverlayCategory) obj).id;
        return false;
    }
}
