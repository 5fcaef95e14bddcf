package com.duanqu.qupai.ui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.emoji.EmojiconHandler;
import com.duanqu.qupai.ui.utils.DensityUtil;

/**
 * One page of the emoji picker: a grid of emoji. A tap is passed to the hosting activity, which
 * implements OnEmojiconClickedListener.
 */
public class EmojiGirdFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final String KEY_EMOJICONS = "emojicons";
    private static final int COLUMNS = 7;
    private static final int EMOJI_SIZE_DP = 28;

    private Emojicon[] _Data;

    public static EmojiGirdFragment newInstance(Emojicon[] emojicons) {
        EmojiGirdFragment fragment = new EmojiGirdFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_EMOJICONS, emojicons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _Data = (Emojicon[]) getArguments().getSerializable(KEY_EMOJICONS);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() instanceof OnEmojiconClickedListener) {
            ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(_Data[position]);
        }
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _Data.length;
        }

        @Override
        public Object getItem(int position) {
            return _Data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
            }
            int size = DensityUtil.dip2px(parent.getContext(), EMOJI_SIZE_DP);
            SpannableString emoji = new SpannableString(_Data[position].getEmoji());
            EmojiconHandler.addEmojis(parent.getContext(), emoji, size);
            text.setText(emoji);
            return text;
        }
    }
}
