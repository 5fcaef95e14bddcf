package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * The tab strip of the message, topic and search screens; its message listener sets the unread
 * dots of the private message tab (0) and the notice tab (1).
 */
public class PagerSlidingTabStripInvite extends PagerSlidingTabStrip {

    private static final Map<String, Integer> MESSAGE_TAB_OF_PROPERTY = new HashMap<String, Integer>();

    static {
        MESSAGE_TAB_OF_PROPERTY.put("message", 0);
        MESSAGE_TAB_OF_PROPERTY.put("notice", 1);
    }

    private final PropertyChangeListener mMsgPropertyChangeListener = new UnreadPropertyListener(MESSAGE_TAB_OF_PROPERTY);

    public PagerSlidingTabStripInvite(Context context) {
        super(context);
    }

    public PagerSlidingTabStripInvite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PropertyChangeListener getMsgPropertyChangeListener() {
        return mMsgPropertyChangeListener;
    }
}
