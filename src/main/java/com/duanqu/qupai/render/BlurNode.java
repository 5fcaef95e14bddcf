/*
 * Applies a one-dimensional Gaussian blur to the first relied node's texture along the direction
 * given by x and y. realize precompiles five passes for radii 1, 2, 3, 4 and 7, each with its
 * weights and offsets baked in as shader defines, and draw picks one by the current radius.
 * Neighbouring taps are merged in pairs into one weighted tap at a fractional offset.
 */
package com.duanqu.qupai.render;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.URIProgramSource;

public final class BlurNode extends Node {
    private static final String TAG = "BlurNode";
    /**
     * Standard deviation used for the weights of every pass.
     */
    private static final float SIGMA = 2.0f;

    /**
     * Selects the pass in draw: values 1 to 4 pick the matching pass, and anything above 4 picks
     * the radius-7 pass.
     */
    private int _BlurRadius = 4;
    private DrawingPass[] _BlurPass;

    /**
     * Multipliers applied to every tap offset; (1,0) puts all offsets on the horizontal axis and
     * (0,1) puts them on the vertical axis.
     */
    private final int x,y;

    public BlurNode(int x, int y) {
        super(Kind.IO);
        this.x = x;
        this.y = y;
    }

    public void setBlurRadius(int radius) {
        synchronized (this) {
            _BlurRadius = radius;
        }
    }

    @Override
    public void realize() {
        super.realize();

        // The order fixes the indices draw uses: slots 0 to 3 hold radii 1 to 4 and slot 4 holds
        // radius 7. A slot is null if its shader fails to build.
        _BlurPass = new DrawingPass[]{
                createDrawingPass(1),
                createDrawingPass(2),
                createDrawingPass(3),
                createDrawingPass(4),
                createDrawingPass(7)
        };
    }

    @Override
    public void refresh() {

    }

    @Override
    public void draw() {
        _GeometryData.commit();
        // Radius 2 picks slot 1, while radius 5 or 10 picks slot 4, the radius-7 pass. A null slot
        // from a failed build skips drawing.
        final DrawingPass pass = _BlurPass[_BlurRadius <= 4 ? _BlurRadius-1 : 4];
        if (pass == null) {
            return;
        }
        _Impl.draw(pass);
    }

    @Override
    public void unrealize() {
        super.unrealize();
        _BlurPass = null;
    }

