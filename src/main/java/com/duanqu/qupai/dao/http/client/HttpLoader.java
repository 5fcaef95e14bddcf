/*
 * Sends the request described by vo through HttpClient, keeps the page state and reports outcomes
 * to vo.listener. loadData picks a reload, the next page or the first page, and sendReqData adds
 * the token and dispatches GET or POST. The response handler parses the envelope, records the
 * server time, and maps status codes either to listener errors or to onLoadSuccess. Delayed errors
 * run through MyHandler, and cancels run on one thread shared by all loaders, which clears
 * cancelSuccessed so a cancelled request's callbacks are dropped.
 */
package com.duanqu.qupai.dao.http.client;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.http.parser.ResponseData;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public abstract class HttpLoader implements DataLoader {

    /**
     * Holds the loader weakly, so a pending delayed message does not keep it alive; once the
     * loader is collected, the message is ignored. DELAY_MAXIMUM, SERVER_ERROR and UNBIND become
     * listener errors 40054, 40055 and 30088, and DELAY_LOAD triggers a reload.
     */
    static class MyHandler extends Handler  {

        private WeakReference<HttpLoader> weakLoader;

        public MyHandler(HttpLoader loader) {
            this.weakLoader = new WeakReference<>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            final HttpLoader loader = weakLoader.get();

            if (loader != null) {
                if(msg.what == DELAY_MAXIMUM){
                    loader.vo.listener.onLoadError(40054, null, loader.operation);
                }else if( msg.what == SERVER_ERROR){
                    loader.vo.listener.onLoadError(40055, null, loader.operation);
                }else if (msg.what == DELAY_LOAD){
                    loader.loadData(LoadType.RELOAD);
                }else if(msg.what == UNBIND){
                    loader.vo.listener.onLoadError(30088, null, loader.operation);
                }
                super.handleMessage(msg);
            }
        }
    }
    protected static final int DELAY_MAXIMUM = 1;
    protected static final int SERVER_ERROR            = 2;
    protected static final int DELAY_LOAD              = 3;
    protected static final int UNBIND                  = 4;

    /**
     * One-based page number: getNext advances it, getUp resets it, and a failed next-page load
     * steps it back.
     */
    private int mPage = 1;
    /**
     * Written on the calling thread and read on the cancel thread; it stays null until the first
     * request is sent.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile RequestHandle requestHandler;                                  //请求服务器的请求句柄
    /**
     * Last parsed envelope; getNext and the paging getters read its page count.
     */
    private ResponseData response;                                                 //信封头
    /**
     * While true, response callbacks reach the listener. Each new load sets it true, and a
     * successful cancel of the current request sets it false.
     */
    volatile boolean  cancelSuccessed  = true;                    //请求响应标识
    protected LoadType operation;
    protected Handler handler;
    protected RequestVo vo;
    private boolean isAllowLoadData = true;

    private Handler mCancelHandler;
    /**
     * A single thread for all loaders, started by the first constructor.
     */
    private static final HandlerThread httpsCancelHandler = new HandlerThread("HttpsCancel");

    private final AsyncHttpResponseHandler asyncHttpResponse = new TextHttpResponseHandler() {
        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            if (vo.progressListener != null && bytesWritten <= totalSize) {
                // Multiplies in long so that large uploads cannot overflow int: 30,000,000 of
                // 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50. Zero percent is not
                // reported.
                final int progress = (int) ((long) bytesWritten * 100 / totalSize);
                if( progress > 0 ) {
                    vo.progressListener.onProgressUpdate(progress);
                }
            }
            super.onProgress(bytesWritten, totalSize);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.d("HttpClient", responseString);

            // Callbacks of a request whose cancel succeeded stop here, so the listener hears
            // nothing; an envelope that fails to parse is reported below as 40055.
            if (cancelSuccessed) {
                try {
                    response = vo.jsonParser.checkResponse(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = null;
                }
                if (response != null) {
                    // 设置当前服务时间
                    if(null != mTokenClient){
                        // The server time is saved before the code check, so it is recorded for
                        // error envelopes too.
                        TokenManager tokenManager = mTokenClient.getTokenManager();
                        if(null != tokenManager){
                            tokenManager.saveServerTime(response.getTime());
                        }
                    }
                    int code = response.getCode();
                    String data = response.getData();
                    // Both codes invalidate the token and reach the listener as 10101, so a 10002
                    // reply arrives as 10101.
                    if (code == 10101
                            || code == 10002) {

                        // invalidate token
                        if(null != mTokenClient){
                            TokenManager tokenManager = mTokenClient.getTokenManager();
                            if(null != tokenManager){
                                tokenManager.invalidateToken(2);
                            }
                        }
                        // reduce the page no to the previous page
                        if (operation == LoadType.NEXT && mPage > 1) {
                            --mPage;
                        }
                        vo.listener.onLoadError(10101,null,operation);
                    } else if (code == 10001) {
                        vo.listener.onLoadError(10001, null, operation);
                    } else if (code == 10004) {
                        vo.listener.onLoadError(10004, null, operation);
                    } else if( code == 10003){
                        vo.listener.onLoadError(10003, null, operation);
                    } else {
                        // Any other code, 200 or not, goes to onLoadSuccess, which decides between
                        // data and error.
                        onLoadSuccess(code, data);
                    }
                } else {
                    vo.listener.onLoadError(40055, null, operation);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            throwable.printStackTrace();
            // The page steps back even for a cancelled request, so the next NEXT asks for the same
            // page again: a failed move from page 2 to page 3 leaves mPage at 2.
            if (operation == LoadType.NEXT && mPage > 1) {
                --mPage;
            }
            if (cancelSuccessed) {
                onLoadFailed(statusCode, throwable, responseString);
            }
        }

    };

    private TokenClient mTokenClient;
    /**
     * The shared cancel thread starts with the first loader, so cancel runs off the caller's thread. MyHandler uses the
     * constructing thread's Looper, so that thread must have one.
     */
    protected HttpLoader(TokenClient client) {
        synchronized (HttpLoader.class) {
            if (httpsCancelHandler.getState() == Thread.State.NEW) {
                httpsCancelHandler.start();
            }
        }
        // Cancels the handle carried in msg.obj, where a nonzero arg1 means it may interrupt. Only
        // when that handle is still the current request does the outcome change cancelSuccessed,
        // so cancelling an older request leaves a newer one's callbacks flowing.
        mCancelHandler = new Handler(httpsCancelHandler.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                final RequestHandle handle = (RequestHandle) msg.obj;
                if (handle != null) {
                    synchronized (mCancelHandler) {
                        final boolean cancelled = handle.cancel(msg.arg1 != 0);
                        if (handle == requestHandler) {
                            cancelSuccessed = !cancelled;
                        }
                    }
                }
            }
        };
        // Checked only when assertions are enabled; with a null client, requests that need a token
        // end in UNBIND.
        assert client != null;
        mTokenClient = client;

        handler =  new MyHandler(this);
    }

    private void sendSeqToServerByType(LoadType loadtype){
        // Resetting here lets this new request's callbacks through even if an earlier request was
        // cancelled; a load type other than these three sends nothing.
        cancelSuccessed = true;
        if( loadtype == LoadType.NEXT ){
            getNext();
        }else if( loadtype == LoadType.RELOAD ){
            reload();
        } else if( loadtype == LoadType.UP ){
            getUp();
        }
    }

    public void getNext(){
        operation = LoadType.NEXT;
        // With no envelope yet, or with zero pages, the request goes out with the page parameter
        // unchanged.
        if( response != null && response.getPages() != 0 ){
            int total_page = response.getPages();
            // With 5 pages and mPage 5, error 40054 reaches the listener after 300 ms and nothing
            // is sent; with mPage 2, the page parameter becomes 3.
            if( mPage >= total_page ){
                //已到最后一页
                //延时发送，避免一些不必要的麻烦
                handler.sendEmptyMessageDelayed(DELAY_MAXIMUM,300);
                return;
            }
            vo.params.put("page",String.valueOf(++mPage));
        }

        sendReqData();
    }

    public void getUp(){
        operation = LoadType.UP;
        // Sets mPage to 1 and the page parameter to '1' in one step.
        vo.params.put("page",String.valueOf(mPage = 1));
        sendReqData();
    }

    public void reload(){
        operation = LoadType.RELOAD;
        // Resends vo.params as they stand, so the page parameter keeps its last value.
        sendReqData();
    }

    protected void sendReqData(){
        //需要传token的 并且tokenClient已经bindCompleted
        if(vo.needToken){
            if(null != mTokenClient && mTokenClient.isBindCompleted()){
                vo.params.put("token",mTokenClient.getTokenManager().getToken());
            }else{
                handler.sendEmptyMessageDelayed(UNBIND,300);
                return;
            }
        }
        // HEAD and PUT send nothing and leave requestHandler as it was.
        if( vo.requesttype == RequestType.GET ){
           //doGet
            requestHandler = HttpClient.get(vo.requestUrl, vo.params, asyncHttpResponse,vo.address);
        }else if( vo.requesttype == RequestType.POST ){
            //doPost
            requestHandler = HttpClient.post(vo.requestUrl, vo.params, asyncHttpResponse,vo.address);
        }
    }

    public void setAllowLoadData(boolean isAllowLoadData) {
        this.isAllowLoadData = isAllowLoadData;
    }

    public void loadData(){
        loadData( LoadType.RELOAD );
    }

    @Override
    public void loadData(LoadType loadtype) {
        if(isAllowLoadData){
            assert vo != null;
            sendSeqToServerByType(loadtype);
        }
    }

    public boolean isLastPage(){
        // False before any envelope arrives; with zero pages it is true, since mPage never drops
        // below 1.
        return ( response != null && mPage >= response.getPages() );
    }

    public int getCurrPage(){
        return mPage;
    }

    public int getPage(){
        // These getters return 0, 0 and null until an envelope has been parsed.
        return response == null ? 0 : response.getPages();
    }

    public int getTotal(){
        return response == null ? 0 : response.getTotal();
    }

    public String getMessage(){
        return response == null ? null : response.getMessage();
    }

    public void cancel() {
        cancel(true);
    }

    public boolean isCancel(){
        return requestHandler == null ? false : requestHandler.isCancelled();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // The handle is captured now and cancelled later on the shared cancel thread; a null
        // handle turns that message into a no-op.
        mCancelHandler.obtainMessage(1, mayInterruptIfRunning ? 1 : 0, 0, requestHandler).sendToTarget();
    }

    protected void onLoadSuccess(int code, String dataContent) {
        // A 200 with empty data ends with a null result. Data that parses to null, or that throws
        // either JSON exception, is reported as 40012. Any other code goes to onLoadError together
        // with the raw data string.
        if (code == 200) {
            if (TextUtils.isEmpty(dataContent)) {
                vo.listener.onLoadEnd(null, code, operation);
            } else {
                Object obj = null;
                try {
                    obj = vo.jsonParser.parseJSON(dataContent);
                } catch (JSONException e) {
                    // 解析异常
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    vo.listener.onLoadEnd(obj, code, operation);
                } else {
                    vo.listener.onLoadError(40012, null, operation);//客户端json解析错误
                }
            }
        } else {
            vo.listener.onLoadError(code, dataContent, operation);
        }
    }

    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        // Every transport failure reaches the listener as 40056, whatever the status code.
        vo.listener.onLoadError(40056, null, operation);
    }
}
