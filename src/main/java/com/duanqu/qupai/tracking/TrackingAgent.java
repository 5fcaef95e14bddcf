/*
 * Chooses the event-tracking implementation at runtime. A class registered through
 * setImplementation is instantiated reflectively on every getInstance call; otherwise one shared
 * do-nothing stub is returned. Either way the instance gets the context before it is handed out.
 * The nested classes hold the event name strings passed to sendEvent.
 */
package com.duanqu.qupai.tracking;

import android.content.Context;

import com.duanqu.qupai.utils.Assert;

import java.util.HashMap;

public abstract class TrackingAgent {

    public static final String META_KEY = "com.duanqu.qupai.TrackingAgentImpl";

    /**
     * Null until setImplementation runs; the class needs an accessible no-argument constructor for
     * newInstance to succeed.
     */
    private static Class<? extends TrackingAgent> _Impl;

    /**
     * Shared by all callers when no implementation is registered; every method is empty, so it
     * keeps no context and sends nothing.
     */
    private final static TrackingAgent STUB = new TrackingAgent() {
        @Override
        public void setContext(Context ACTIVITY) {

        }

        @Override
        public void sendEvent(String event) {

        }

        @Override
        public void sendEventValue(String event, HashMap<String, String> val) {

        }
    };

    public static void setImplementation(Class<? extends TrackingAgent> clazz) {
        _Impl = clazz;
    }

    public static TrackingAgent getInstance(Context ACTIVITY) {
        TrackingAgent inst;
        if (_Impl != null) {
            try {
                // A new object is created per call, so implementation state is not shared between
                // getInstance results.
                inst = _Impl.newInstance();
            } catch (Exception e) {
                // Any instantiation failure is handed to Assert.fail, and its return value is cast
                // and returned in place of an agent.
                return (TrackingAgent) Assert.fail(e);
            }
        }
        else {
            inst = STUB;
        }
        // Runs for the stub too, so callers never need to set the context themselves.
        inst.setContext(ACTIVITY);
        return inst;
    }

    public abstract void setContext(Context ACTIVITY);

    public abstract void sendEvent(String event);

    public abstract void sendEventValue(String event, HashMap<String, String> val);


    public static class RECORDER {
        /** 传统引导_UI埋点* */
        public static final String NEXT_WITH_GUIDE = "Conventional guide_Rec_next";

        /** 无引导_UI埋点* */
        public static final String NEXT_WITHOUT_GUIDE = "Rec_next";

        /** 取消_UI埋点* */
        public static final String CANCEL = "Rec_X_Give up";

        /** 重来_UI埋点* */
        public static final String RESET = "Rec_X_Re";

        /** 进趣拍库_UI埋点* */
        public static final String TO_GALLERY = "Rec_qupaiku";

    }

    public static class EDITOR {
        /** 传统引导_UI埋点* */
        public static final String NEXT_WITH_GUIDE = "Conventional guide_Pre_next";

        /** 无引导_UI埋点* */
        public static final String NEXT_WITHOUT_GUIDE = "Pre_next";

        /** 取消，返回拍摄页_UI埋点* */
        public static final String BACK_TO_RECORDER = "Pre_X_Re";

        /** 保存到趣拍库_UI埋点* */
        public static final String SAVE_TO_LOCAL = "Pre_X_Prequpaiku";

    }
}
