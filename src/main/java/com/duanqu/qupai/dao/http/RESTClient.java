/*
 * Builds and starts HTTP loaders for the user's tag list. Each public method creates an anonymous
 * Loader whose instance initializer sets vo, then calls loadData, which is a RELOAD, right away.
 * It returns the loader so the caller can cancel it or read its paging state, and results arrive
 * through the given LoadListenner.
 */
package com.duanqu.qupai.dao.http;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.HttpParser;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RESTClient {
    private final TokenClient _TokenClient;
    public RESTClient(TokenClient tokenClient) {
        _TokenClient = tokenClient;
    }

    public HttpLoader getAvailableTagList(LoadListenner listener) {
        // The double-brace initializer runs after the HttpLoader constructor, so vo is set before
        // loadData below; the request keeps the builder defaults of GET, the NORMAL address and a
        // token.
        HttpLoader loader = new Loader() {{
            RequestVo.Builder builder = new RequestVo.Builder("/all/user/tags", listener)
                    .buildParser(new ObjectParser<String[]>(String[].class));

            vo = builder.build();
        }};

        loader.loadData();

        return loader;
    }

    public HttpLoader setUserTagList(String[] selection, LoadListenner listener) {

        // The selected tags travel as one 'tags' parameter, joined with '|' as separator.
        final String tag_list = StringUtil.join("|", selection);

        HttpLoader loader = new Loader() {{
            RequestParams params = new RequestParams("tags", tag_list);

            // Only the method is changed here; the token and base address keep the builder
            // defaults.
            RequestVo.Builder builder = new RequestVo.Builder("/setting/user/tags", listener)
                    .buildParams(new RequestParams("tags", tag_list))
                    .requestType(RequestType.POST);

            vo = builder.build();
        }};

        loader.loadData();

        return loader;
    }


    /**
     * Turns the envelope's data string into an instance of the class given at construction,
     * through HttpParser.parserJsonObject.
     */
    private static class ObjectParser<T> extends HttpParser<T> {

        private final Class<T> _Class;

        public ObjectParser(final Class<T> cls) {
            _Class = cls;
        }
        @Override
        public T parseJSON(String jsonString) throws JSONException {

            return parserJsonObject(_Class , jsonString);
        }
    }
    /**
     * Loaders here are configured only by setting vo, so the DataLoader init entry point is
     * refused.
     */
    private class Loader extends HttpLoader {

        protected Loader() {
            super(_TokenClient);
        }

        @Override
        public void init(LoadListenner loadListenner, ProgressListener progressListener, List<Object> objectList) {
            throw new UnsupportedOperationException();
        }
    }
}
