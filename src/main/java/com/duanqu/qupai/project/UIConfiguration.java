/*
 * JSON-mapped UI state of a project: mode, active editor page and video render mode. Autodetection
 * is off, so only the annotated accessors are serialized, and unknown keys are ignored. Getters
 * substitute FILTER_EFFECT for null pages, while validate writes defaults into the fields
 * themselves.
 */
package com.duanqu.qupai.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class UIConfiguration {
    private UIMode _UIMode;
    @JsonProperty("uiMode")
    public void setUIMode(final UIMode value) {
        _UIMode = value;
    }
    @JsonProperty("uiMode")
    public UIMode getUIMode() {
        return _UIMode;
    }

    private UIEditorPage _ActiveEditorPage = UIEditorPage.FILTER_EFFECT;
    @JsonProperty
    public void setActiveEditorPage(final UIEditorPage page) {
        _ActiveEditorPage = page;
    }
    @JsonProperty
    public UIEditorPage getActiveEditorPage() {
        // The fallback is only on read; set copies raw fields, so nulls carry over.
        return _ActiveEditorPage == null ? UIEditorPage.FILTER_EFFECT : _ActiveEditorPage;
    }

    private UIEditorPage _VideoRenderMode;
    @JsonProperty
    public UIEditorPage getVideoRenderMode() {
        return _VideoRenderMode == null ? UIEditorPage.FILTER_EFFECT : _VideoRenderMode;
    }
    @JsonProperty
    public void setVideoRenderMode(final UIEditorPage page) {
        _VideoRenderMode = page;
    }

    /**
     * A null mode counts as recorder; Live and Photo are neither recorder nor editor.
     */
    public boolean isRecorderMode() {
        return _UIMode == null || _UIMode == UIMode.RECORDER;
    }

    public boolean isEditorMode() {
        return _UIMode == UIMode.EDITOR;
    }

    public void set(final UIConfiguration c) {
        _UIMode = c._UIMode;
        _ActiveEditorPage = c._ActiveEditorPage;
        _VideoRenderMode = c._VideoRenderMode;
    }

    /**
     * Fills defaults after deserialization: render mode follows the active page except AUDIO_MIX,
     * which maps to MV, so two nulls become FILTER_EFFECT twice. Always returns true.
     */
    public boolean validate() {
        if (_ActiveEditorPage == null) {
            _ActiveEditorPage = UIEditorPage.FILTER_EFFECT;
        }
        if (_VideoRenderMode == null) switch (_ActiveEditorPage) {
            case AUDIO_MIX:
                _VideoRenderMode = UIEditorPage.MV;
                break;
            default:
                _VideoRenderMode = _ActiveEditorPage;
                break;
        }
        return true;
    }
}
