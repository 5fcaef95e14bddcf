/*
 * Adapter-style holder that pairs a row view with shortcuts into a TimelineMessageLayout.Holder,
 * exposing its more, like, comment, share and bottom-bar views under uniform field names.
 */
package com.duanqu.qupai.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TimelineHolderCompat {
    public View mView;
    /**
     * The date, address, description, visibility, day, month and vpDate fields are not assigned in
     * the constructor and stay null until other code sets them.
     */
    public TextView tvDate;
    public TextView tvAddress;
    public TextView tvDescription;
    public TextView tvVisibility;
    public View viewComment;
    public TextView tvDay;
    public TextView tvMonth;
    TimelineMessageLayout.Holder holder;
    public View viewMore;
    public View viewLike;
    public ViewGroup accessBottomLayout;
    public ViewGroup vpDate;
    public View viewShare;
    /**
     * Copies the action views from the given holder, so that holder's fields must already be
     * filled in.
     */
    public TimelineHolderCompat(View view, TimelineMessageLayout.Holder holder){
        this.holder=holder;
        this.viewMore =holder.moreLayout;
        this.viewLike=holder.likeLayout;
        this.viewComment=holder.commentLayout;
        this.accessBottomLayout=holder.bottomLayout;
        this.viewShare=holder.shareLayout;
        mView=view;
    }

}
