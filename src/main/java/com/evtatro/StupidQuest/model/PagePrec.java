/*
 * Link from a page to a preceding screen id, plus a choice or expression string that Page checks
 * to decide whether it follows that screen.
 */
package com.evtatro.StupidQuest.model;

public class PagePrec {
	private String scrPrec;
	private String scrchoixPrec;
	
	public String getScrchoixPrec() {
		return scrchoixPrec;
	}
	public void setScrchoixPrec(String scrchoixPrec) {
		this.scrchoixPrec = scrchoixPrec;
	}
	public String getScrPrec() {
		return scrPrec;
	}
	public void setScrPrec(String scrPrec) {
		this.scrPrec = scrPrec;
	}
}
