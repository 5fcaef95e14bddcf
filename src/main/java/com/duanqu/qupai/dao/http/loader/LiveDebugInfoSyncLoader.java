/*
 * Sends a POST to /live/debug/status at the LIVE base address, carrying whatever name–value pairs
 * the caller supplies. The overridden init leaves vo untouched, so the request is set up only
 * through initRequest. The public constants are parameter names a caller can use when building
 * those pairs. initRequest copies every pair's name and value into RequestParams as given, without
 * checking them against these constants.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 设备信息记录接口
 */
public class LiveDebugInfoSyncLoader extends HttpLoader {

    public LiveDebugInfoSyncLoader(TokenClient tc) {
        super(tc);
    }

    /**
     * Public key names for the NameValuePair list. initRequest does not reference them, so a
     * pair's name reaches the request only as the caller spells it.
     */
    public final static String UID = "uid";
    public final static String LIVE_ID = "liveId";
    public final static String DEVICE_MODEL = "deviceModel";
    public final static String PLATFORM = "platform";
    public final static String SYSTEM_VERSION = "systemVersion";
    public final static String NETWORK_TYPE = "networks";
    public static final String OPERATOR = "carrier";
    public final static String BATTERY_STATUS = "batteryStatus";
    public final static String CPU_STATUS = "cpuStatus";
    public final static String RAM_STATUS = "ramStatus";
    public final static String PUSH_RESOLUTION = "pushResolution";
    public final static String PUSH_SPEED = "pushSpeed";
    public final static String PUSH_COUNT = "pushCount";
    public final static String PLAY_RESOLUTION = "playResolution";
    public final static String PLAY_SPEED = "playSpeed";
    public final static String PLAY_COUNT = "playCount";
    public final static String ROLE = "role";
    public final static String FRAME_RATE = "frameRate";
    public final static String BUFFER = "buffer";
    public final static String DELAY = "delay";
    public final static String TAKE_RESOLUTION = "takeResolution";

    /**
     * Takes no action; the element-list entry point does not build a request here.
     */
    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {

    }

    public void initRequest(LoadListenner listennr, ProgressListener progressListener,
                            List<NameValuePair> nvps) {
        RequestParams params = new RequestParams();

        // A null list gives a request with no parameters, and an empty list gives the same.
        if (nvps != null) {
            for (NameValuePair nvp : nvps) {
                // Copies each pair in list order under its own name, e.g. a pair named PUSH_SPEED
                // with value "512" is sent as pushSpeed=512.
                params.put(nvp.getName(), nvp.getValue());
            }
        }


        vo = new RequestVo.Builder("/live/debug/status", listennr).buildAddress(BaseAddress.LIVE)
                .requestType(RequestType.POST).
                buildParams(params).
                build();
    }
}
