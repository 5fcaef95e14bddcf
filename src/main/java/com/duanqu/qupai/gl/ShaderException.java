package com.duanqu.qupai.gl;

/**
 * A shader failed to compile or a program failed to link.
 */
public class ShaderException extends Exception {

    /**
     * GL_COMPILE_STATUS or GL_LINK_STATUS.
     */
    public final int stage;

    /**
     * The source that failed to compile; null for a link failure.
     */
    public final String source;

    public ShaderException(String info_log, int stage) {
        this(info_log, stage, null);
    }

    public ShaderException(String info_log, int stage, String source) {
        super(info_log);
        this.stage = stage;
        this.source = source;
    }
}
