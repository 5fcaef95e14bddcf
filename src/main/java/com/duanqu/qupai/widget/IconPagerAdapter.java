package com.duanqu.qupai.widget;

/**
 * Gives each page index an icon resource id; getCount reports how many pages there are.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();

}
