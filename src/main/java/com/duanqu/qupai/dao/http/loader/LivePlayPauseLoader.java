/*
 * Reports to /live/play/pause on the LIVE base address when playback pauses, sending the
 * properties of a LivePlayPauseBean as POST form fields. The inherited init entry point is left
 * empty, so callers prepare the request through initReq. The bean's string constants are the
 * form-field names that initReq writes, one per bean property.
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

/**
 * <p/>
 * Description: 播放状态暂停时调用地址
 */
public class LivePlayPauseLoader extends HttpLoader {

    public LivePlayPauseLoader(TokenClient tc) {
        super(tc);
    }

    /**
     * Deliberately empty: init builds nothing here, so vo is not set by this class unless initReq
     * is called.
     */
    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {

    }

    /**
     * Copies each bean property into form parameters and stores a POST RequestVo in vo. The
     * listener goes to the builder, and progress is not used.
     */
    public void initReq(LoadListenner listenner, ProgressListener progress, LivePlayPauseBean playPause) {
        // A null bean is rejected at once with IllegalArgumentException, before any getter is
        // called on it.
        if (playPause == null) {
            throw new IllegalArgumentException();
        }
        RequestParams params = new RequestParams();
        // The long ids become text by concatenation with an empty string, so a liveId of 42 is
        // sent as "42".
        params.put(LivePlayPauseBean.LIVE_ID, playPause.getLiveId()+"");
        params.put(LivePlayPauseBean.UID, playPause.getUid()+"");
        params.put(LivePlayPauseBean.CARRIER, playPause.getCarrier());
        params.put(LivePlayPauseBean.IP, playPause.getIp());
        // The network type goes out under the field name "networks", not under the property's own
        // name.
        params.put(LivePlayPauseBean.NETWORK_TYPE, playPause.getNetworkType());
        params.put(LivePlayPauseBean.PLATFORM, playPause.getPlatform());
        // time is passed as a long straight to put, unlike the ids above, which are turned into
        // strings first.
        params.put(LivePlayPauseBean.TIME, playPause.getTime());
        vo = new RequestVo.Builder("/live/play/pause", listenner).buildAddress(BaseAddress.LIVE)
                .buildParams(params).requestType(RequestType.POST).build();
    }


    /**
     * Holds one pause report. Fields stay unset until the setters run, so an unset id or time is 0
     * and an unset string is null when initReq reads it.
     */
    public static class LivePlayPauseBean {
        public static final String LIVE_ID = "liveid";
        public static final String UID = "uid";
        public static final String CARRIER = "carrier";
        public static final String IP = "ip";
        public static final String NETWORK_TYPE = "networks";
        public static final String PLATFORM = "platform";
        public static final String TIME = "time";
        /** 用户ID **/
        private long uid;
        /** 直播ID **/
        private long liveId;
        /** 设备平台 **/
        private String platform;
        /** 时间戳 **/
        private long time;
        /** 用户当前IP地址 **/
        private String ip;
        /** 用户当前网络类型 **/
        private String networkType;
        /** 用户当前运行商 **/
        private String carrier;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public long getLiveId() {
            return liveId;
        }

        public void setLiveId(long liveId) {
            this.liveId = liveId;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getNetworkType() {
            return networkType;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public String getCarrier() {
            return carrier;
        }

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }
    }
}
