/*
 * Plain holder for one channel of a device: its id, name, status and supported streams, read and
 * written through getters and setters with no checks. The no-argument constructor leaves the ints
 * at 0 and the name null.
 */
package com.teldarix.entity;

public class Chninfo {
	
	private int chnid;  		//通道id
    private String chnname;    	//通道名称
    private int chnstatus;  	//通道状态
    private int chnstreamsup; 	//通道支持的码流
    
	public Chninfo(){}
	
	public Chninfo(int chnid, String chnname, int chnstatus, int chnstreamsup) {
		super();
		this.chnid = chnid;
		this.chnname = chnname;
		this.chnstatus = chnstatus;
		this.chnstreamsup = chnstreamsup;
	}

	public int getChnid() {
		return chnid;
	}
	public void setChnid(int chnid) {
		this.chnid = chnid;
	}
	public String getChnname() {
		return chnname;
	}
	public void setChnname(String chnname) {
		this.chnname = chnname;
	}
	public int getChnstatus() {
		return chnstatus;
	}
	public void setChnstatus(int chnstatus) {
		this.chnstatus = chnstatus;
	}
	public int getChnstreamsup() {
		return chnstreamsup;
	}
	public void setChnstreamsup(int chnstreamsup) {
		this.chnstreamsup = chnstreamsup;
	}

}
