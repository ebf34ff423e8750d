/*
 * Inventory entry pairing a name with a one-character status. Histoire fills fixed slots with
 * status 'D' entries and uses VIDE for an emptied slot.
 */
package com.evtatro.StupidQuest.model;

public class Objet {
	private String nomObjet;
	private char cStatut;
	
	public Objet() {
	}
	public Objet(String nomObjet, char cStatut) {
		this.nomObjet = nomObjet;
		this.cStatut = cStatut;
	}
	
	public char getcStatut() {
		return cStatut;
	}
	public void setcStatut(char cStatut) {
		this.cStatut = cStatut;
	}	
	public String getnomObjet() {
		return nomObjet;
	}
	public void setnomObjet(String nomObjet) {
		this.nomObjet = nomObjet;
	}
	
}
