/*
 * Sends a private message with a POST to /message/send. Form fields are built from the positional
 * req list, and MessageSendParser reads the reply. The success callback treats the server code
 * 10005 as an error instead of a result.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.MessageSendParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description:发送消息
 */
public class MsgSendLoader extends HttpLoader {

    public MsgSendLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    protected void  onLoadSuccess(int code, String content) {
        // Code 10005 goes to the listener's onLoadError with a null payload and skips the base
        // success path, so no parsing happens for it. Every other code is handled as a normal
        // success.
        if(code== 10005){
            vo.listener.onLoadError(code,null,operation);
        }else{
            super.onLoadSuccess(code, content);
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        vo = new RequestVo.Builder("/message/send", listener).
                requestType(RequestType.POST)
                .buildParams(fillParams(req))
                .buildParser(new MessageSendParser()).build();
    }

    /**
     * req holds, in order, recUid, the message text, v and then cid. Index 3 must be a Long,
     * because the cast unboxes it: an Integer throws ClassCastException and a null throws
     * NullPointerException. A cid of -1 means no cid field is sent, while 12 sends cid=12.
     */
    private RequestParams fillParams(List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("recUid", "" + req.get(0));
        // The text is passed as the raw object, unlike the other fields, which are turned into
        // strings.
        params.put("messageText", req.get(1));
        params.put("v", "" + req.get(2));
        if(((long)req.get(3))!=-1){
            params.put("cid", "" + req.get(3));
        }
        return params;
    }
}
