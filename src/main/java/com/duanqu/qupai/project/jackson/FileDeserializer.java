package com.duanqu.qupai.project.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.File;
import java.io.IOException;

/**
 * Reads a path string back into a File.
 */
public class FileDeserializer extends JsonDeserializer<File> {

    @Override
    public File deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return new File(p.getValueAsString());
    }
}
