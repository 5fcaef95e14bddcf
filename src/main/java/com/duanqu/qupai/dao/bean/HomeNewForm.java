/*
 * Serializable holder for one home feed response: success and unlock flags, a hidden count, a list
 * of IndexForm entries, a nearby SubscriberForm, a follows flag and two int cursors. It only
 * stores and returns values, and toString prints every field.
 */
package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

public class HomeNewForm implements Serializable {
     /**
      * A fixed serialVersionUID keeps instances serialized earlier readable while the field layout
      * stays compatible.
      */
     private static final long serialVersionUID = -5788372919569892328L;
     private boolean unlock;
     private boolean success;
     private int hideCount;
     private List<IndexForm> list;
     private SubscriberForm nearUser;
     private boolean hasFollows;
     private int nearCursor;
     private int cursor;

     /**
      * Returns the int field widened to long, so a caller passing the result back to setNearCursor
      * must narrow it to int first.
      */
     public long getNearCursor() {
          return nearCursor;
     }

     public void setNearCursor(int nearCursor) {
          this.nearCursor = nearCursor;
     }

     /**
      * Widens the int cursor to long on read, while the setter still accepts only an int.
      */
     public long getCursor() {
          return cursor;
     }

     public void setCursor(int cursor) {
          this.cursor = cursor;
     }

     public boolean isUnlock() {
          return unlock;
     }

     public void setUnlock(boolean unlock) {
          this.unlock = unlock;
     }

     public boolean isSuccess() {
          return success;
     }

     public void setSuccess(boolean success) {
          this.success = success;
     }

     public int getHideCount() {
          return hideCount;
     }

     public void setHideCount(int hideCount) {
          this.hideCount = hideCount;
     }

     public List<IndexForm> getList() {
          return list;
     }

     public void setList(List<IndexForm> list) {
          this.list = list;
     }

     public SubscriberForm getNearUser() {
          return nearUser;
     }

     public void setNearUser(SubscriberForm nearUser) {
          this.nearUser = nearUser;
     }

     public boolean isHasFollows() {
          return hasFollows;
     }

     public void setHasFollows(boolean hasFollows) {
          this.hasFollows = hasFollows;
     }

     @Override
     public String toString() {
          // Builds the text by concatenation, so list and nearUser use their own toString and a
          // null field prints as null.
          return "HomeNewForm{" +
                  "unlock=" + unlock +
                  ", success=" + success +
                  ", hideCount=" + hideCount +
                  ", list=" + list +
                  ", nearUser=" + nearUser +
                  ", hasFollows=" + hasFollows +
                  ", nearCursor=" + nearCursor +
                  ", cursor=" + cursor +
                  '}';
     }
}
