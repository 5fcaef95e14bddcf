/*
 * Describes one HTTP request for HttpLoader: its address, path, need for a token, parameters,
 * parser, method and listeners. Builder gathers the values, and build checks that a path and a
 * load listener are present. It then fills the defaults of empty parameters, GET, the NORMAL
 * address and a DefaultParser, and a token is required unless isNeedToken(false) is called. The
 * fields are final, but the parameters object stays mutable, and HttpLoader writes page and token
 * entries into it.
 */
package com.duanqu.qupai.dao.http.client;

import android.text.TextUtils;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.parser.DefaultParser;
import com.duanqu.qupai.dao.http.parser.HttpParser;
import com.loopj.android.http.RequestParams;

public class RequestVo {
    public final BaseAddress                        address;
    public final String                             requestUrl;
    public final boolean                            needToken;
    /**
     * The same object the builder held, so every load adds its page and token entries to it.
     */
    public final RequestParams                      params;
    public final HttpParser<?> jsonParser;
    public final RequestType                        requesttype;
    public final LoadListenner listener;
    /**
     * May be null, in which case HttpLoader skips progress reports.
     */
    public final ProgressListener progressListener;


    public static class Builder {
        private BaseAddress address;
        private HttpParser<?> jsonParser;
        private RequestParams  params;
        private RequestType    requesttype;
        private boolean        needToken = true;
        private String         requestUrl;
        private LoadListenner loadListenner;
        private ProgressListener progressListener;
        /**
         * The path and the listener are checked only when build runs.
         */
        public Builder( final String url, final LoadListenner loadListenner) {
            this.requestUrl = url;
            this.loadListenner = loadListenner;
        }

        public Builder isNeedToken(boolean token) {
            this.needToken = token;
            return this;
        }

        /**
         * Passing null leaves the field empty, so build creates a fresh RequestParams.
         */
        public Builder buildParams(RequestParams p) {
            this.params = p;
            return this;
        }

        public Builder buildParser(final HttpParser<?> p) {
            this.jsonParser = p;
            return this;
        }

        public Builder requestType(RequestType request) {
            this.requesttype = request;
            return this;
        }

        public Builder progressListener(ProgressListener l) {
            this.progressListener = l;
            return this;
        }

        public Builder buildAddress(BaseAddress address){
            this.address = address;
            return this;
        }

        public RequestVo build(){
            initEmptyFieldsWithDefaultValues();
            return new RequestVo(this);
        }
        private void initEmptyFieldsWithDefaultValues() {
            // TextUtils.isEmpty treats null and "" alike, so either one throws
            // IllegalArgumentException.
            if (TextUtils.isEmpty(requestUrl)) {
                throw new IllegalArgumentException("no request url!");
            }
            if (loadListenner == null) {
                throw new IllegalArgumentException("load listener is null!");
            }
            if (params == null) {
                params = new RequestParams();
            }
            if (requesttype == null) {
                requesttype = RequestType.GET;
            }
            if(address == null){
                address = BaseAddress.NORMAL;
            }
            if (jsonParser == null) {
                jsonParser = new DefaultParser();
            }

        }

    }

    /**
     * Reachable only through Builder.build, after the defaults are filled.
     */
    private RequestVo(Builder builder) {
       this.address = builder.address;
       this.requestUrl = builder.requestUrl;
       this.needToken = builder.needToken;
       this.params =  builder.params;
       this.jsonParser =  builder.jsonParser;
       this.requesttype =  builder.requesttype;
       this.listener = builder.loadListenner;
       this.progressListener = builder.progressListener;

    }
}
