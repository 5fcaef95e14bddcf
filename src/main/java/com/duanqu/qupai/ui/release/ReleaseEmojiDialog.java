/*
 * A bottom-anchored emoji picker shown as a dialog fragment. Each of three fixed emoji arrays from
 * People becomes a seven-column GridView, a ViewPager pages through those grids, and a RadioGroup
 * marks the current page. A tap on an emoji reports it through ShowEmojiListener, except that one
 * code point sends a delete request and another is ignored. Window style, flags, size and
 * animation are spread across onCreate, onCreateDialog, onCreateView, onActivityCreated and
 * onResume, each step needing what the one before it set up.
 */
package com.duanqu.qupai.ui.release;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duanqu.qupai.common.R;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.emoji.People;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the page-change listener for the pager and the item-click listener for
 * every grid.
 */
public class ReleaseEmojiDialog extends DialogFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private ViewPager vp;
    private ShowEmojiListener _Listener;

    private RadioGroup _PageSelector;

    /**
     * Holds the page views that the pager adapter indexes into, so it must be filled before the
     * adapter is set.
     */
    private List<GridView> gridList = new ArrayList<GridView>();

    /**
     * Optional outside callback, told of a dismiss after the base handling.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;


    /**
     * Must be set before any emoji is tapped, because the click handlers call it directly.
     */
    public void setListener(ShowEmojiListener listener) {
        this._Listener = listener;
    }

    public interface ShowEmojiListener {
        void getEmojiFace(Emojicon emojicon);

        void deleteEmojiFace();
    }

    public static ReleaseEmojiDialog newInstance() {
        ReleaseEmojiDialog dialog = new ReleaseEmojiDialog();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the comment dialog theme; it has to be set here, before
        // onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommentDlgStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    // The Back key closes the dialog and consumes the event; any other key returns
                    // false so default handling goes on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 点击回退键时作相应的处理
                        dialog.dismiss();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
        // The window resizes for the soft keyboard instead of being covered by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the app font and not attached to a parent; the dialog window hosts it once
        // it is returned.
        View contentview = FontUtil.applyFontByInflate(getActivity(), R.layout.activity_emoji_dialog, null, false);
        vp = (ViewPager) contentview.findViewById(R.id.ViewPager);
        _PageSelector = (RadioGroup) contentview.findViewById(R.id.indicator_layout);
        // The first indicator is checked up front to match page 0, selected below.
        _PageSelector.check(R.id.indicator1);
        // Grids are built only after vp is found, because each takes vp's context.
        initGridView();
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        vp.setCurrentItem(0);
        // These attributes are changed in place on the window's current params: bottom gravity,
        // full width and no dimming behind.
        WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = 0F;


        // A not-focusable window leaves key input focus with the window behind, so a text field
        // there keeps its keyboard.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return contentview;
    }

    private void initGridView() {
        // Cleared first so a recreated view does not append a second set of grids.
        gridList.clear();

        ArrayList<Emojicon[]> emojilist = new ArrayList<>();
        emojilist.add(People.DATA_FIRST);
        emojilist.add(People.DATA_SECOND);
        emojilist.add(People.DATA_Third);

        // One grid per array; the count of 3 matches the three arrays and the pager's fixed
        // getCount.
        for (int i = 0; i < 3; i++) {
            GridView gird = new GridView(vp.getContext());
            gird.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gird.setNumColumns(7);
            gird.setHorizontalSpacing(5);
            gird.setVerticalSpacing(5);
            gird.setAdapter(new EmojiAdapter(vp.getContext(), emojilist.get(i)));
            gird.setOnItemClickListener(this);
            gridList.add(gird);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The enter and exit animation is set once the dialog's window exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BubbleDialogAnimationStyle;
    }

    @Override
    public void onResume() {
        // Width fills the screen while height wraps the grid; this is reapplied on every resume.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.onResume();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps pages 0 to 2 to their indicator buttons. The pager has only three pages, so these
        // are the only positions that arrive.
        int id = -1;
        switch (position) {
            case 0:
                id = R.id.indicator1;
                break;
            case 1:
                id = R.id.indicator2;
                break;
            case 2:
                id = R.id.indicator3;
                break;
        }
        _PageSelector.check(id);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first code point of the emoji string decides the action: 126976 asks the
        // listener to delete, 126977 is skipped, and anything else is passed on as the chosen
        // emoji.
        int unicode = Character.codePointAt(((Emojicon)parent.getItemAtPosition(position)).getEmoji(), 0);
        if (unicode == 126976) {
            _Listener.deleteEmojiFace();
        }else if(unicode == 126977){
            // placeholder cell, ignored
        } else {
            _Listener.getEmojiFace(((Emojicon)parent.getItemAtPosition(position)));
        }
    }

    /**
     * The pages are the prebuilt grid views themselves, so a page's key object is its own view.
     */
    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Position modulo list size keeps the index in range; with three pages and three grids
            // it is just the position, e.g. 2 % 3 = 2.
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Adds the existing grid back at child index 0 and returns it as the page key.
            View view = gridList.get(position % gridList.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }
    }

    /**
     * Adapter over one page's emoji array; each cell's TextView shows the emoji string.
     */
    class EmojiAdapter extends ArrayAdapter<Emojicon> {

        public EmojiAdapter(Context context, Emojicon[] data) {
            super(context, R.layout.item_emoji, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Only new cells are inflated and tagged with a ViewHolder; recycled cells reuse their
            // tag.
            if (v == null) {
                v = FontUtil.applyFontByInflate(getContext(), R.layout.item_emoji, null, false);
                ViewHolder holder = new ViewHolder();
                holder.icon = ((TextView) v.findViewById(R.id.icon_emoji));
                v.setTag(holder);
            }

            final Emojicon emoji = getItem(position);
            ViewHolder holder = (ViewHolder) v.getTag();

            holder.icon.setText(emoji.getEmoji());

            // A fresh listener on each bind captures this position's emoji, so a recycled cell
            // reports what it now shows. It uses the same code-point rule as onItemClick.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int unicode = Character.codePointAt(emoji.getEmoji(), 0);
                    if (unicode == 126976) {
                        _Listener.deleteEmojiFace();
                    }else if(unicode == 126977){
                        // placeholder cell, ignored
                    } else {
                        _Listener.getEmojiFace(emoji);
                    }
                }
            });

            return v;
        }

        class ViewHolder {
            TextView icon;
        }
    }
}
