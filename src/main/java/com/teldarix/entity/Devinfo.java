/*
 * Plain holder for a device's info: a validity flag, its name, type and status, each with a getter
 * and setter and no checks. The no-argument constructor leaves the ints at 0 and the name null;
 * the other constructor sets all four fields at once.
 */
package com.teldarix.entity;

public class Devinfo {
	
    private int devinfovalid;       //设备信息是否有效
    private String devname;         //设备名称  
    private int devtype;            //设备类型  
    private int devstatus;          //设备状态
    
    public Devinfo(){
    	
    }
    
    public Devinfo(int devinfovalid, String devname, int devtype, int devstatus) {
		super();
		this.devinfovalid = devinfovalid;
		this.devname = devname;
		this.devtype = devtype;
		this.devstatus = devstatus;
	}

	public int getDevinfovalid() {
		return devinfovalid;
	}

	public void setDevinfovalid(int devinfovalid) {
		this.devinfovalid = devinfovalid;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public int getDevtype() {
		return devtype;
	}

	public void setDevtype(int devtype) {
		this.devtype = devtype;
	}

	public int getDevstatus() {
		return devstatus;
	}

	public void setDevstatus(int devstatus) {
		this.devstatus = devstatus;
	}
    

}
