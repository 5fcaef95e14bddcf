package com.duanqu.qupai.stage.resource;

/**
 * Refer to the shader source string.
 */
public
class ShaderSource {

    public static final String SCHEME = "shader-source";

    public static final String BASE_URL = SCHEME + "://";

    public static
    String getSourceURL(String path) {
        return BASE_URL + path;
    }

}
