/*
 * Shows a bottom-anchored dialog where text is typed under a ten-unit length rule, a colour is
 * picked from a grid, and the result goes to an OnStateChangeListener. MyTextWatcher keeps the
 * latest text with any IME composing span removed, updates the counter and trims input past the
 * limit; back, dismiss and the colour toggle read that cached text. mSent is shared by send,
 * back-on-empty and onDismiss, so the listener gets at most one outcome per close. The colour
 * selector switches between keyboard mode and grid mode. A grid tap sets mTextColor, which each
 * callback passes on with the stroke and the typeface.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-anchored text entry with a 10-unit limit, a send button and a text color grid. It reads
 * an int "color" and a String "hint" from getArguments(). newInstance sets no arguments, so the
 * caller must supply them. The editor also passes "strokecolor" and "fontId"; the text goes back
 * with its colours and the typeface of that font, taken from the target fragment (IFetch).
 */
public class TextDialog extends DialogFragment{
    private GridView colorList;
    public EditText mEditView;
    private TextView mSend;
    private TextView limit;
    private LinearLayout input_edit;
    private OnStateChangeListener mOnStateChangeListener;
    /**
     * One watcher for the dialog's life; its cached text, not the raw field, is what back, dismiss
     * and the colour toggle use.
     */
    private MyTextWatcher textWatch = new MyTextWatcher();
    private DialogInterface.OnDismissListener mOnDismissListener;
    private ImageView colorSelector;
    private TextColorAndStrokeManager mTextColorAndStrokeManager;
    /**
     * Always an ARGB value: it starts from the "color" argument, and grid taps resolve resource
     * ids before storing here.
     */
    private int mTextColor;
    /**
     * Set before dismiss() by send and by back-on-empty; it is never cleared, so onDismiss stays
     * silent from then on.
     */
    private boolean mSent;

    /**
     * What the target fragment lends the dialog.
     */
    public interface IFetch {
        FontResolver getFontManager();

        AssetRepository getAssetRepository();

        Tracker getEditorTracker();
    }

    /**
     * Optional; without a manager getStrokeColor still returns the stroke but saves nothing.
     */
    public void setTextColorAndStrokeManager(TextColorAndStrokeManager manager) {
        mTextColorAndStrokeManager = manager;
    }


