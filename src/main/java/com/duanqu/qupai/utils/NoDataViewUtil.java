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
    public static View getNoDataView(Context paramContext, View.OnClickListener paramOnClickListener, int paramMessageId) {
        View localView = FontUtil.applyFontByInflate(paramContext, R.layout.no_data_view_button, null, false);
        TextView localTextView = (TextView) localView.findViewById(R.id.load_no_text);
        Button localButton = (Button) localView.findViewById(R.id.button_try);
        ImageView no_data_iv = (ImageView) localView.findViewById(R.id.no_data_iv);

        if (paramOnClickListener == null) {
            localButton.setVisibility(View.GONE);
            no_data_iv.setVisibility(View.GONE);
            localTextView.setText(paramMessageId);
        } else {
            no_data_iv.setVisibility(View.VISIBLE);
            localButton.setText(paramContext.getResources().getString(R.string.no_data_try_again));
            localTextView.setText(paramMessageId);
            localButton.setOnClickListener(paramOnClickListener);
        }
        return localView;
    }

    public static View getNoDataView(Context paramContext, View.OnClickListener paramOnClickListener, int paramMessageId,boolean isOther) {
        View localView = FontUtil.applyFontByInflate(paramContext, R.layout.no_data_view_button_only, null, false);
        TextView localTextView = (TextView) localView.findViewById(R.id.load_no_text);
        Button localButton = (Button) localView.findViewById(R.id.button_try);
        ImageView no_data_iv = (ImageView) localView.findViewById(R.id.no_data_iv);

        if (paramOnClickListener == null) {
            localButton.setVisibility(View.GONE);
            localTextView.setText(paramMessageId);
        } else {
            no_data_iv.setVisibility(View.VISIBLE);
            localButton.setText(paramContext.getResources().getString(R.string.no_data_try_again));
            localTextView.setText(paramMessageId);
            localButton.setOnClickListener(paramOnClickListener);
        }
        return localView;
    }

    public static View getNoDataView(Context paramContext, View.OnClickListener paramOnClickListener, CharSequence paramCharSequence,CharSequence txt) {
        View localView = FontUtil.applyFontByInflate(paramContext, R.layout.no_data_view_text, null, false);
        TextView localTextView = (TextView) localView.findViewById(R.id.load_no_text);
        Button localButton = (Button) localView.findViewById(R.id.button_try);

        if (paramOnClickListener == null) {
            localButton.setVisibility(View.GONE);
            localTextView.setText(paramCharSequence);
        } else {
            localButton.setVisibility(View.VISIBLE);
            localButton.setText(txt+"");
            localTextView.setText(paramCharSequence);
            localButton.setOnClickListener(paramOnClickListener);
        }
        return localView;
    }

}
