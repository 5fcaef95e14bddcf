/*
 * Reads a resource over HTTP by byte range using HttpURLConnection, and tracks the logical file
 * position so reading can resume after a seek. open() connects with a Range header built from
 * currentFileOffset and contentEnd, accepts only a 2xx status, and records the length given by the
 * response headers. read() reconnects when seek or setRange has moved currentFileOffset away from
 * where the last read ended. It then discards any leading bytes the server sent unasked and fills
 * the buffer through internalRead, which advances both offsets. Failures come back as -1 or as an
 * errno parsed from the exception cause's text.
 */
package com.duanqu.qupai.mediaplayer;

import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.media.Errno;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpDataProvider {

    private static final String TAG = "HttpDataProvider";

    private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    private static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
    /**
     * Matches an upper-case word with a single space on each side; getErrno trims it and maps it
     * through Errno.errno.
     */
    private static final String ERRNO_MATCHER = " [A-Z]+ ";
    /**
     * Content-Range in the form "bytes first-last/total"; groups 1 and 2 give an inclusive span,
     * e.g. "bytes 100-199/1000" gives 100 bytes.
     */
    private static final Pattern CONTENT_RANGE_HEADER =
            Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");

    private URL url;
    private int connectTimeout;
    private int readTimeout;


    private HttpURLConnection connection;
    private InputStream inputStream;


    private boolean opened;

    /**
     * contentEnd of 0 leaves the Range open-ended. After open it is currentFileOffset plus
     * contentLength, or Long.MAX_VALUE when no length is known.
     */
    private long contentEnd;
    private long contentLength;

    /**
     * currentFileOffset is where the next read should start, and httpDataOffset is where the open
     * stream actually stands after the last read. They differ only after seek or setRange, and
     * that difference triggers a reconnect in read().
     */
    private long currentFileOffset;
    private long httpDataOffset;
    /**
     * Count of bytes to throw away at the start of a 200 reply, which begins at byte 0 instead of
     * the requested offset.
     */
    private long bytesToSkip;



    /**
     * A malformed URL leaves url null, after which open() returns -1 without connecting.
     */
    public HttpDataProvider(String file_name){
        connectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        readTimeout = DEFAULT_READ_TIMEOUT_MILLIS;

        currentFileOffset = 0;
        httpDataOffset = 0;
        bytesToSkip = 0;
        try {
            url = new URL(file_name);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    public long getCurrentFileOffset() {
        return currentFileOffset;
    }

    public int open() {

        if (url == null)
            return -1;
        try {
            connection = makeConnection(url);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Stays -1 unless the exception has a cause whose text contains a matching upper-case
            // word.
            int errno_val = -1;
            if (e.getCause()!=null)
                errno_val = getErrno(e.getCause().toString());
            return errno_val;
        }

        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            closeConnectionQuietly();
            return e.getCause() != null ? getErrno(e.getCause().toString()) : -1;
        }

        int errno = -1;
        // Any status outside 200 to 299, e.g. 416 for a range past the end, closes the connection
        // and returns -1.
        if (responseCode < 200 || responseCode > 299) {
            closeConnectionQuietly();
            return errno;
        }

        // A 206 reply never sets a skip. A 200 reply starts at byte 0, so the skip is
        // currentFileOffset, e.g. 5000 bytes that read() discards first.
        bytesToSkip = responseCode == 200 ?
                currentFileOffset : 0;;

        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            closeConnectionQuietly();
            return e.getCause() != null ? getErrno(e.getCause().toString()) : -1;
        }
        // Nothing resets this flag, so after the first successful open, read() always reconnects
        // when the offsets drift apart.
        opened = true;

        contentLength = getContentLength(connection);
        // Example: a 206 reply for offset 5000 with Content-Length 3000 sets contentEnd to 8000.
        // With no length header, contentEnd becomes Long.MAX_VALUE and reads end only at end of
        // stream.
        contentEnd = contentLength < 0 ? Long.MAX_VALUE : currentFileOffset + contentLength;
        errno = 0;
        return errno;
    }

    /**
     * Only records the target; the next read() sees the mismatch with httpDataOffset and
     * reconnects there.
     */
    public void seek(long seek_offset) {
        currentFileOffset = seek_offset;
    }

    /**
     * The end feeds the next Range header and bounds internalRead, but a later open() replaces
     * contentEnd with the value derived from the response.
     */
    public void setRange(long start,long end){
        currentFileOffset = start;
        contentEnd = end;
    }


    /**
     * offset is narrowed to int. The result is -1 if a reconnect fails, 0 once currentFileOffset
     * reaches contentEnd, otherwise the bytes read, which can be fewer than buf_size.
     */
    public int read(byte[] bytes, long offset, int buf_size) {
        int ret = 0;
        if (currentFileOffset != httpDataOffset && opened) {
            closeConnectionQuietly();
            if (open() != 0)
                return -1;
        }
        skipRead((int)bytesToSkip);
        // Cleared so the discard happens only on the first read after a connect.
        bytesToSkip = 0;
        ret = internalRead(bytes,(int)offset,buf_size);
        return ret;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void close() {
        closeConnectionQuietly();
    }


    /**
     * Example: offset 5000 with contentEnd 0 sends "bytes=5000-"; with contentEnd 8000 it sends
     * "bytes=5000-8000".
     */
    private HttpURLConnection makeConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        String rangeRequest = "bytes=" + currentFileOffset + "-";
        if (contentEnd != 0) {
            rangeRequest += contentEnd;
        }
        Log.i(TAG,rangeRequest);
        connection.setRequestProperty("Range", rangeRequest);
        connection.setDoOutput(false);
        connection.connect();
        return connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * Returns -1 when neither header yields a number. When both parse but disagree, it logs a
     * warning and keeps the larger.
     */
    private static long getContentLength(HttpURLConnection connection) {
        long contentLength = -1;
        String contentLengthHeader = connection.getHeaderField("Content-Length");
        if (!TextUtils.isEmpty(contentLengthHeader)) {
            try {
                contentLength = Long.parseLong(contentLengthHeader);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Unexpected Content-Length [" + contentLengthHeader + "]");
            }
        }
        String contentRangeHeader = connection.getHeaderField("Content-Range");
        if (!TextUtils.isEmpty(contentRangeHeader)) {
            Matcher matcher = CONTENT_RANGE_HEADER.matcher(contentRangeHeader);
            if (matcher.find()) {
                try {
                    long contentLengthFromRange =
                            Long.parseLong(matcher.group(2)) - Long.parseLong(matcher.group(1)) + 1;
                    if (contentLength < 0) {
                        // No usable Content-Length header: fall back to the length calculated here.
                        contentLength = contentLengthFromRange;
                    } else if (contentLength != contentLengthFromRange) {
                        Log.w(TAG, "Inconsistent headers [" + contentLengthHeader + "] ["
                                + contentRangeHeader + "]");
                        contentLength = Math.max(contentLength, contentLengthFromRange);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Unexpected Content-Range [" + contentRangeHeader + "]");
                }
            }
        }
        return contentLength;
    }

    /**
     * Only disconnects and drops the connection; inputStream and opened are left untouched.
     */
    public void closeConnectionQuietly() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Unexpected error while disconnecting", e);
            }
            connection = null;
        }
    }

    /**
     * Reads into a scratch buffer of skip_count bytes until it is full, the stream ends or an
     * IOException occurs. Returns how many bytes were actually discarded, which may be fewer than
     * asked.
     */
    public int skipRead(int skip_count) {

        int skip_cur = 0;
        byte[] skip_tmp = new byte[skip_count];
        while (skip_count > skip_cur) {
            try {
                int ret = inputStream.read(skip_tmp, skip_cur, skip_count - skip_cur);
                if (ret == -1)
                    break;
                skip_cur += ret;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        return skip_cur;
    }

    /**
     * Caps the request at the bytes left before contentEnd, e.g. 1000 left with buf_size 4096
     * reads at most 1000. Both offsets then advance by what was actually read, so a short read
     * keeps them equal and causes no reconnect.
     */
    public int internalRead(byte[] bytes, int offset, int buf_size) {
        if (contentEnd == currentFileOffset)
            return 0;
        int read_cur = 0;
        int read_count = 0;
        if (contentEnd - currentFileOffset >= buf_size)
            read_count = buf_size;
        else
            read_count = (int) (contentEnd - currentFileOffset);

        while (read_count > read_cur) {
            try {
                int ret = inputStream.read(bytes, offset + read_cur, read_count - read_cur);
                if (ret == -1)
                    break;
                read_cur += ret;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        currentFileOffset += read_cur;
        httpDataOffset = currentFileOffset;
        return read_cur;
    }


    /**
     * Returns -1 when no word matches; otherwise the value Errno.errno gives for the trimmed word.
     */
    private int getErrno(String info){
        Pattern errno_pattern = Pattern.compile(ERRNO_MATCHER);
        Matcher matcher = errno_pattern.matcher(info);

        String res = "";
        int errno_ret = -1;
        if (matcher.find()){
            res = matcher.group();
            errno_ret = Errno.errno(res.trim());
        }
        Log.e(TAG,"Errno " + errno_ret);
        return errno_ret;
    }

}
