package com.duanqu.qupai.dao.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Holds unread counters and related notice data. Each setter fires a PropertyChangeEvent named by
 * one of the constants below, and listeners subscribe per name.
 */
public class NoticeForm implements Serializable {
     private static final long serialVersionUID = -7030176536157214495L;

     public static final String NOTICE = "notice";
     public static final String TIMELINE = "timeline";
     public static final String MESSAGE = "message";
     public static final String FRIEND = "friend";
     public static final String FANS = "fans";
     public static final String COMMENT = "comment";
     public static final String ADDSNFRIENDS = "addsinafriends";
     public static final String ADDTCFRIENDS = "addtencentfriends";
     public static final String FUNNY = "funny";
     public static final String FUNNYNEW = "funnynew";
     public static final String FRIEND_AVATAR = "friendAvatar";

     public static final String TOPIC_NEW = "topicnew";
     public static final String FUNNYTHUMBNAIL = "funny_thumbnail";
     public static final String RESTIPOBJECT = "resourcetipobject";

     //新的Home内容数
     private int homePageNum;
     //新的消息数
     private int messageNum;
     //新的好友数
     private int friendNum;
     //新的评论数
     private int newActionsNum;
     //新的新浪好友
     private int newSinaFriendNum;
     //新的腾讯好友
     private int newTencetFriendNum;
     //新的串门好友
     private int funnyFriendNum;
     //新的粉丝数
     private int newFansNum = -1;
     //串门头像Url
     private String funnyAvatar;
     //系统消息数
     private int systemNoticeNum;
     //提示类
     private ResourceTipForm newTips;
     //附近好友人数
     private int nearFriends;
     //新好友头像
     private String friendAvatar;
     //话题是否有更新
     private int topicHasNew;
     //被串门缩略图地址
     private String thumbnailsUrl;

     /**
      * A listener receives events only for the property name it subscribed with.
      */
     private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

     public String getFunnyAvatar() {
          return funnyAvatar;
     }

     public void setFunnyAvatar(String funnyAvatar) {
          this.funnyAvatar = funnyAvatar;
          firePropertyChange(FUNNYNEW, String.valueOf(getFunnyAvatar()) == null ? 0 : 1, funnyAvatar);
     }

     public int getFunnyFriendNum() {
          return funnyFriendNum;
     }

     /**
      * Fires FRIEND, the same name used by setNearFriends and setFriendNum, so a FRIEND listener
      * cannot tell from the name which of the three counters changed.
      */
     public void setFunnyFriendNum(int funnyFriendNum) {
          int oldFriendNum = getFunnyFriendNum();
          this.funnyFriendNum = funnyFriendNum;
          firePropertyChange(NoticeForm.FRIEND, oldFriendNum, funnyFriendNum);
     }

     public String getFriendAvatar() {
          return friendAvatar;
     }

     /**
      * The guard skips a null-to-null update, which PropertyChangeSupport would still deliver
      * because it suppresses only equal non-null values.
      */
     public void setFriendAvatar(String friendAvatar) {
          String oldAvatarUrl = getFriendAvatar();
          this.friendAvatar = friendAvatar;
          if(oldAvatarUrl != null || friendAvatar != null)
               firePropertyChange(FRIEND_AVATAR, oldAvatarUrl, friendAvatar);
     }

     public int getNearFriends() {
          return nearFriends;
     }

     /**
      * Also fires FRIEND; see setFunnyFriendNum.
      */
     public void setNearFriends(int nearFriends) {
          int oldNearFriends = getNearFriends();
          this.nearFriends = nearFriends;
          firePropertyChange(NoticeForm.FRIEND, oldNearFriends, nearFriends);
     }

     public int getSystemNoticeNum() {
          return systemNoticeNum;
     }

     public void setSystemNoticeNum(int systemNoticeNum) {
          int oldSysNum = getSystemNoticeNum();
          this.systemNoticeNum = systemNoticeNum;
          firePropertyChange(NoticeForm.NOTICE, oldSysNum, systemNoticeNum);
     }

     public ResourceTipForm getTips() {
          return newTips;
     }

     /**
      * Change is judged by version, not by object, and a null tip counts as version 0. Example:
      * old version 5 and new version 5 fires nothing; old null and new version 3 fires 0 to 3.
      */
     public void setTips(ResourceTipForm tips) {
          long oldVersion = getTips() == null ? 0 : getTips().getVersion();
          newTips = tips;
          long newVersion = newTips == null ? 0 : newTips.getVersion();
          firePropertyChange(RESTIPOBJECT, oldVersion, newVersion);
     }

