/*
 * Holds the state of one timeline edit bar and announces changes through a java.beans
 * PropertyChangeSupport, with one event name per property. Start and width are in pixels, while
 * the interval and position are in time units. DynamicEditBar listens for start, width, edit-mode
 * and visibility events and writes back start, width, interval and position. The setters for
 * start, width, position and the interval check for change themselves. The boolean setters rely on
 * PropertyChangeSupport, which drops an event whose old and new values are equal and non-null.
 */
package com.duanqu.qupai.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class EditBarData {

    /**
     * Property names used both to register listeners and to fire events; each one is fired by
     * exactly one setter.
     */
    public static final String EVENT_TIMELINE_EDIT_VISIBLE = "edit_visible";

    /**
     * Fired by setIsInEditing.
     */
    public static final String EVENT_TIMELINE_EDIT_RESET = "edit_reset";

    /**
     * Fired by setStartOrEndEditing.
     */
    public static final String EVENT_TIMELINE_EDIT_START = "edit_start";

    public static final String EVENT_TIMELINE_EDIT_GUIDE = "edit_guide";

    public static final String EVENT_TIMELINE_EDIT_START_CHANGE = "edit_start_change";

    public static final String EVENT_TIMELINE_EDIT_WIDTH_CHANGE = "edit_width_change";

    public static final String EVENT_TIMELINE_EDIT_POSITION_CHANGE = "edit_position_change";

    /**
     * Fired by setStartAndEnd with Interval values, not by setDuration.
     */
    public static final String EVENT_TIMELINE_EDIT_DURATION_CHANGE = "edit_duration_change";

    /**
     * Left edge of the bar in pixels.
     */
    private float start;

    /**
     * Bar width in pixels.
     */
    private int width;

    private long duration;

    private boolean isVisible;

    private boolean isInEditing;

    private boolean isInGuide;

    /**
     * Current play position in time units, set from a pixel by the bar.
     */
    private long position;

    private int id;

    /**
     * Start and end time of the bar; null until the first setStartAndEnd.
     */
    private Interval interval;

    /**
     * Whether the end handle may be dragged to change the width.
     */
    private boolean expand;

    /**
     * Width limits in time units; DynamicEditBar treats zero as unset.
     */
    private float minTime;

    private float maxTime;

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Null until the first setStartOrEndEditing, so that first call always fires: true for a new
     * overlay reaches editStart, false for a restored one reaches editCompleted.
     */
    private Boolean startOrEndEditing;

    /**
     * Replaces the interval and fires only if the start or end changed; the first call fires with
     * a null old value, because equals returns false for null.
     */
    public void setStartAndEnd(long start, long end){
        Interval in = new Interval(start, end);

        Interval old = getInterval();
        interval = in;

        if (!in.equals(old)) {
            firePropertyChange(EVENT_TIMELINE_EDIT_DURATION_CHANGE, old, in);
        }
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        float old = getStart();
        this.start = start;
        if (old != start) {
            firePropertyChange(EVENT_TIMELINE_EDIT_START_CHANGE, old, start);
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * The old value is held as a float, so listeners receive a Float old value and an Integer new
     * one.
     */
    public void setWidth(int width) {
        float old = getWidth();
        this.width = width;
        if (old != width) {
            firePropertyChange(EVENT_TIMELINE_EDIT_WIDTH_CHANGE, old, width);
        }
    }

    public boolean isStartOrEndEditing() {
        return Boolean.TRUE.equals(startOrEndEditing);
    }

    public void setStartOrEndEditing(boolean startOrEndEditing) {
        Boolean old = this.startOrEndEditing;
        this.startOrEndEditing = startOrEndEditing;
        firePropertyChange(EVENT_TIMELINE_EDIT_START, old, startOrEndEditing);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Stored without firing an event.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        boolean old = isVisible();
        this.isVisible = isVisible;
        firePropertyChange(EVENT_TIMELINE_EDIT_VISIBLE, old, isVisible);
    }

    public boolean isInGuide() {
        return isInGuide;
    }

    public void setIsInGuide(boolean isInGuide) {
        boolean old = isInGuide();
        this.isInGuide = isInGuide;
        firePropertyChange(EVENT_TIMELINE_EDIT_GUIDE, old, isInGuide);
    }

    public boolean isInEditing() {
        return isInEditing;
    }

    public void setIsInEditing(boolean isInEditing) {
        boolean old = isInEditing();
        this.isInEditing = isInEditing;
        firePropertyChange(EVENT_TIMELINE_EDIT_RESET, old, isInEditing);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        long old = getPosition();
        this.position = position;
        if (old != position) {
            firePropertyChange(EVENT_TIMELINE_EDIT_POSITION_CHANGE, old, position);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Interval getInterval() {
        return interval;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public float getMinTime() {
        return minTime;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }


    public void addPropertyChangeListener(String filedName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(filedName, listener);
    }

    public void removePropertyChangeListener(String filedName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(filedName, listener);
    }

    private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * getPropertyChangeListeners also returns the per-name registrations wrapped as proxies, and
     * removing a proxy removes that named registration, so every listener is dropped.
     */
    public void clearPropertyListener(){
        PropertyChangeListener[] ls = propertyChangeSupport.getPropertyChangeListeners();
        for(PropertyChangeListener p : ls){
            propertyChangeSupport.removePropertyChangeListener(p);
        }
    }

    public static class Interval {

        public long start;
        public long end;

        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * The long fields are compared directly.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Interval interval = (Interval) o;

            if (interval.start != start) return false;
            if (interval.end != end) return false;

            return true;
        }
    }
}
