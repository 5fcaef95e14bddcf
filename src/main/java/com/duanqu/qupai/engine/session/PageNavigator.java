/*
 * Keeps track of which optional pages a subclass supports (music, MV or paster download) as bits
 * in one int mask. A subclass opens those pages by overriding openPage.
 */
package com.duanqu.qupai.engine.session;

import android.app.Fragment;

/**
 * 定制页面实现
 */
public abstract class PageNavigator {

    public static final int PAGE_DOWNLOAD_MUSIC  = 1;

    public static final int PAGE_DOWNLOAD_MV     = 2;

    public static final int PAGE_DOWNLOAD_PASTER = 3;

    private int _Pages = 0;

    public void openPage(int page_kind, Fragment from_fragment, int request_code) {
        // OVERRIDE ME. to get activated
    }

    protected void addPage(int ...pages) {
        for(int page : pages) {
            // Page 2 sets bit 1<<2 = 4. Pages must stay in 0 to 30, because a shift of 31 gives a
            // negative mask bit that hasPage's > 0 test never reports.
            _Pages |= (0x01 << page);
        }
    }

    protected void removePage(int ...pages) {
        for(int page : pages) {
            _Pages &= ~(0x01 << page);
        }
    }

    public final boolean hasPage(int page) {
        return (_Pages & (0x01 << page)) > 0;
    }
}
