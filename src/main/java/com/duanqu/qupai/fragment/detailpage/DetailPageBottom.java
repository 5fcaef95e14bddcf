/*
 * Wires the like, forward and comment controls of a detail page's bottom bar and opens a
 * DetailPageDialog for typing comments. The constructor finds the three layouts inside the given
 * root view and sets the like and forward icons from the item's state. It hides both buttons for
 * private items and for the viewer's own items. Like and forward clicks, and the dialog's send and
 * dismiss events, go to the OnActionBarListener set by the host. When Back is pressed in the
 * dialog, the typed text comes back here, and the next comment click reopens the dialog with that
 * draft.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.utils.UserContext;

public class DetailPageBottom implements DetailPageDialog.OnDialogBackListener {
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;
    private static final String FRAGMENT_TAG_DETAIL_PAGE_BOTTOM = "DETAIL_PAGE_BOTTOM";
    /**
     * Root of the bottom bar; the like, reply and comment layouts are looked up inside it, and its
     * context supplies resources and the FragmentActivity that hosts the dialog.
     */
    private View view;
    private View likeLayout;
    private View forwardLayout;
    private View commentLayout;
    volatile boolean flag = false;
    int lastDiff = 0;
    private OnActionBarListener mOnActionListener;
    /**
     * Most recent dialog built by showDialog; it stays null until the comment bar is first opened,
     * which is why dismissDetailDialog checks it.
     */
    DetailPageDialog dialog;
    /**
     * Unsent draft reported by the dialog on Back; null when there is none, in which case the next
     * dialog gets the hint instead.
     */
    private String comentCotent;

    public DetailPageBottom(FragmentActivity ctx, View view, ActionForm form) {
        this.view = view;
        init(ctx, KEYBOARD_STATE_INIT, form);
    }

    /**
     * Each click handler reads mOnActionListener at click time, so a listener set after
     * construction still receives the events.
     */
    private void init(FragmentActivity ctx, int keyboardState, ActionForm actionForm) {
        likeLayout = view.findViewById(com.duanqu.qupai.R.id.likeLayout);
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionListener != null) {
                    mOnActionListener.onLikeClick(view);
                }
            }
        });

        TextView likeimage = (TextView) likeLayout.findViewById(com.duanqu.qupai.R.id.likeText);
        // setBounds to the intrinsic size is required because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, uses the drawable's own bounds and would draw nothing with
        // empty ones.
        if (actionForm.getContent().isLike()) {
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.detail_like_selected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            likeimage.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.detail_like_normal);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            likeimage.setCompoundDrawables(drawable, null, null, null);
        }

        forwardLayout = view.findViewById(com.duanqu.qupai.R.id.replyLayout);
        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnActionListener != null) {
                    mOnActionListener.onForwardClick(view);
                }
            }
        });
        TextView forwardimage = (TextView) forwardLayout.findViewById(com.duanqu.qupai.R.id.replyText);
        if (actionForm.getContent().isForward()) {
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.detail_forward_selected);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            forwardimage.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = view.getContext().getResources().getDrawable(R.drawable.detail_forward_normal);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            forwardimage.setCompoundDrawables(drawable, null, null, null);
        }

        commentLayout = view.findViewById(com.duanqu.qupai.R.id.commentLayout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // Exactly one of "comment" or "hint" goes into the bundle;
                // DetailPageDialog.onCreateView uses the draft if present and otherwise reads the
                // hint, so one of the two must be there.
                if(comentCotent != null){
                    args.putString("comment", comentCotent);
                }else {
                    args.putString("hint", DetailPageBottom.this.view.getContext().getString(R.string.comment_some));
                }
                showInputBar(args);
            }
        });

        if(isHideLikeAndForwardButton(actionForm)){
            forwardLayout.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new dialog is built on every call, so all three listeners are attached again each time;
     * the view's context must be a FragmentActivity, because its support fragment manager shows
     * the dialog under FRAGMENT_TAG_DETAIL_PAGE_BOTTOM.
     */
    public void showDialog(Bundle args) {
        dialog = new DetailPageDialog();
        dialog.setmOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnActionListener != null) {
                    mOnActionListener.onCommentInputHide();
                }
            }
        });
        dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
            @Override
            public void onSendButtonClick(String inputText) {
                if (mOnActionListener != null) {
                    mOnActionListener.onSendClick(inputText);
                }
            }
        });

        // Registering this object lets the dialog's Back handling pass the current text to
        // onDetailDialogBackClick.
        dialog.setmOnDialogBackListener(this);

        dialog.setArguments(args);
        dialog.show(
                (((FragmentActivity) view.getContext()).getSupportFragmentManager()),
                FRAGMENT_TAG_DETAIL_PAGE_BOTTOM);
    }


    /**
     * Starts from hidden and unhides only for a non-private item whose owner differs from the
     * current user. With no signed-in user, longUid stays -1, so a public item owned by uid 42
     * shows the buttons, while an item with getIsPrivate() == 1 hides them whoever owns it.
     */
    private boolean isHideLikeAndForwardButton(ActionForm actionForm) {
        boolean hideButton = true;
        int is_private = actionForm.getContent().getIsPrivate();
        if(is_private != 1){
            long longUid = -1L;
            final UserForm uf = UserContext.getInstance().getUserForm();
            if(uf != null){
                longUid = uf.getUid();
            }

            long itemUid = actionForm.getContent().getUser().getUid();

            if(itemUid != longUid){
                hideButton = false;
            }

        }
        return hideButton;
    }

    /**
     * Pops back-stack entries down to and including the one named by the dialog tag.
     */
    public void dismissActionDialog() {
        (((FragmentActivity) view.getContext())).getSupportFragmentManager().popBackStack(FRAGMENT_TAG_DETAIL_PAGE_BOTTOM , FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Dismisses only a visible dialog that is not in emoji mode; while isShowEmoji is true the
     * call leaves the dialog open.
     */
    public void dismissDetailDialog() {
        if(dialog != null && !dialog.isShowEmoji()) {
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
        }
    }

    public void showInputBar(Bundle args) {
        showDialog(args);
    }

    /**
     * Replaces the arguments of the dialog created by showDialog with a bundle holding only a
     * hint.
     */
    public void setHint(String msg) {
        Bundle args = new Bundle();
        args.putString("hint", msg);
        dialog.setArguments(args);
    }

    public void setOnActionListener(OnActionBarListener listener) {
        this.mOnActionListener = listener;
    }

    @Override
    public void onDetailDialogBackClick(String comment) {
        // Empty or null text clears the stored draft, so the next comment click shows the hint
        // instead of restoring an empty string.
        if(!TextUtils.isEmpty(comment)){
            comentCotent = comment;
        }else {
            comentCotent = null;
        }
    }


    /**
     * Callbacks to the host; onSendClick receives text that the dialog has already trimmed and
     * checked to be non-empty and shorter than 140 characters.
     */
    public interface OnActionBarListener {
        public void onLikeClick(View like);

        public void onForwardClick(View forward);

        public void onSendClick(String inputText);

        public void onCommentInputHide();
    }
}
