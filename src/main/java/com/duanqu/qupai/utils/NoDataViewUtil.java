/*
 * Builds the placeholder views shown when there is no data, inflating one of three layouts through
 * FontUtil and setting the message text. In each overload, a null listener hides the retry button
 * and leaves only the message, while a non-null listener is attached to that button. The overloads
 * differ in layout and in how the image and the button label are handled.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;

/**
 *
 *  没有数据时候  显示的view
 */
public class NoDataViewUtil {

    public static final int NO_NEWS = 1;     //暂无消息
    public static final int NO_COMMENT = 2;  //暂无评论
    public static final int NO_PEOPLE = 3;   //暂无好友
    public static final int NO_VIDEO = 4;    //暂无录制
    public static final int NO_TAG = 5;      //暂无标签

    //1.有Button
    public static View getNoDataView(Context context, View.OnClickListener listener, int messageId) {
        // messageId is a string resource id passed to TextView.setText(int). load_no_text,
        // button_try and no_data_iv must exist in this layout, or findViewById returns null.
        View view = FontUtil.applyFontByInflate(context, R.layout.no_data_view_button, null, false);
        TextView textView = (TextView) view.findViewById(R.id.load_no_text);
        Button button = (Button) view.findViewById(R.id.button_try);
        ImageView no_data_iv = (ImageView) view.findViewById(R.id.no_data_iv);

        if (listener == null) {
            // With no listener, both the button and the image are hidden, leaving only the text.
            button.setVisibility(View.GONE);
            no_data_iv.setVisibility(View.GONE);
            textView.setText(messageId);
        } else {
            no_data_iv.setVisibility(View.VISIBLE);
            button.setText(context.getResources().getString(R.string.no_data_try_again));
            textView.setText(messageId);
            button.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Same flow on the no_data_view_button_only layout, but a null listener hides only the button,
     * so the image keeps whatever visibility the layout gives it.
     */
    public static View getNoDataView(Context context, View.OnClickListener listener, int messageId,boolean isOther) {
        View view = FontUtil.applyFontByInflate(context, R.layout.no_data_view_button_only, null, false);
        TextView textView = (TextView) view.findViewById(R.id.load_no_text);
        Button button = (Button) view.findViewById(R.id.button_try);
        ImageView no_data_iv = (ImageView) view.findViewById(R.id.no_data_iv);

        if (listener == null) {
            button.setVisibility(View.GONE);
            textView.setText(messageId);
        } else {
            no_data_iv.setVisibility(View.VISIBLE);
            button.setText(context.getResources().getString(R.string.no_data_try_again));
            textView.setText(messageId);
            button.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Takes the message and the button label as CharSequence instead of resource ids. This layout
     * has no image lookup.
     */
    public static View getNoDataView(Context context, View.OnClickListener listener, CharSequence message,CharSequence txt) {
        View view = FontUtil.applyFontByInflate(context, R.layout.no_data_view_text, null, false);
        TextView textView = (TextView) view.findViewById(R.id.load_no_text);
        Button button = (Button) view.findViewById(R.id.button_try);

        if (listener == null) {
            button.setVisibility(View.GONE);
            textView.setText(message);
        } else {
            button.setVisibility(View.VISIBLE);
            // Appending an empty string turns txt into a plain String, so any styling spans it
            // carried are not shown on the button.
            button.setText(txt+"");
            textView.setText(message);
            button.setOnClickListener(listener);
        }
        return view;
    }

}
