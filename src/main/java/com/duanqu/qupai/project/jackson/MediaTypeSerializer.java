package com.duanqu.qupai.project.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.net.MediaType;

import java.io.IOException;

/**
 * Writes a MediaType as its mime type string, e.g. "video/*".
 */
public class MediaTypeSerializer extends JsonSerializer<MediaType> {

    @Override
    public void serialize(MediaType value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(value.toString());
    }
}
