/*
 * Used by Jackson when reading JSON; any unmatched, differently cased or null name becomes
 * RECORDER instead of failing, so "live" reads as RECORDER.
 */
package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum UIMode {
    RECORDER,
    EDITOR,
    Live,
    Photo;

    @JsonCreator
    public static UIMode create(final String value) {
        UIMode mode;
        try {
            mode = UIMode.valueOf(value);
        } catch (final Throwable ignore) {
            mode = RECORDER;
        }
        return mode;
    }
}
