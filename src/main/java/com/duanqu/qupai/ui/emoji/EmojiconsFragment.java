package com.duanqu.qupai.ui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.emoji.People;

/**
 * The emoji picker panel: pages of emoji grids to swipe through. Taps go to the hosting
 * activity (EmojiGirdFragment.OnEmojiconClickedListener), which edits its text field with
 * input and backspace.
 */
public class EmojiconsFragment extends Fragment {

    private static final Emojicon[][] PAGES = {People.DATA_FIRST, People.DATA_SECOND, People.DATA_Third,
            People.DATA_Four, People.DATA_Five, People.DATA_Six};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(getActivity());
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiGirdFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        return pager;
    }

    /**
     * Puts the emoji in place of the selection, or appends it when the field has none.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * Deletes one character before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }
}
