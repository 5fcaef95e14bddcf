/*
 * Builds start requests for the video and the photo screens. Each request gets its own new
 * VideoSessionClientFactoryImpl and null as its second argument.
 */
package com.duanqu.qupai.app;

import com.duanqu.qupai.PhotoActivity;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.engine.session.SessionClientFactory;

public class VideoSessionRequests {

    public static VideoActivity.Request videoRequest(){

        SessionClientFactory factory = new VideoSessionClientFactoryImpl();
        return new VideoActivity.Request(factory,null);
    }

    public static PhotoActivity.Request photoRequest(){

        SessionClientFactory factory = new VideoSessionClientFactoryImpl();
        return new PhotoActivity.Request(factory,null);
    }

}