    /**
     * This listener runs after the state listener's onDismiss callback.
     */
    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

public static TextDialog newInstance() {
    TextDialog frag = new TextDialog();

    return frag;
}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss after a send reports nothing more.
        if (!mSent && null != mOnStateChangeListener) {
            // The cached text is null if the watcher has never fired; it is passed on as an empty
            // string.
            final String text = textWatch.getText();
            mOnStateChangeListener.onDismiss(text == null ? "" : text, mTextColor, getStrokeColor(), getTypeface());
        }
        if(mOnDismissListener!=null){
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog != null) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                // Back is always consumed. With empty or null cached text it reports onCancel and
                // sets mSent, so the dismiss that follows adds nothing; with text it only
                // dismisses, and onDismiss reports that text.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (null != mOnStateChangeListener && TextUtils.isEmpty(textWatch.getText())) {
                        mSent = true;
                        mOnStateChangeListener.onCancel();
                    }
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
    // ADJUST_RESIZE lets the window shrink above the soft keyboard, so the bottom-anchored input
    // row stays visible.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    return dialog;
}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentview = FontUtil.applyFontByInflate(getActivity(),R.layout.row_text_bottom,null, false);
        mEditView = (EditText) contentview.findViewById(R.id.comment_edit);
        mSend = (TextView) contentview.findViewById(R.id.comment_send);
        limit = (TextView) contentview.findViewById(R.id.textlimit);
        input_edit = (LinearLayout) contentview.findViewById(R.id.input_edit);
        colorSelector = (ImageView) contentview.findViewById(R.id.color_selector);
        colorList = (GridView) contentview.findViewById(R.id.color_list);
        ColorAdapter adapter = new ColorAdapter();
        colorList.setAdapter(adapter);
        List<ColorItem> items = initColors();
        // The same argument value fills grid cell 0, which onStart marks as checked, so the mark
        // and the colour agree at start.
        mTextColor = getArguments().getInt("color");
        adapter.setData(items);

        // Gravity and width go on the window attributes here; onResume sets the window layout to
        // full width and wrapped height.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow()
                .getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        setOnClick();
        // Activated means keyboard mode, matching the keyboard opened next; the selector's click
        // handler uses this flag to pick the mode.
        colorSelector.setActivated(true);
        openKeyboard();
        return contentview;
    }

    @Override
    public void onStart() {
        // Marks cell 0, the argument colour, as checked on each start.
        colorList.setItemChecked(0, true);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds 24 cells. Cell 0 holds the raw ARGB argument flagged first; cells 1 to 23 hold colour
     * resource ids. ItemViewMediator.setData and the grid click handler both branch on that
     * difference.
     */
    private List<ColorItem> initColors() {
        List<ColorItem> items = new ArrayList<ColorItem>();
        ColorItem colorFirst = new ColorItem();
        colorFirst.color = getArguments().getInt("color");
        colorFirst.first = true;
        items.add(colorFirst);

        ColorItem color1 = new ColorItem();
        color1.color = R.color.color_list_1;
        items.add(color1);

        ColorItem color2 = new ColorItem();
        color2.color = R.color.color_list_2;
        items.add(color2);

        ColorItem color3 = new ColorItem();
        color3.color = R.color.color_list_3;
        items.add(color3);

        ColorItem color4 = new ColorItem();
        color4.color = R.color.color_list_4;
        items.add(color4);

        ColorItem color5 = new ColorItem();
        color5.color = R.color.color_list_5;
        items.add(color5);

        ColorItem color6 = new ColorItem();
        color6.color = R.color.color_list_6;
        items.add(color6);

        ColorItem color7 = new ColorItem();
        color7.color = R.color.color_list_7;
        items.add(color7);

        ColorItem color8 = new ColorItem();
        color8.color = R.color.color_list_8;
        items.add(color8);

        ColorItem color9 = new ColorItem();
        color9.color = R.color.color_list_9;
        items.add(color9);

        ColorItem color10 = new ColorItem();
        color10.color = R.color.color_list_10;
        items.add(color10);

        ColorItem color11 = new ColorItem();
        color11.color = R.color.color_list_11;
        items.add(color11);

        ColorItem color12 = new ColorItem();
        color12.color = R.color.color_list_12;
        items.add(color12);

        ColorItem color13 = new ColorItem();
        color13.color = R.color.color_list_13;
        items.add(color13);

        ColorItem color14 = new ColorItem();
        color14.color = R.color.color_list_14;
        items.add(color14);

        ColorItem color15 = new ColorItem();
        color15.color = R.color.color_list_15;
        items.add(color15);

        ColorItem color16 = new ColorItem();
        color16.color = R.color.color_list_16;
        items.add(color16);

        ColorItem color17 = new ColorItem();
        color17.color = R.color.color_list_17;
        items.add(color17);

        ColorItem color18 = new ColorItem();
        color18.color = R.color.color_list_18;
        items.add(color18);

        ColorItem color19 = new ColorItem();
        color19.color = R.color.color_list_19;
        items.add(color19);

        ColorItem color20 = new ColorItem();
        color20.color = R.color.color_list_20;
        items.add(color20);

        ColorItem color21 = new ColorItem();
        color21.color = R.color.color_list_21;
        items.add(color21);

        ColorItem color22 = new ColorItem();
        color22.color = R.color.color_list_22;
        items.add(color22);

        ColorItem color23= new ColorItem();
        color23.color = R.color.color_list_23;
        items.add(color23);

        return items;
    }
    /**
     * Returns the text with the IME's composing region cut out, so half-typed candidates are
     * neither counted nor sent. Spans are scanned from last to first, and only the first composing
     * span found is removed. With no composing span, start and end stay 0 and the whole text is
     * returned. Example: "abcde" with "cd" composing at 2..4 gives "ab" + "e" = "abe".
     */
    private String filterComposingText(Editable s){
        StringBuilder sb = new StringBuilder();
        int composingStart = 0, composingEnd = 0;
        Object[] sps = s.getSpans(0, s.length(), Object.class);
        if(sps != null) {
            for(int i = sps.length - 1; i >= 0; i--) {
                Object o = sps[i];
                int fl = s.getSpanFlags(o);
                Log.d("EDITTEXT", "SpanFlag : " + fl + " is composing" + (fl & Spannable.SPAN_COMPOSING));
                if ((fl & Spannable.SPAN_COMPOSING) != 0) {
                    composingStart = s.getSpanStart(o);
                    composingEnd = s.getSpanEnd(o);
                    Log.d("EDITTEXT", "start : " + composingStart + " end : " + composingEnd);
                    break;
                }
            }
        }
        sb.append(s.subSequence(0, composingStart));
        sb.append(s.subSequence(composingEnd, s.length()));
        Log.d("EDITTEXT", "str : " + sb.toString());
        return sb.toString();

    }
    /**
     * Measures length in units. Each code point that isChinese accepts costs one unit. All other
     * code points together cost half a unit each, rounded up over the whole text. Surrogate pairs
     * are walked as one code point through charCount. Example: "你好abc" gives chinese 2, letter 3,
     * so 2 + (3/2 + 1) = 4.
     */
    private int count(String text){
        int sub = 0,count = 0, chinese = 0, letter = 0;
        char[] chs = text.toCharArray();
        for(int i = 0, len = chs.length; i < len;){
            int cp = text.codePointAt(i);
            int charCount = Character.charCount(cp);
            String subS = text.substring(i,i+charCount );
            if (isChinese(subS)) {
                chinese++;
            } else {
                letter++;
            }
            count += subS.length();
            if((letter/2)+chinese == 10)
                sub = count;
            i += charCount;
        }
        // Odd letter totals round up: three Latin letters cost two units, four cost two.
        if(letter%2 == 0)
            letter = letter/2;
        else
            letter = letter/2+1;
        count = chinese +letter;
        if(count > 10){
            text.substring(0,sub);
        }
        return count;
    }
    /**
     * True if any char of the code-point string falls in one of the blocks checked by
     * isChinese(char).
     */
    private boolean isChinese(String strName) {
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides CJK ideographs, this counts CJK symbols and punctuation, half- and full-width forms
     * and general punctuation such as curly quotes as a full unit each.
     */
    private boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * Posted with a 300 ms delay by openKeyboard. After asking for the keyboard it moves the
     * cursor to the end. Any exception, such as a null activity once the fragment is detached, is
     * printed and ignored.
     */
    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditView, 0);
                mEditView.setSelection(mEditView.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void setOnClick() {
        mEditView.addTextChangedListener(textWatch);

        mSend.setOnClickListener(new OnClickListener() {
            // Keeps only the first newline and deletes each later one in place; i-- re-checks the
            // char that shifted into position i. Example: "a\nb\n\nc" becomes "a\nbc".
            private void deleteWrap(Editable s){
                boolean isWrap = false;
                for(int i=0;
                    i<s.length();i++){
                    if(s.charAt(i) == '\n'){
                        if(!isWrap){
                            isWrap = true;
                        }else{
                            //已有一个回车 删除这一个
                            s.delete(i,i+1);
                            i--;
                        }
                    }
                }
            }
            @Override
            public void onClick(View v) {
                // The newline cleanup edits the field's own buffer, so the visible text changes
                // and the watcher fires before the filter runs. Nothing happens if the filtered
                // text is empty or no listener is set. mSent must be set before dismiss(), because
                // dismiss leads into onDismiss.
                Editable editable = mEditView.getText();
                //处理大量\n的问题
                deleteWrap(editable);
                String comment = filterComposingText(editable);
                if (!TextUtils.isEmpty(comment) && null != mOnStateChangeListener) {
                    mSent = true;
                    mOnStateChangeListener.onSendButtonClick(comment, mTextColor, getStrokeColor(), getTypeface());
                    dismiss();
                }
            }
        });

        colorSelector.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going to the grid hides the keyboard and the input row and disables the field.
                // Going back hides the grid, reopens the keyboard and enables the field.
                if (v.isActivated()) {
                    v.setActivated(false);
                    colorList.setVisibility(View.VISIBLE);
                    closeKeyboard();
                    mEditView.setEnabled(false);
                    // Rewriting the field with the filtered text drops any unfinished IME
                    // candidate for good.
                    mEditView.setText(textWatch.getText());

                } else {
                    v.setActivated(true);
                    colorList.setVisibility(View.GONE);
                    openKeyboard();
                    mEditView.setEnabled(true);
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the input row's space in the layout.
     */
    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        input_edit.setVisibility(View.INVISIBLE);
    }
    public void openKeyboard() {
        // The row shows at once, while the keyboard request comes 300 ms later; each call posts
        // another runnable.
        mEditView.postDelayed(mOpenKeyboardRunnable, 300);
        input_edit.setVisibility(View.VISIBLE);
    }

    /**
     * The show argument is not read. The method only makes the field focusable in touch mode and
     * requests focus; it does not open the keyboard.
     */
    public void requestFocusForKeyboard(boolean show) {
        mEditView.setFocusable(true);
        mEditView.setFocusableInTouchMode(true);
        mEditView.requestFocus();
        mEditView.requestFocusFromTouch();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Dialog", "Dialog oncreate的时间：" + System.currentTimeMillis());
        // setStyle is called here because it only takes effect before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CommentDlgStyle);
    }


    @Override
    public void onResume() {
        // Full width and wrapped height are applied on every resume. The "hint" argument is then
        // written as real text, not as a hint. That fires the watcher, which fills the counter and
        // the cached text, and it replaces whatever was typed before the pause.
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mEditView.setText(getArguments().getString("hint"));
        super.onResume();
    }


    /**
     * With no listener set, send and colour taps do nothing, and back never reports onCancel.
     */
    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        mOnStateChangeListener = onStateChangeListener;
    }


    /**
     * color is an ARGB value when first is true, otherwise a colour resource id.
     */
    class ColorItem {
        public int color;
        public boolean first;
    }

    public interface OnStateChangeListener {
        void onSendButtonClick(String text, int textColor, int textStroke, Typeface typeface);

        /**
         * The dialog closed without a send.
         */
        void onDismiss(String text, int textColor, int textStroke, Typeface typeface);

        /**
         * Back on an empty text.
         */
        void onCancel();
    }

    /**
     * The overlay's own stroke. The colours chosen are saved for the font.
     */
    private int getStrokeColor() {
        // The stroke always comes from the arguments. The manager receives stroke != 0 as its last
        // argument, so a zero stroke goes as false.
        final int stroke = getArguments().getInt("strokecolor");
        if (mTextColorAndStrokeManager != null) {
            mTextColorAndStrokeManager.saveTextColorAndStrokeString(getArguments().getLong("fontId"),
                    mTextColor, stroke, stroke != 0);
        }
        return stroke;
    }

    /**
     * The typeface of the overlay's font; null keeps the overlay's typeface.
     */
    private Typeface getTypeface() {
        final Fragment target = getTargetFragment();
        // Returns null when there is no target fragment, when it does not implement IFetch, or
        // when it lends no font manager.
        if (target instanceof IFetch && ((IFetch) target).getFontManager() != null) {
            return ((IFetch) target).getFontManager().getTypeface(getArguments().getLong("fontId"));
        }
        return null;
    }

    class ColorAdapter extends BaseAdapter {
        public List<ColorItem> list = new ArrayList<ColorItem>();

        public void setData(List<ColorItem> data) {
            // Appends rather than replaces, and ignores null or empty lists, so a second call
            // would duplicate the cells.
            if (data != null && data.size() != 0) {
                list.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ColorItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ItemViewMediator viewHolder;
            // Reuses the holder that ItemViewMediator's constructor stored as the view's tag.
            if (convertView == null) {
                viewHolder = new ItemViewMediator(parent);
                convertView = viewHolder.getView();
            } else {
                viewHolder = (ItemViewMediator) convertView.getTag();
            }
            ColorItem data = getItem(position);
            viewHolder.setData(data);
            // The selection mark shows only on the cell at the grid's checked position.
            if (colorList.getCheckedItemPosition() == position) {
                viewHolder.setSelected(true);
            } else {viewHolder.setSelected(false);}
            // A fresh listener is attached on every bind because it captures this position.
            viewHolder.setListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps do nothing while no state listener is set; the check mark does not move
                    // either.
                    if (null != mOnStateChangeListener) {
                        ItemViewMediator holder = (ItemViewMediator) v.getTag();
                        // Position 0 picks the argument color drawn in that cell. Other positions
                        // hold a color resource id.
                        if (position == 0) {
                            mTextColor = holder.getData().color;
                        } else {
                            // getColor resolves the resource id to ARGB, so mTextColor always
                            // holds a colour value.
                            mTextColor = getResources().getColor(holder.getData().color);
                        }
                        colorList.setItemChecked(position, true);
                    }

                }
            });
            return convertView;
        }
    }
    /**
     * Holds one grid cell's views and its ColorItem. It is stored as the root's tag, so the
     * adapter and the click handler can get it back.
     */
    private class ItemViewMediator {
        private View root;
        private CircularView image;
        private View select;
        private ColorItem _Data;

        ItemViewMediator(ViewGroup parent) {
            this.root = View.inflate(parent.getContext(), R.layout.textcolor_item, null);
            this.image = (CircularView)this.root.findViewById(R.id.color);
            this.select = this.root.findViewById(R.id.selected);
            this.root.setTag(this);
        }
        /**
         * Converts dp to pixels by display density, rounding to the nearest pixel: 3 dp at density
         * 1.5 gives 4.5 + 0.5 = 5.
         */
        public int dip2px(Context context, float dipValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        }

        public View getView() {
            return this.root;
        }

        public ColorItem getData() {
            return this._Data;
        }

        public void setListener(OnClickListener listener) {
            this.root.setOnClickListener(listener);
        }

        public void setSelected(boolean b) {
            this.select.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        public void setData(ColorItem data) {
            this._Data = data;
            // Cells marked first hold an ARGB int, drawn through a ColorDrawable; the others hold
            // a resource id for setImageResource.
            if (data.first) {
                image.setImageDrawable(new ColorDrawable(data.color));
            }else
                image.setImageResource(data.color);
        }
    }

    private class MyTextWatcher implements TextWatcher {
        private String text;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("EDITTEXT", "beforeTextChanged text : " + s + " start : " + start + " after : " + after + " count : " + count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This runs again for each change this method makes itself, through delete and
            // setText, so the cached text ends up matching the trimmed field.
            text = filterComposingText(s);
            int count = count(text);

            // The counter shows at most 10, even while the measured count is higher.
            limit.setText((count>10?10:count)+" / 10");

            // Text input more than the maximum number of characters, the excess part of the interception
            editStart = mEditView.getSelectionStart();
            editEnd = mEditView.getSelectionEnd();
            // Over the limit, the range from the char before the cursor to the selection end is
            // deleted, so the newest input at the cursor is what gets dropped. Example: ten
            // Chinese chars plus one more typed at the end give 11, so that last char is removed
            // and the cursor is put back at the end. With the cursor at 0 nothing is removed.
            if(count>10){
                if(editStart>0){
                    Toast.makeText(getActivity(),"你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
                    s.delete(editStart-1, editEnd);
                    mEditView.setText(s);
                    mEditView.setSelection(s.length());
                }
            }

        }

        /**
         * Null before the first change; otherwise the last text seen, without its composing part.
         */
        public String getText() {
            return text;
        }
    }
}