    private DrawingPass createDrawingPass(int blurRadius){
        // add program

        final String ver_url1 = "assets://Qupai/GLESv2/Shader/Convolve1D.vsh";
        final String ver_url2 = "assets://Qupai/GLESv2/Shader/Convolve1DMain.vsh";
        final String frg_url1 = "assets://Qupai/GLESv2/Shader/Convolve1D.fsh";
        final String frg_url2 = "assets://Qupai/GLESv2/Shader/Convolve1DMain.fsh";


        // Produces radius+1 one-sided weights, for example 5 weights for radius 4; each one later
        // becomes a pair of defines.
        final float[] weights = getGaussian(SIGMA, blurRadius);
        final float[] offsets = new float[weights.length];

        URIProgramSource.Builder builder = new URIProgramSource.Builder();

        optimizeSymmetricGaussian(weights, offsets);

        for (int i = 0; i < weights.length; i++)
        {
            builder.define("CONVOLVE_1D_CO" + i, Float.toString(weights[i]));
            // The offset is divided by 480 and then multiplied by x and y; an offset of 0.6 with
            // x=1 and y=0 becomes the string 0.00125,0.0.
            String offsetStr = (offsets[i] / ((float) 480)) * x + ","
                    + (offsets[i] / ((float) 480)) * y;
            builder.define("CONVOLVE_1D_OFF" + i,
                    offsetStr);
        }
        // Tells the shader how many CO and OFF define pairs there are.
        builder.define("CONVOLVE_1D_VARYING_COUNT", String.format("%d", weights.length));
        // Only the radius-7 pass receives the DARKEN define.
        if (blurRadius > 4)
            builder.define("DARKEN", "1");
        builder.define("VERT_TRANSFORM", "1")
                .addVertexShader(Uri.parse(ver_url1))
                .addVertexShader(Uri.parse(ver_url2))
                .addFragmentShader(Uri.parse(frg_url1))
                .addFragmentShader(Uri.parse(frg_url2));

        final Program.CreateInfo shaderSource = builder.get();

        final Program glProgram;
        try{
            // Any Throwable is logged and yields a null pass, which draw skips.
            glProgram = _ShaderCache.add(shaderSource);
        }
        catch(Throwable e){
            Log.e(TAG, "GlProgram create failed");
            return null;
        }

        final Pipeline pipeline = new Pipeline.Builder()
                .setProgram(glProgram)
                .get();

        final DrawingPass drawingPass = new DrawingPass.Builder()
                .setPipeline(pipeline).get();

        final int aPosition = drawingPass.findAttrib("aPosition");
        final int aTexCoord0 = drawingPass.findAttrib("aTexCoord0");

        // set the accessor
        drawingPass.vertexAccessorList[aPosition] =
                POSITION_ACCESSOR;
        drawingPass.vertexAccessorList[aTexCoord0] =
                TEX_COORD_ACCESSOR;

        //set the buffer id
        drawingPass.vertexBufferList[aPosition] =  _GeometryData.id;
        drawingPass.vertexBufferList[aTexCoord0] = _GeometryData.id;

        final int textureSampler = drawingPass.findSampler("sTexture");
        // Only relied node 0 is sampled.
        drawingPass.setSamplerData(textureSampler, _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        drawingPass.elementCount = 4;
        drawingPass.vertexOffset = 0;

        return drawingPass;
    }
    /**
     * Returns the center weight w[0] and one side w[1..radius], normalized so that w[0] plus twice
     * the rest equals 1. For sigma 2 and radius 1, the raw weights 0.1995 and 0.1760 sum to 0.5515
     * and normalize to 0.3617 and 0.3192.
     */
    private static float[] getGaussian(float sigma, int radius) {
        int i;
        float[] w = new float[radius + 1];

        for (i = 0; i < w.length; i++)
            w[i] = (float) gaussian(sigma, i);

        /* Accumulate samples to construct the normalized Gaussian coefficients. */
        float weight_sum = w[0];

        for (i = 1; i < w.length; i++)
            weight_sum += 2.0f * w[i];

        /* Blurs will attenuate global brightness. Normalize samples so overall
         * weight is 1.0f. */
        for (i = 0; i < w.length; i++)
            w[i] /= weight_sum;

        return w;
    }

    /**
     * Merges neighbouring weights in place into pairs that share an equal weight and mirrored
     * offsets. With an odd length, the center keeps its weight at offset 0 and pairing starts at
     * index 1. With an even length, the center weight is halved and paired with w[1].
     */
    private static void optimizeSymmetricGaussian(float[] weights, float[] offsets)
    {
        int base = 0;
        float weight_l, weight_r, weight_sum;

        if(weights.length % 2 == 0) {
            weights[0] /= 2.0f;
        }
        else {
            offsets[0] = 0.0f;
            base = 1;
        }

        for (int i = base; i < weights.length; i += 2) {
            weight_l = weights[i];
            weight_r = weights[i + 1];

            weight_sum = weight_l + weight_r;
            weights[i] = weight_sum;
            weights[i + 1] = weight_sum;

            // Places the tap between samples i and i+1, nearer the heavier one. For radius 1,
            // 0.3617 is halved to 0.1808 and the pair sums to 0.5, so the offset is 0 + 0.3192/0.5
            // = 0.638; this gives taps at +0.638 and -0.638, each with weight 0.5.
            offsets[i] = i + weight_r / weight_sum;
            offsets[i + 1] = -offsets[i];
        }
    }
    /**
     * Normal density with mean 0, exp(-x²/(2σ²)) / (σ√(2π)); getGaussian rescales the result
     * afterwards.
     */
    private static double gaussian(double sigma, double x) {
        return 1.0 / (Math.sqrt(2.0 * Math.PI) * sigma) *
                Math.exp(-(x * x) / (2.0 * sigma * sigma));
    }
}
