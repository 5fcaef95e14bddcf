package com.duanqu.qupai.ui.friend.funny;

import android.view.ViewGroup;

import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.bean.SimpleContentForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.VideoControler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lets the shared VideoControler play a FunnyUserForm by building the SubstanceForm it expects.
 */
public class FunnyVideoController extends VideoControler
{
    public FunnyVideoController(ViewGroup root){
        super(root);
    }

    /**
     * uf.getUser() must be non-null. Only the fields set below are copied; the rest of the
     * SubstanceForm keeps its defaults. Without content (no work the viewer may see) the form has
     * no picture and an empty video URL, so the player shows and plays nothing.
     */
    public SubstanceForm setSubstanceForm(final FunnyUserForm uf) {
        SubstanceForm substance = new SubstanceForm();
        SimpleContentForm scf = uf.getContent();
        if (scf == null) {
            scf = new SimpleContentForm();
            scf.setVideoUrlHD("");
        }
        substance.setCid(scf.getCid());
        substance.setDescription(scf.getDescription());
        substance.setBgColor(scf.getBgColor());
        substance.setFontColor(scf.getFontColor());
        substance.setType(scf.getType());
        substance.setThumbnailsUrl(scf.getThumbnailsUrl());
        substance.setCommentNum(scf.getCommentNum());
        substance.setVideoUrl(scf.getVideoUrl());

        // 复制大尺寸及高清视频url
        substance.setVideoUrlBig(scf.getVideoUrlBig());
        substance.setVideoUrlHD(scf.getVideoUrlHD());
        // The subscriber carries only uid, nickname and memo.
        SubscriberForm subscriberForm = new SubscriberForm();
        subscriberForm.setUid(uf.getUser().getUid());
        subscriberForm.setNickName(uf.getUser().getNickName());
        subscriberForm.setMemo(uf.getUser().getMemo());
        substance.setSubscriber(subscriberForm);
        return substance;
    }

    public void initData(DisplayImageOptions options,final ImageLoader imageLoader,final FunnyUserForm uf,
                         final TokenClient client){
        // The remaining parent arguments are fixed here for every funny-user item.
        super.initData(options,null,imageLoader,setSubstanceForm(uf),0,0,false,client);
    }
}
