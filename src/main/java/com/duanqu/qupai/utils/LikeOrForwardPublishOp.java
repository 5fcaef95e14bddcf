/*
 * Sends like and forward requests for a content id over HTTP and reports each outcome to a
 * caller-supplied helper through modifyLikeState. Both operations post the id as cid, then map the
 * server reply to a message resource, a success flag and the like state to show. When the reply
 * checks out, the state is the opposite of the one sent; on any failure it is the one sent.
 * addLike keeps all per-request values in captured locals, while the forward path also stores them
 * in the like and likepublishhelper fields before handing off to forwardSuccess.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;

/**
 * Like or Forward
 */
public class LikeOrForwardPublishOp
{
    final int LIKE = 1;
    final int FORWARD = 2;
    final String likeApiName = "/opt/like/only";
    final String forwardApiName = "/opt/forward";
    final int resultErr = 1;
    LikeOrForwardPublishOpHelper likepublishhelper;
    boolean like;

    /**
     * Receives the string resource to show, whether the request succeeded, and the like state the
     * caller should display afterwards.
     */
    public interface LikeOrForwardPublishOpHelper{
        public void modifyLikeState(int resId, boolean status, boolean like);
    }

    /**
     * 转发
     */
    public void addForward(long contentid,boolean islike,LikeOrForwardPublishOpHelper likepublishhelper){
        RequestParams params = new RequestParams();
        // The id is sent as its decimal text, so 42 becomes "42".
        params.put("cid", "" + contentid);
        // Also captured per call; the fields are set again from these before forwardSuccess runs,
        // so each response reports with the values of its own request.
        like = islike;
        this.likepublishhelper = likepublishhelper;
        final boolean forwardLike = islike;
        final LikeOrForwardPublishOpHelper forwardHelper = likepublishhelper;
        // The post is asynchronous: addForward returns at once and one of the callbacks below
        // reports the outcome later.
        MicroChannelHttpClient.post(forwardApiName, params,
                                    new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode, Throwable error ,String content) {
                                            super.onFailure(statusCode, error ,content);
                                            // A network failure reports slow_network and leaves
                                            // the like state as it was sent.
                                            forwardHelper.modifyLikeState(R.string.slow_network,false,forwardLike);
                                        }

                                        @Override
                                        public void onSuccess(String content) {
                                            super.onSuccess(content);
                                            like = forwardLike;
                                            LikeOrForwardPublishOp.this.likepublishhelper = forwardHelper;
                                            forwardSuccess(content);
                                        }
                                    });

    }

    /**
     * Turns a forward reply into one helper call, reading the like and likepublishhelper fields
     * that onSuccess has just set.
     */
    private void forwardSuccess(String content){
        boolean isok = false;
        try {
            // A null result from checkResponse counts as failure. On JSONException the helper
            // gets slow_network only.
            isok = null != CommonDefine.checkResponse(content);
        } catch (JSONException e) {
            likepublishhelper.modifyLikeState(R.string.slow_network,false,like);
            e.printStackTrace();
            return;
        }
        if(isok)
        {
            if(like){
                // On success the state flips: a request sent with islike true reports
                // cacel_forward and false, and one sent with islike false reports success_forward
                // and true.
                likepublishhelper.modifyLikeState(R.string.cacel_forward, true,like?false:true);
            }else{
                likepublishhelper.modifyLikeState(R.string.success_forward, true,like?false:true);
            }
        }else{
                // A null result from checkResponse reports failed_forward with the state
                // unchanged.
                likepublishhelper.modifyLikeState(R.string.failed_forward, false,like);
        }
    }


    /**
     * 点赞
     */
    public void addLike(long contentid,boolean islike,LikeOrForwardPublishOpHelper likepublishhelper){
    	
        RequestParams params = new RequestParams();
        params.put("cid", "" + contentid);
        // Captured per call, so each response reports with the values of its own request.
        final boolean like = islike;
        final LikeOrForwardPublishOpHelper likepublishhelper1 = likepublishhelper;
        // Same request shape as addForward but against the like endpoint, and no fields are
        // touched, so overlapping calls can't see each other's values.
        MicroChannelHttpClient.post(likeApiName, params,
                                    new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode, Throwable error ,String content) {
                                            super.onFailure(statusCode, error ,content);
                                            likepublishhelper1.modifyLikeState(R.string.slow_network,false,like);

                                        }

                                        @Override
                                        public void onSuccess(String content) {
                                            super.onSuccess(content);


                                            boolean isok = false;
                                            try {
                                                // Same rules as forwardSuccess: null or a
                                                // JSONException means failure, and a JSONException
                                                // leads to one slow_network callback.
                                                isok = null != CommonDefine.checkResponse(content);
                                            } catch (JSONException e) {
                                                likepublishhelper1.modifyLikeState(R.string.slow_network,false,like);
                                                e.printStackTrace();
                                                return;
                                            }
                                            if(isok)
                                            {
                                                if(like){
                                                      // Success flips the state: islike true gives
                                                      // cacel_like with false, and islike false gives
                                                      // success_like with true.
                                                      likepublishhelper1.modifyLikeState(R.string.cacel_like,true,like?false:true);
                                                }else{
                                                      likepublishhelper1.modifyLikeState(R.string.success_like,true,like?false:true);
                                                }
                                            }else{
                                                 // A null result from checkResponse reports
                                                 // failed_like and keeps the state as sent.
                                                 likepublishhelper1.modifyLikeState(R.string.failed_like,false,like);
                                            }
                                        }
                                    });

    }
}
