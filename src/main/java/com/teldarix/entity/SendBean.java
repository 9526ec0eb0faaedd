/*
 * Carries four int request settings, set all at once by the four-argument constructor or, by the
 * no-arg one, to defaults through the setters.
 */
package com.teldarix.entity;

// 数据请求发送
public class SendBean {
    private int getdevinfo;
    private int getchninfo;
    private int getchnbegin;
    private int getchncount;

    /**
     * Sets getdevinfo and getchninfo to 1 and getchnbegin to 0; getchncount keeps Java's default
     * of 0, so a caller wanting a count must call setGetchncount.
     */
    public SendBean() {
        setGetdevinfo(1);
        setGetchninfo(1);
        setGetchnbegin(0);
    }

    /**
     * Stores the values as given, with no range checks.
     */
    public SendBean(int getdevinfo, int getchninfo, int getchnbegin, int getchncount) {
        this.getdevinfo = getdevinfo;
        this.getchninfo = getchninfo;
        this.getchnbegin = getchnbegin;
        this.getchncount = getchncount;
    }

    public int getGetdevinfo() {
        return getdevinfo;
    }

    public void setGetdevinfo(int getdevinfo) {
        this.getdevinfo = getdevinfo;
    }

    public int getGetchninfo() {
        return getchninfo;
    }

    public void setGetchninfo(int getchninfo) {
        this.getchninfo = getchninfo;
    }

    public int getGetchnbegin() {
        return getchnbegin;
    }

    public void setGetchnbegin(int getchnbegin) {
        this.getchnbegin = getchnbegin;
    }

    public int getGetchncount() {
        return getchncount;
    }

    public void setGetchncount(int getchncount) {
        this.getchncount = getchncount;
    }
}
