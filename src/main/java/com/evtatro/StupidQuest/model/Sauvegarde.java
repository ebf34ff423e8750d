/*
 * Holds one save point: its screen, a parameter type and value, and a chapter number. The copy
 * constructor takes all four fields from another save, which must not be null.
 */
package com.evtatro.StupidQuest.model;

public class Sauvegarde {
	String scr;
	String typeParam;
	String ValParam;
	Integer chapitre;

	public Sauvegarde() {
	}

	public Sauvegarde(Sauvegarde psave) {
		this.scr = psave.getScr();
		this.typeParam = psave.getTypeParam();
		this.ValParam = psave.getValParam();
		this.chapitre = psave.getChapitre();
	}


	/**
	 * Profil.getLastScr reads this from the newest save to find the current screen.
	 */
	public String getScr() {
		return scr;
	}

	public void setScr(String scr) {
		this.scr = scr;
	}

	public String getTypeParam() {
		return typeParam;
	}

	public void setTypeParam(String typeParam) {
		this.typeParam = typeParam;
	}

	public String getValParam() {
		return ValParam;
	}

	public void setValParam(String valParam) {
		ValParam = valParam;
	}

	public Integer getChapitre() {
		return chapitre;
	}

	public void setChapitre(Integer chapitre) {
		this.chapitre = chapitre;
	}

}
