/*
 * Sets up a shader pass for blitting animated geometry. configure stores the translucency, scaling
 * and interpolation flags and the blend mode. update then builds fresh vertex and fragment shader
 * descriptions from those flags, so it has to follow any configure call.
 */
package com.duanqu.qupai.stage.scene;

import com.duanqu.qupai.stage.resource.ShaderSource;

public class AnimationPass extends ShaderPass {
    private boolean _Translucent;
    private boolean _Scale;
    private boolean _Interpolate = true;

    public void configure(final boolean translucent, final boolean scale,
                          final MaterialBlendMode blend_mode, boolean interpolate) {
        _Translucent = translucent;
        _Scale = scale;
        _Interpolate= interpolate;
        // A null blend mode falls back to UNASSOCIATED_ALPHA.
        this.blendMode = blend_mode != null ? blend_mode : MaterialBlendMode.UNASSOCIATED_ALPHA;
    }
    public void configure(final boolean translucent,
                          final MaterialBlendMode blend_mode, boolean interpolate) {
        configure(translucent, false, blend_mode, interpolate);
    }

    public void update() {
        vs = new GenericShaderCreateInfo();
        // With interpolation, the TRS vertex shader is chosen when scaling is on. Without it, the
        // plain blit shader is used with VERT_TRANSFORM defined as 1.
        if (_Interpolate) {
            final String vertex_shader = (_Scale)? "AnimatedTRSABlit.vsh" : "AnimatedBlit.vsh";
            vs.addSource(ShaderSource.getSourceURL(vertex_shader));
        }
        else {
            vs.addSource(ShaderSource.getSourceURL("Blit.vsh"));
            vs.define("VERT_TRANSFORM", 1);
        }

        fs = new GenericShaderCreateInfo();
        fs.addSource(ShaderSource.getSourceURL("Blit.fsh"));

        if (_Translucent) {
            fs.define("TRANSLUCENT", 1);
            vs.define("TRANSLUCENT", 1);
        }

    }
}
