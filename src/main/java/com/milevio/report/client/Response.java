/*
 * Mutable holder for one report: its payload bytes, text, validity flag and time. HttpSender posts
 * the bytes from getData and passes the same object back to the callback.
 */
package com.milevio.report.client;

public class Response {
    private long time;
    private byte[] data = null;
    private String text = null;
    private boolean valid = false;

    public void setTime(long time) {
        this.time = time;

    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getText() {
        return this.text;
    }

    public boolean isValid() {
        return this.valid;
    }

    public long getTime() {
        return time;
    }
}
