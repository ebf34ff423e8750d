/*
 * Holds one player character's profile, and Simple XML maps it to and from a file: the id becomes
 * an attribute; the name, genre, last illustration, coins and chapter become elements; and the
 * save, inventory and skill lists become element lists. The save list is treated as oldest first,
 * so getLastScr reads its last entry and deleteLastSaved trims it from that end. Two profiles are
 * equal when their names match ignoring case, and hashCode agrees with that.
 */
package com.evtatro.StupidQuest.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Profil implements Serializable {
	@Attribute
	private int id;

	@Element
	private String nom;                // nom du pj
	@Element
	private Character genre;               // genre du pj
	@Element
	private String lastIllus;

	@Override
	public String toString() {

		// Writes a header line, then each save's own toString on its own line; laSave must be set.
		StringBuilder sb = new StringBuilder();
		sb.append("etape:\n");
		for (int i = 0; i < this.laSave.size(); i++) {
			sb.append(" " + this.laSave.get(i).toString() + "\n");
		}


		return sb.toString();
	}

	public String getLastIllus() {
		return lastIllus;
	}

	public void setLastIllus(String lastIllus) {
		this.lastIllus = lastIllus;
	}

	public Character getGenre() {
		return genre;
	}

	public void setGenre(Character genre) {
		this.genre = genre;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public int getId() {
		return id;
	}

	public String getLastScr() {
		// Returns the screen of the last save in the list, so the list must hold at least one
		// entry.
		return laSave.get(laSave.size() - 1).getScr();
	}

	public void setId(int id) {
		this.id = id;
	}

	@ElementList
	private ArrayList<Sauvegarde> laSave;

	public ArrayList<Sauvegarde> getLaSave() {
		return laSave;
	}

	public void setLaSave(ArrayList<Sauvegarde> laSave) {
		this.laSave = laSave;
	}

	@Element
	private int nbrPiece;  // nombre de pieces
	@Element
	private int chapitre;   // chapitre en cours

	@ElementList
	private ArrayList<Objet> laInventaire;  // inventaire de l objet

	@ElementList
	private ArrayList<Competence> laCompetence; // competence
	// TODO objet et competence a termine


	/**
	 * tester si les deux profils sont identiques
	 * cad un meme nom de pj
	 */
	@Override
	public boolean equals(Object inObject) {

		boolean same = false;

		if (inObject instanceof Profil) {
			Profil other = (Profil) inObject;
			// Only the names are compared, ignoring case, so profiles named "abc" and "ABC" are
			// equal even with different ids.
			same = (this.nom.equalsIgnoreCase(other.nom));
		}

		return same;
	}

	/**
	 * Agrees with equals: each character of the name is folded as equalsIgnoreCase compares it.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		for (char c : (nom == null ? "" : nom).toCharArray()) {
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
		}
		return hash;
	}

	/**
	 * Sets only the id, name and genre; the lists stay null and the counters zero until their
	 * setters are called.
	 */
	public Profil(int id, String nom, Character genre) {
		this.setId(id);
		this.setNom(nom);
		this.setGenre(genre);
	}

	public Profil() {
	}


	public int getNbrPiece() {
		return nbrPiece;
	}

	public void setNbrPiece(int nbrPiece) {
		this.nbrPiece = nbrPiece;
	}

	public int getChapitre() {
		return chapitre;
	}

	public void setChapitre(int chapitre) {
		this.chapitre = chapitre;
	}

	public ArrayList<Objet> getLaInventaire() {
		return laInventaire;
	}

	public void setLaInventaire(ArrayList<Objet> laInventaire) {
		this.laInventaire = laInventaire;
	}

	public ArrayList<Competence> getLaCompetence() {
		return laCompetence;
	}

	public void setLaComptence(ArrayList<Competence> laCompetence) {
		this.laCompetence = laCompetence;
	}


	/* methode generale de gestion
	 *
	 */

	/**
	 * supprimer les n derniere sauvegarde
	 */
	public void deleteLastSaved(Integer nbr) {


		ArrayList<Sauvegarde> laSaved = this.getLaSave();
		// Each pass removes the current last entry, so nbr 2 on five saves keeps the first three;
		// nbr must not exceed the list size.
		for (Integer i = 1; i <= nbr; i++) {
			laSaved.remove(laSaved.size() - 1);
		}


	}


}
