/*
 * Sets up the same /like/relation/users/v3 request and LikeListSubParser as the plain like-list
 * loader, and adds a cursor parameter. getNext and getUp each set the inherited operation to NEXT
 * or UP before calling sendReqData, reusing the vo built by the last init.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LikeListSubParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LikeUserListNew extends HttpLoader {



    public LikeUserListNew(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();

        params.put("cid", elements.get(0) + "");


        // Needs a second entry. A one-element list throws IndexOutOfBoundsException, and a null
        // cursor is sent as "null".
        params.put("cursor", elements.get(1) + "");

        vo = new RequestVo.Builder("/like/relation/users/v3", listennr).buildParams(params).buildParser(new LikeListSubParser()).build();
    }


    @Override
    public void getNext() {
        // Set before sendReqData, so this load is marked as NEXT.
        operation = DataLoader.LoadType.NEXT;
        sendReqData();
    }


    @Override
    public void getUp() {
        // Marks the load as UP, then sends with the existing vo.
        operation = DataLoader.LoadType.UP;
        sendReqData();
    }


}
