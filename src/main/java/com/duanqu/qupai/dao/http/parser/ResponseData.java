package com.duanqu.qupai.dao.http.parser;

/**
 * The envelope of every backend reply: the result code, the payload as raw JSON text, the server
 * time, the page count and total of a paged list, and a message.
 */
public class ResponseData {

    private int code;
    private String data;
    private long time;
    private int pages;
    private int total;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
