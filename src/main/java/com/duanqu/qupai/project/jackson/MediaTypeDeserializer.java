package com.duanqu.qupai.project.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.google.common.net.MediaType;

import java.io.IOException;

/**
 * Parses a mime type string; a malformed one is a mapping error.
 */
public class MediaTypeDeserializer extends JsonDeserializer<MediaType> {

    @Override
    public MediaType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        final String s = p.getValueAsString();
        try {
            return MediaType.parse(s);
        } catch (IllegalArgumentException e) {
            throw ctxt.mappingException("invalid media type: " + s);
        }
    }
}
