package com.duanqu.qupai.widget.internal;

import android.support.v7.widget.CardView;

/**
 * View settings shared by the home cards.
 */
public class ViewCompat {

    /**
     * The card's content is not padded in to clear its rounded corners: images reach its edges.
     */
    public static void setPreventCornerOverlap(CardView cardView) {
        cardView.setPreventCornerOverlap(false);
    }
}
