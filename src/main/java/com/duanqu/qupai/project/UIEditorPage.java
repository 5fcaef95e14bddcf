package com.duanqu.qupai.project;

/**
 * Editor tabs in the order of the editor's tab group and view stack. The index is the tab
 * position; get() maps it back and gives null out of range.
 */
public enum UIEditorPage {
    FILTER_EFFECT,
    DIY_ANIMATION,
    CAPTION,
    MV,
    AUDIO_MIX;

    public int index() {
        return ordinal();
    }

    public static UIEditorPage get(int index) {
        final UIEditorPage[] list = values();
        return index >= 0 && index < list.length ? list[index] : null;
    }
}
