/*
 * Base fragment for the themed live screens. In onCreate it reads a theme id and a NewLiveForm
 * from the arguments and listens for style messages on the live form's MQTT topic. It also
 * supplies an inflater wrapped in the theme. A received style key maps to a theme id through
 * LiveStyleKeyUtil; a positive id is stored and forwarded with the key to the hosting
 * LiveThemeActivity. The message action is registered under key 5 in onCreate and unregistered in
 * onDestroy.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.R;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttStyleForm;
import com.duanqu.qupai.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.utils.LiveStyleKeyUtil;

public class LiveThemeFragment extends BaseFragment {



    /** theme resource id */
    public static final String EXTRA_THEME_ID = "extra_theme_id";
    /** live form for live show */
    public static final String EXTRA_LIVE_FORM = "extra_live_form";

    /** assign theme to window */
    protected int mThemeId;
    protected NewLiveForm mLiveForm;
    private Resources.Theme mTheme;

    protected TokenClient mTokenClient;

    /**
     * Stores the id, asks the activity to apply it, and records the key in mLiveForm so the form
     * matches the current style.
     */
    public void changeTheme(int themeId, String styleKey) {
        this.mThemeId = themeId;
        ((LiveThemeActivity)getActivity()).changeTheme(mThemeId, styleKey);

        mLiveForm.setStyleKey(styleKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrieveArgs();

        mTokenClient = ((LiveThemeActivity)getActivity()).getTokenClient();

        // The action is bound to the live form's topic and parses payloads as MqttStyleForm.
        MqttMessageAction<MqttStyleForm> mqttStyleAction = new MqttMessageAction<MqttStyleForm>(mLiveForm.getTopic(), MqttStyleForm.class) {

            @Override
            public boolean onReceiveMqttMessage(MqttStyleForm mqttStyleForm, long time, String topicId) {
                // Messages for other topics are ignored, but the method returns true in every
                // case.
                if(topicId.equals(mLiveForm.getTopic())) {
                    String styleKey = mqttStyleForm.getKey();
                    int themeId = LiveStyleKeyUtil.getThemeId(styleKey);
                    // Keys that map to an id of 0 or less leave the theme unchanged.
                    if(themeId > 0) {
                        changeTheme(themeId, styleKey);
                    }
                }
                return true;
            }
        };
        // The same key 5 is unregistered in onDestroy, so the two values must stay equal.
        MqttMsgHandler.getInstance().registerMsgAction(5, mqttStyleAction);
    }

    protected LayoutInflater getThemeInflater(LayoutInflater inflater) {
        //set content view after set theme
        ContextThemeWrapper mContextWrapper = new ContextThemeWrapper(getActivity(), mThemeId); // custom theme
        // mTheme is set only here, so getTheme returns null until a themed inflater has been
        // requested.
        mTheme = mContextWrapper.getTheme();
        LayoutInflater lf = inflater.cloneInContext(mContextWrapper);
        return lf;
    }

    public Resources.Theme getTheme() {
        return mTheme;
    }

    public void showToastInfo(int info) {
        ((LiveThemeActivity) getActivity()).showToastInfo(info);
    }

    public void showToastInfo(String info) {
        ((LiveThemeActivity) getActivity()).showToastInfo(info);
    }

    /**
     * check EXTRA_LIVE_FORM before retain for {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    private void retrieveArgs() {
        Bundle args = getArguments();
        // Arguments are required; a fragment created without setArgs fails here in onCreate.
        if(args == null) {
            throw new IllegalArgumentException("there's no EXTRA_LIVE_FORM");
        }
        // Falls back to R.style.LiveTheme_Show when no theme id was stored.
        mThemeId = args.getInt(EXTRA_THEME_ID, R.style.LiveTheme_Show);
        // Subclasses and the MQTT action use mLiveForm without null checks, so setArgs must supply
        // a form.
        mLiveForm = (NewLiveForm) args.getSerializable(EXTRA_LIVE_FORM);
    }

    /**
     * Must be called before the fragment is added, as newInstance does, because onCreate reads
     * these arguments.
     */
    protected void setArgs(int themeId, NewLiveForm newLiveForm) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_THEME_ID, themeId);
        bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        setArguments(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MqttMsgHandler.getInstance().unregisterMsgAction(5);
    }
}
