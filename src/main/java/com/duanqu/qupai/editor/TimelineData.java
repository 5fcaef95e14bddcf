/*
 * Holds the editor timeline's state (a list of EditBarData items, cursor progress, duration and
 * several flags) and announces changes through a PropertyChangeSupport under the EVENT_ names
 * below. Views subscribe for one event name with addPropertyChangeListener. The firing setters
 * send their event before storing the new value, so a listener that reads the getter during the
 * callback still sees the old value. Duration and the guide flag change without any event.
 * clearPropertyListener detaches every timeline listener and then each item's listeners.
 */
package com.duanqu.qupai.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据模型
 * <p />
 */
public class TimelineData {


    /**
     * Item events pass a newly built EditBarData as the old value and the affected item as the new
     * value.
     */
    public final static String EVENT_TIMELINE_ADD_EDIT_ITEM = "add_edit_item";
    public final static String EVENT_TIMELINE_REMOVE_EDIT_ITEM = "remove_edit_item";

    public final static String EVENT_TIMELINE_SET_CURSOR_PROGRESS  = "cursor_progress";
    public final static String EVENT_TIMELINE_ON_EDITING           = "timeline_editing";
    public final static String EVENT_TIMELINE_SET_CURSOR_VISIBLE   = "cursor_visible";
    public final static String EVENT_TIMELINE_SET_ENABLE           = "timeline_enable";

    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Only addEditbar2Timeline and removeEditbarFromTimeline fire item events; changes made
     * through the list returned by getEditBarDataList send none.
     */
    private List<EditBarData> editBarDataList;
    private long progress;
    private long duration;

    private boolean isOnEditing;
    private boolean isCursorVisible;
    private boolean isEnable;
    private boolean isInGuide;

    public boolean isInGuide() {
        return isInGuide;
    }

    public void setIsInGuide(boolean isInGuide) {
        this.isInGuide = isInGuide;
    }

    public TimelineData() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        editBarDataList = new ArrayList<EditBarData>();
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        float oldProgress = getProgress();
        // Fires only when the value differs. The field is written after the event, so on a change
        // from 0 to 500 a listener calling getProgress() still reads 0.
        if(getProgress() != progress){
            firePropertyChange(EVENT_TIMELINE_SET_CURSOR_PROGRESS, oldProgress, progress);
        }
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        // The flags are boxed, and PropertyChangeSupport skips firing when old and new are equal
        // non-null values, so setting the same flag again sends no event.
        firePropertyChange(EVENT_TIMELINE_SET_ENABLE, isEnable(), isEnable);
        this.isEnable = isEnable;
    }

    public boolean isOnEditing() {
        return isOnEditing;
    }

    public void setIsOnEditing(boolean isOnEditing) {
        firePropertyChange(EVENT_TIMELINE_ON_EDITING, isOnEditing(), isOnEditing);
        this.isOnEditing = isOnEditing;
    }

    public boolean isCursorVisible() {
        return isCursorVisible;
    }

    public void setIsCursorVisible(boolean isCursorVisible) {
        firePropertyChange(EVENT_TIMELINE_SET_CURSOR_VISIBLE, isCursorVisible(), isCursorVisible);
        this.isCursorVisible = isCursorVisible;
    }

    public void addEditbar2Timeline(EditBarData editBarData) {
        editBarDataList.add(editBarData);
        firePropertyChange(EVENT_TIMELINE_ADD_EDIT_ITEM, new EditBarData(), editBarData);
    }

    public void removeEditbarFromTimeline(int editbarDataId) {
        // An unknown id removes nothing and fires nothing; if several items share an id, only the
        // first in list order is removed.
        EditBarData editBarData = findDataById(editbarDataId);
        if (editBarData != null) {
            editBarDataList.remove(editBarData);
            // The item's own listeners are detached before the removal event goes out.
            editBarData.clearPropertyListener();
            firePropertyChange(EVENT_TIMELINE_REMOVE_EDIT_ITEM, new EditBarData(), editBarData);
        }
    }

    private EditBarData findDataById(int id) {
        for (EditBarData ebd : editBarDataList) {
            if(id == ebd.getId()) {
                return ebd;
            }
        }

        return null;
    }


    public List<EditBarData> getEditBarDataList() {
        // Returns the live list, not a copy.
        return editBarDataList;
    }

    public void addPropertyChangeListener(String filedName, PropertyChangeListener childChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(filedName, childChangeListener);
    }

    public void removePropertyChangeListener(String filedName, PropertyChangeListener childChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(filedName, childChangeListener);
    }

    private void firePropertyChange(String name, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    public void clearPropertyListener() {
        // getPropertyChangeListeners also returns listeners registered under a name, wrapped as
        // PropertyChangeListenerProxy, and removing such a proxy drops that named registration, so
        // the loop clears both kinds.
        PropertyChangeListener[] ls = propertyChangeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener p : ls) {
            propertyChangeSupport.removePropertyChangeListener(p);
        }

        clearAllItemPropertyListeners();
    }

    public void clearAllItemPropertyListeners() {
        for (EditBarData ebd : editBarDataList) {
            ebd.clearPropertyListener();
        }
    }
}
