/*
 * Immutable description of a linked GL program: its id, a CreateInfo key, and arrays of active
 * uniforms, samplers and attributes. Builder collects entries in call order, and get() copies them
 * into arrays. The order of the add calls therefore fixes the slot indexes that the find methods
 * return and that DrawingPass and RendererImpl use to match data to each entry.
 */
package com.duanqu.qupai.gl;

import java.util.ArrayList;

public final class Program {

    public final int                id;
    public final CreateInfo         createInfo;

    public final ActiveUniform[]    uniformList;
    public final ActiveSampler[]    samplerList;

    public final ActiveAttrib[]     attribList;

    Program(Builder builder) {

        this.id             = builder._ID;
        this.createInfo     = builder._CreateInfo;

        this.uniformList    = builder.getUniformList();
        this.samplerList    = builder.getSamplerList();
        this.attribList     = builder.getAttribList();

    }

    public int findSampler(String name){

        // A linear scan returns the first slot whose name matches, or -1. A null name throws
        // NullPointerException.
        for(int i = 0; i < samplerList.length ; i ++ ){

            if(name.equals(samplerList[i].name)){

                return i ;

            }

        }

        return -1;

    }

    public int findUniform(String name) {

        for (int i = 0; i < uniformList.length ; i++) {

            if (name.equals(uniformList[i].name)) {

                return i;
            }

        }

        return -1;

    }

    public int findAttrib(String name) {

        for (int i = 0; i < attribList.length; i++) {

            if (name.equals(attribList[i].name)) {

                return i;
            }

        }

        return -1;

    }

    /**
     * Redeclaring equals and hashCode as abstract forces every subclass to implement both, so
     * instances keep a consistent hashing contract.
     */
    public static abstract class CreateInfo {

        public abstract boolean equals(Object other);

        public abstract int hashCode();

    }

    public static final class Builder {

        int                         _ID;
        CreateInfo                  _CreateInfo;

        private final ArrayList<ActiveSampler>  _SamplerList    = new ArrayList<ActiveSampler>();
        private final ArrayList<ActiveUniform>  _UniformList    = new ArrayList<ActiveUniform>();
        private final ArrayList<ActiveAttrib>   _AttribList     = new ArrayList<ActiveAttrib>();

        public Builder setID(int id) {
            this._ID = id;
            return this;
        }

        public Builder setCreateInfo(CreateInfo create_info) {

            this._CreateInfo = create_info;
            return this;

        }

        public Builder addSampler(int location, int size, int type, String name){

            _SamplerList.add(new ActiveSampler(location, size, type, name));

            return this;

        }

        ActiveSampler[] getSamplerList() {

            // Each call returns a new array, and the entries stay in the list. A builder reused
            // after get() therefore carries its earlier entries into the next Program.
            return _SamplerList.toArray(new ActiveSampler[0]);

        }

        /**
         * Uniform types other than float, vec2, vec3, vec4 and mat4 make RendererImpl.draw throw,
         * so samplers belong in addSampler.
         */
        public Builder addUniform(int location,int size, int type, String name) {

            _UniformList.add(new ActiveUniform(location, size, type, name));
            return this;

        }

        ActiveUniform[] getUniformList() {

            return _UniformList.toArray(new ActiveUniform[0]);
        }

        public Builder addAttrib(int location,int size, int type, String name) {

            _AttribList .add(new ActiveAttrib(location, size, type, name));
            return this;

        }

        ActiveAttrib[] getAttribList() {

            return _AttribList.toArray(new ActiveAttrib[0]);

        }

        public Program get() {

            return new Program(this);

        }

    }

}
