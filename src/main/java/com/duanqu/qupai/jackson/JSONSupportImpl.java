/*
 * Reads and writes JSON through one Jackson ObjectMapper, which the constructor configures once
 * and every method then reuses. The constructor registers a module with custom serializers and
 * deserializers for android Matrix, java File and Guava MediaType, so those types go through the
 * project's own converters instead of Jackson's defaults. Reads ignore unknown JSON properties,
 * and writes are pretty-printed. Each public method forwards to the matching ObjectMapper call and
 * lets its exceptions propagate.
 */
package com.duanqu.qupai.jackson;

import android.graphics.Matrix;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.jackson.FileDeserializer;
import com.duanqu.qupai.project.jackson.FileSerializer;
import com.duanqu.qupai.project.jackson.MatrixDeserializer;
import com.duanqu.qupai.project.jackson.MatrixSerializer;
import com.duanqu.qupai.project.jackson.MediaTypeDeserializer;
import com.duanqu.qupai.project.jackson.MediaTypeSerializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class JSONSupportImpl extends JSONSupport {

    /**
     * Configured only in the constructor, before any method can use it.
     */
    private final ObjectMapper _Mapper   = new ObjectMapper();

    public JSONSupportImpl() {

        final SimpleModule module = new SimpleModule("Qupai");

        module.addDeserializer(Matrix.class, new MatrixDeserializer());
        module.addSerializer(Matrix.class, new MatrixSerializer());

        module.addDeserializer(File.class, new FileDeserializer());
        module.addSerializer(File.class, new FileSerializer());

	    module.addSerializer(MediaType.class, new MediaTypeSerializer());
	    module.addDeserializer(MediaType.class, new MediaTypeDeserializer());

        // Lets an object be read from JSON that has fields its class lacks, instead of throwing.
        _Mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        _Mapper.configure(SerializationFeature.INDENT_OUTPUT, true);

        _Mapper.registerModule(module);
    }

    @Override
    public <T> T readValue(InputStream istream, Class<? extends T> klass) throws Exception {
        T result = _Mapper.readValue(istream, klass);
        return result;
    }

    @Override
    public <T> T readValue(File fin, Class<? extends T> klass) throws Exception {
        T result = _Mapper.readValue(fin, klass);
        return result;
    }

    @Override
    public <T> T readValue(String content, Class<? extends T> klass) throws Exception {
        T result = _Mapper.readValue(content, klass);
        return result;
    }

    @Override
    public <T> void writeValue(OutputStream ostream, T instance) throws Exception {
        _Mapper.writeValue(ostream, instance);
    }

    @Override
    public <T> void writeValue(File fout, T instance) throws Exception {
        _Mapper.writeValue(fout, instance);
    }

    @Override
    public <T> String writeValue(T instance) throws Exception {
        // Returns the whole JSON text as one string, indented because of INDENT_OUTPUT.
        String r = _Mapper.writeValueAsString(instance);
        return r;
    }

}