     public int getNewSinaFriendNum() {
          return newSinaFriendNum;
     }

     public void setNewSinaFriendNum(int newSinaFriendNum) {
          int oldSinaFriendNum = getNewSinaFriendNum();
          this.newSinaFriendNum = newSinaFriendNum;
          firePropertyChange(ADDSNFRIENDS, oldSinaFriendNum, newSinaFriendNum);
     }

     public int getNewTencetFriendNum() {
          return newTencetFriendNum;
     }

     public void setNewTencetFriendNum(int newTencetFriendNum) {
          int oldtenceFriendNum = getNewTencetFriendNum();
          this.newTencetFriendNum = newTencetFriendNum;
          firePropertyChange(ADDTCFRIENDS, oldtenceFriendNum, newTencetFriendNum);
     }

     public int getHomePageNum() {
          return homePageNum;
     }

     public void setHomePageNum(int homePageNum) {
          int oldPageNum = getHomePageNum();
          this.homePageNum = homePageNum;
          firePropertyChange(TIMELINE, oldPageNum, homePageNum);
     }

     public int getMessageNum() {
          return messageNum;
     }

     public void setMessageNum(int messageNum) {
          int oldMsgNum = getMessageNum();
          this.messageNum = messageNum;
          firePropertyChange(MESSAGE, oldMsgNum, messageNum);
     }

     public int getFriendNum() {
          return friendNum;
     }

     public void setFriendNum(int friendNum) {
          int oldFriendNum = getFriendNum();
          this.friendNum = friendNum;
          firePropertyChange(FRIEND, oldFriendNum, friendNum);
     }

     public int getNewFansNum() {
          return newFansNum;
     }

     /**
      * The field starts at -1, so the first call with 0 still fires FANS; PropertyChangeSupport
      * fires only when old and new differ.
      */
     public void setNewFansNum(int newFansNum) {
          int oldNewFansNum = getNewFansNum();
          this.newFansNum = newFansNum;
          firePropertyChange(NoticeForm.FANS, oldNewFansNum, newFansNum);
     }

     public int getNewActionsNum() {
          return newActionsNum;
     }

     public void setNewActionsNum(int newActionsNum) {
          int oldActionsNum = getNewActionsNum();
          this.newActionsNum = newActionsNum;
          firePropertyChange(NoticeForm.COMMENT,oldActionsNum,newActionsNum);
     }

     public String getThumbnailsUrl() {
          return thumbnailsUrl;
     }

     public void setThumbnailsUrl(String thumbnailsUrl) {
          String oldThumbnailsUrl = getThumbnailsUrl();
          this.thumbnailsUrl = thumbnailsUrl;
          firePropertyChange(NoticeForm.FUNNYTHUMBNAIL,oldThumbnailsUrl,thumbnailsUrl);
     }

     public int getTopicHasNew() {
          return topicHasNew;
     }

     public void setTopicHasNew(int topicHasNew) {
          int oldTopicHasNew = getTopicHasNew();
          this.topicHasNew = topicHasNew;
          firePropertyChange(NoticeForm.TOPIC_NEW,oldTopicHasNew,topicHasNew);
     }

     public void addPropertyChangeListener(String filedName,PropertyChangeListener l) {
          pcs.addPropertyChangeListener(filedName, l);
     }

     public void removePropertyChangeListener(String filedName,PropertyChangeListener l) {
          pcs.removePropertyChangeListener(filedName, l);
     }

     /**
      * The int values are boxed by PropertyChangeSupport, and no event fires when they are equal.
      */
     private void firePropertyChange(String filedName, int oldValue, int newValue) {
          pcs.firePropertyChange(filedName, oldValue, newValue);
     }

     /**
      * Long arguments fit neither the int nor the boolean overload, so they are boxed to Long and
      * go through the Object overload; equal versions fire nothing.
      */
     private void firePropertyChange(String filedName,long oldValue,long newValue){
          pcs.firePropertyChange(filedName,oldValue,newValue);
     }

     private void firePropertyChange(String filedName, Object oldValue, Object newValue) {
          pcs.firePropertyChange(filedName, oldValue, newValue);
     }

