/*
 * Loads the texts of one scenario step from Android string resources into its fields. getsenar
 * builds one resource name per field from the sequence and a fixed suffix, and looks each name up
 * in the app package through the context given to the constructor. It stores each string it finds,
 * or an empty string when no such resource exists.
 */
package com.evtatro.StupidQuest.model;

import android.content.Context;

public class Senario {
	private String texte;
	private String choixa;
	private String choixb;
	private String coupdes;
	private String reponselibre;
	private String titrereponselibre;
	private Context context;

	public Senario(Context context) {
		this.context = context;
	}

	public String getTitrereponselibre() {
		return titrereponselibre;
	}

	public void setTitrereponselibre(String titrereponselibre) {
		this.titrereponselibre = titrereponselibre;
	}

	public String getTexte() {
		return texte;
	}

	public void setTexte(String texte) {
		this.texte = texte;
	}

	public String getChoixa() {
		return choixa;
	}

	public void setChoixa(String choixa) {
		this.choixa = choixa;
	}

	public String getChoixb() {
		return choixb;
	}

	public void setChoixb(String choixb) {
		this.choixb = choixb;
	}

	public String getCoupdes() {
		return coupdes;
	}

	public void setCoupdes(String coupdes) {
		this.coupdes = coupdes;
	}

	public String getReponselibre() {
		return reponselibre;
	}

	public void setReponselibre(String reponselibre) {
		this.reponselibre = reponselibre;
	}

	public void getsenar(String seq) {
		String ls_value;
		int id;


		// With seq "12" the names are "p12TEXTE", "p12choixA" and so on; getIdentifier returns 0
		// when nothing matches, and the field is then set to "". getsenar never fills coupdes.
		id = context.getResources().getIdentifier("p" + seq + "TEXTE", "string", context.getPackageName());
		if (id > 0)
			ls_value = context.getString(id);
		else ls_value = "";
		this.setTexte(ls_value);


		id = context.getResources().getIdentifier("p" + seq + "choixA", "string", context.getPackageName());
		if (id > 0)
			ls_value = context.getString(id);
		else ls_value = "";
		this.setChoixa(ls_value);


		id = context.getResources().getIdentifier("p" + seq + "choixB", "string", context.getPackageName());
		if (id > 0)
			ls_value = context.getString(id);
		else ls_value = "";
		this.setChoixb(ls_value);


		// ENCODTITRE fills the title of the free answer, and valDefaut fills the free answer
		// itself.
		id = context.getResources().getIdentifier("p" + seq + "ENCODTITRE", "string", context.getPackageName());
		if (id > 0)
			ls_value = context.getString(id);
		else ls_value = "";
		this.setTitrereponselibre(ls_value);


		id = context.getResources().getIdentifier("p" + seq + "valDefaut", "string", context.getPackageName());
		if (id > 0)
			ls_value = context.getString(id);
		else ls_value = "";
		this.setReponselibre(ls_value);

	}

}
