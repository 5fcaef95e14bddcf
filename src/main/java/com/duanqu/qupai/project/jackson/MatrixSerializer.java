package com.duanqu.qupai.project.jackson;

import android.graphics.Matrix;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a Matrix as the array of its nine values, row by row.
 */
public class MatrixSerializer extends JsonSerializer<Matrix> {

    @Override
    public void serialize(Matrix value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        final float[] v = new float[9];
        value.getValues(v);
        gen.writeStartArray();
        for (float f : v) {
            gen.writeNumber(f);
        }
        gen.writeEndArray();
    }
}