     /**
      * Merges another form's values into this one; a null argument leaves everything unchanged.
      */
     public void setNoticeForm(NoticeForm nf) {
          if (nf != null) {
               setNewVales(nf);
          }
     }

     /**
      * Copies only fields that differ, firing one event per changed field in the order below.
      * funnyFriendNum, nearFriends and topicHasNew are not copied.
      */
     private void setNewVales(NoticeForm nf) {
          if (this.homePageNum != nf.getHomePageNum())
               this.setHomePageNum(nf.getHomePageNum());
          if (this.messageNum != nf.getMessageNum()) {
               this.setMessageNum(nf.getMessageNum());
          }
          if (this.friendNum != nf.getFriendNum()) {
               this.setFriendNum(nf.getFriendNum());
          }
          if( this.newActionsNum != nf.getNewActionsNum()){
               this.setNewActionsNum(nf.getNewActionsNum());
          }
          if( this.newSinaFriendNum != nf.getNewSinaFriendNum()){
               this.setNewSinaFriendNum(nf.getNewSinaFriendNum());
          }
          if( this.newTencetFriendNum != nf.getNewTencetFriendNum()){
               this.setNewTencetFriendNum(nf.getNewTencetFriendNum());
          }
          // Tips are compared by version only; when this form holds none, the incoming tips are
          // always taken.
          if(newTips == null || this.newTips.getVersion() !=  nf.getTips().getVersion()){
               setTips(nf.getTips());
          }
          if(this.newFansNum != nf.getNewFansNum()){
               setNewFansNum(nf.getNewFansNum());
          }
          if(this.funnyAvatar != nf.getFunnyAvatar()){
               setFunnyAvatar(String.valueOf(nf.getFunnyAvatar()));
          }
          if(this.systemNoticeNum != nf.getSystemNoticeNum()){
               setSystemNoticeNum(nf.getSystemNoticeNum());
          }
          // A null incoming avatar is always passed on; an equal non-null avatar is skipped.
          String nfAvatarUrl = nf.getFriendAvatar();
          if(null == nfAvatarUrl || !nfAvatarUrl.equals(this.friendAvatar)){
               setFriendAvatar(nfAvatarUrl);
          }
          String nfFunAvatarUrl = nf.getFunnyAvatar();
          if(null == nfFunAvatarUrl || !nfFunAvatarUrl.equals(this.funnyAvatar)){
               setFunnyAvatar(nfFunAvatarUrl);
          }
          // Same rule for the thumbnail: null is passed on, and an equal URL is skipped.
          String nfThumUrl = nf.getThumbnailsUrl();
          if(null == nfThumUrl || !nfThumUrl.equals(this.thumbnailsUrl)){
               setThumbnailsUrl(nfThumUrl);
          }
     }

     /**
      * Equality looks only at the seven counters below; newFansNum, funnyFriendNum, nearFriends,
      * topicHasNew, tips, avatars and the thumbnail are ignored.
      */
     @Override
     public boolean equals(Object o) {
          if(o instanceof  NoticeForm){
               NoticeForm nf=(NoticeForm)o;
               if(this.homePageNum!=nf.getHomePageNum())
                    return false;
               if(this.messageNum!=nf.getMessageNum()){
                    return  false;
               }
               if(this.friendNum!=nf.getFriendNum()){
                    return false;
               }
               if(this.newActionsNum!=nf.getNewActionsNum()){
                    return false;
               }
               if(this.newSinaFriendNum!=nf.getNewSinaFriendNum()){
                    return false;
               }
               if(this.newTencetFriendNum!=nf.getNewTencetFriendNum())
                    return false;
               if(this.systemNoticeNum!=nf.getSystemNoticeNum()){
                    return false;
               }
               return  true;
          }else
               return false;
     }

     @Override
     public String toString() {
          return "NoticeForm{" +
                  "homePageNum=" + homePageNum +
                  ", messageNum=" + messageNum +
                  ", friendNum=" + friendNum +
                  ", newActionsNum=" + newActionsNum +
                  ", newSinaFriendNum=" + newSinaFriendNum +
                  ", newTencetFriendNum=" + newTencetFriendNum +
                  ", funnyFriendNum=" + funnyFriendNum +
                  ", newFansNum=" + newFansNum +
                  ", funnyAvatar=" + funnyAvatar +
                  ", systemNoticeNum=" + systemNoticeNum +
                  ", newTips=" +  newTips +
                  ", nearFriends=" + nearFriends +
                  '}';
     }
}
