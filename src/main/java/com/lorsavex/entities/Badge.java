/*
 * Carries a badge string and four further string values; all five are public fields, and each can
 * also be read and set through a getter and setter pair.
 */
package com.lorsavex.entities;

public class Badge {
	//CHNO,CLNO,CRNO,GUNO
	public String badge;
	public String CRNO;
	public String CLNO;
	public String CHNO;
	public String GUNO;

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	/**
	 * The CRNO accessors are spelled getCRNo and setCRNo, unlike the upper-case field they read
	 * and write.
	 */
	public String getCRNo() {
		return CRNO;
	}

	public void setCRNo(String cRno) {
		this.CRNO = cRno;
	}

	public String getCLNo() {
		return CLNO;
	}

	public void setCLNo(String cLno) {
		CLNO = cLno;
	}

	public String getCHNO() {
		return CHNO;
	}

	public void setCHNO(String cHno) {
		CHNO = cHno;
	}

	public String getGUNO() {
		return GUNO;
	}

	public void setGUNO(String gUno) {
		GUNO = gUno;
	}
}
