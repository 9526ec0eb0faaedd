/*
 * Holds one Devinfo and a Chninfo list, filled by the two-argument constructor or the setters; the
 * no-arg constructor leaves both null.
 */
package com.teldarix.entity;

import java.util.List;

// 数据请求返回
public class ReceiveBean {
    private Devinfo devinfo;
    private List<Chninfo> chninfo;

    public ReceiveBean() {

    }

    public ReceiveBean(Devinfo devinfo, List<Chninfo> chninfo) {
        this.devinfo = devinfo;
        this.chninfo = chninfo;
    }

    public Devinfo getDevinfo() {
        return devinfo;
    }

    public void setDevinfo(Devinfo devinfo) {
        this.devinfo = devinfo;
    }

    /**
     * Returns the stored list itself, so edits made through it change this bean.
     */
    public List<Chninfo> getChninfo() {
        return chninfo;
    }

    public void setChninfo(List<Chninfo> chninfo) {
        this.chninfo = chninfo;
    }
}
