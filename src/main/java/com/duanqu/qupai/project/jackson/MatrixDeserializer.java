package com.duanqu.qupai.project.jackson;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads the nine-value array that MatrixSerializer writes. Any other length is an error.
 */
public class MatrixDeserializer extends JsonDeserializer<Matrix> {

    @Override
    public Matrix deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        final float[] v = p.readValueAs(float[].class);
        if (v == null || v.length != 9) {
            throw ctxt.mappingException("a matrix needs 9 values");
        }
        final Matrix m = new Matrix();
        m.setValues(v);
        return m;
    }
}
