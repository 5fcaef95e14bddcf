/*
 * Keeps named uniform bindings and uploads their values to a program. Names are resolved to
 * locations and ActiveInfo by setProgram, so bindings must be added before it runs; setup then
 * uploads every binding that holds a value. Every upload checks the shape against ActiveInfo,
 * except for int arrays.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import com.duanqu.qupai.utils.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * UniformState
 */
public final class UniformState {

    private Program _Program;

    private final HashMap<String, Binding> _LocationMap
            = new HashMap<String, Binding>();

    public Binding addUniform(String location, Object value) {
        final Binding item = new Binding(value);

        _LocationMap.put(location, item);

        return item;
    }

    /**
     * Binding without a stored value; setup skips it, so callers upload through setUniform
     * themselves.
     */
    public Binding addUniform(String location) {
        return addUniform(location, null);
    }

    /**
     * A name that is not active resolves to -1 and gets null info. Bindings added after this call
     * keep location 0 and null info until setProgram runs again.
     */
    public void setProgram(Program program) {
        _Program = program;

        for(Map.Entry<String, Binding> entry : _LocationMap.entrySet()) {

            final Binding binding = entry.getValue();
            binding.location = program.getUniformLocation(entry.getKey());
            binding.info = _Program.getActiveUniform(binding.location);
        }
    }

    public void setup() {
        for(Binding binding : _LocationMap.values()) {
            if(binding.value != null) {
                setUniform(binding, binding.value);
            }
        }
    }

    /**
     * Accepts only a single float uniform; a float array or any other type fails the assertions.
     */
    public void setUniform(Binding binding, float value) {
        final Program.ActiveInfo info = binding.info;

        Assert.assertEquals(GLES20.GL_FLOAT, info.type);

        Assert.assertEquals(1, info.size);

        GLES20.glUniform1f(binding.location, value);
        GLUtil._glAssertNoError();
    }

    /**
     * Checks the size only, so any single-element uniform uploaded with glUniform1i passes,
     * sampler uniforms included.
     */
    public void setUniform(Binding binding, int value) {
        Assert.assertEquals(1, binding.info.size);

        GLES20.glUniform1i(binding.location, value);
        GLUtil._glAssertNoError();
    }

    /**
     * Length must match the reported size: a float uniform of size 3 takes 3 values, and a mat4 of
     * size 2 takes 32, uploaded untransposed.
     */
    public void setUniform(Binding binding, float[] value) {
        final Program.ActiveInfo info = binding.info;

        switch(info.type) {
            case GLES20.GL_FLOAT: {
                Assert.assertEquals(info.size, value.length);
                GLES20.glUniform1fv(binding.location, info.size, value, 0);
                GLUtil._glAssertNoError();
                break;
            }
            case GLES20.GL_FLOAT_MAT4: {
                Assert.assertEquals(info.size * 16, value.length);
                GLES20.glUniformMatrix4fv(binding.location, info.size, false, value, 0);
                GLUtil._glAssertNoError();
                break;
            }
            default: {
                Assert.fail();
                break;
            }
        }
    }

    public void setUniform(Binding binding, int[] value) {
        // Uploads value.length elements with no check against the reported size or type.
        GLES20.glUniform1iv(binding.location, value.length, value, 0);
        GLUtil._glAssertNoError();
    }

    /**
     * Dispatches on runtime type; Integer, Float, float[] and int[] are supported, and anything
     * else, null included, fails the assertion.
     */
    public void setUniform(Binding binding, Object value) {
        if(value instanceof Integer) {
            setUniform(binding, ((Integer)value).intValue());
        }else if(value instanceof float[]) {
            setUniform(binding, (float[])value);
        }else if(value instanceof Float) {
            setUniform(binding, ((Float)value).floatValue());
        }else if(value instanceof int[]) {
            setUniform(binding, (int[])value);
        }else{
            Assert.fail();
        }
    }

    /**
     * Value is fixed at construction, so setup re-sends the same value on each call.
     */
    public static final class Binding {
        final Object value;
        Program.ActiveInfo info;
        int location;

        public Binding(Object _value){
            value = _value;
        }
    }
}
