/*
 * Abstract JSON codec that reads a typed object from a stream, file or string, and writes one to a
 * stream, a file or a string.
 */
package com.duanqu.qupai.json;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class JSONSupport {

    public abstract <T> T readValue(InputStream istream, Class<? extends T> klass) throws Exception;

    public abstract <T> T readValue(File fin, Class<? extends T> klass) throws Exception;

    public abstract <T> T readValue(String content, Class<? extends T> klass) throws Exception;

    public abstract <T> void writeValue(OutputStream ostream, T instance) throws Exception;

    public abstract <T> void writeValue(File fout, T instance) throws Exception;

    /**
     * The only writer that returns its output; the other two write into the given sink.
     */
    public abstract <T> String writeValue(T instance) throws Exception;

}
