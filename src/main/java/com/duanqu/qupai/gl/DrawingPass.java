/*
 * Holds the inputs for one draw of a Pipeline. The per-attribute, per-uniform and per-sampler
 * arrays are sized from the pipeline's Program, so slot i matches entry i of that program's lists.
 * Name lookups return those slot indexes, binding objects are created with this pass and a slot
 * index, and RendererImpl.draw reads every slot when drawing.
 */
package com.duanqu.qupai.gl;

public final class DrawingPass {

    public final Pipeline           pipeline;

    public final float[][]          uniformDataList;
    public final int[]              uniformOffsetList;

    public final VertexAccessor[]   vertexAccessorList;
    public final int[]              vertexBufferList;

    /**
     * Zero makes RendererImpl use glDrawArrays from vertexOffset. A nonzero value selects indexed
     * drawing from this buffer, starting at elementArrayBufferOffset bytes.
     */
    public int                      elementArrayBuffer;
    public int                      elementArrayBufferOffset = 0;

    public int                      vertexOffset = 0;
    public int                      elementCount;

    public final Texture[]          textureList;
    public final Sampler[]          samplerList;

    DrawingPass(Builder builder) {

        this.pipeline           = builder._Pipeline;

        // The pipeline must be set on the builder first, or reading pipeline.program throws
        // NullPointerException.
        Program program = pipeline.program;

        {
            int attrib_count = program.attribList.length;
            vertexAccessorList = new VertexAccessor[attrib_count];
            vertexBufferList   = new int[attrib_count];
        }

        {
            int uniform_count = program.uniformList.length;
            uniformDataList   = new float[uniform_count][];
            uniformOffsetList = new int[uniform_count];
        }

        {
            int sampler_count = program.samplerList.length;
            textureList       = new Texture[sampler_count];
            samplerList       = new Sampler[sampler_count];
        }

    }


    public int findAttrib(String name) {

        return pipeline.program.findAttrib(name);

    }

    public int findUniform(String name) {

        return pipeline.program.findUniform(name);

    }

    public int findSampler(String name){

        return pipeline.program.findSampler(name);

    }

    public UniformBinding getUniformBinding(String name) {

        // A missing name gives index -1, which is passed to the binding as is.
        int ix = findUniform(name);
        return new UniformBinding(this, ix);

    }

    public AttribBinding getAttribBinding(String name) {

        int ix = findAttrib(name);
        return new AttribBinding(this, ix);

    }

    public SamplerBinding getSamplerBinding(String name){
        int ix = findSampler(name);
        return new SamplerBinding(this, ix);
    }

    public void setUniformData(int index, float[] data, int offset) {

        // Stores the array reference, not a copy, so later edits to data are uploaded on the next
        // draw. offset is where reading starts.
        uniformDataList[index] = data;
        uniformOffsetList[index] = offset;

    }

    public float[] getUniformData(int index){

        return uniformDataList[index];

    }

    public void setSamplerData(int index, Texture texture,Sampler sampler) {

        textureList[index]   = texture;
        samplerList[index]   = sampler;

    }

    public static class Builder {

        Pipeline _Pipeline;

        public Builder setPipeline(Pipeline pipeline) {

            this._Pipeline = pipeline;
            return this;

        }

        public DrawingPass get() {

            return new DrawingPass(this);
        }

    }


}
