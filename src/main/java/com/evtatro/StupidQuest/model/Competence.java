/*
 * Named integer counter that Histoire adds to, sets and looks up by name, ignoring case.
 */
package com.evtatro.StupidQuest.model;

public class Competence {
	private String nom;
	private Integer nbr;
	
	public Competence () {
	}
	public Competence (String nom, Integer nbr) {
		this.nom = nom;
		this.nbr = nbr;
	}
	public Integer getNbr() {
		return nbr;
	}
	public void setNbr (Integer nbr) {
		this.nbr = nbr;
	}	
	public String getNom() {
		return nom;
	}
	public void setNom(String nomObjet) {
		this.nom = nomObjet;
	}
}
