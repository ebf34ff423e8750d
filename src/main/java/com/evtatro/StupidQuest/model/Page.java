/*
 * Story page model holding text, title, choices, a pair of bounds, a default value, actions and
 * predecessor links. Histoire.nextPage uses findprec and findchoixprec to test whether a page
 * follows the last saved screen and choice, and evaluateExpr for computed conditions.
 * Histoire.doAllAction runs the page's actions. The add methods create the action and predecessor
 * lists on first use.
 */
package com.evtatro.StupidQuest.model;

import com.evtatro.StupidQuest.utils.UString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class Page {
	String id;
	String titre;
	String illus;
	String scrcur;
	String scrtype;

	String texte;
	String choixa;
	String choixb;
	
	/**
	 * The bounds default to 0 and 21 unless a setter changes them.
	 */
	Integer deMin=0;
	Integer deMax=21;

	String valDefaut;
	String encodTitre;
	String resume;
	private ArrayList<Action> laAction;
	
	private ArrayList<PagePrec> laPagePrec;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getIllus() {
		return illus;
	}

	public void setIllus(String illus) {
		this.illus = illus;
	}


	public String getScrcur() {
		return scrcur;
	}

	public void setScrcur(String scrcur) {
		this.scrcur = scrcur;
	}
	
	public String getScrtype() {
		return scrtype;
	}

	public void setScrtype(String scrtype) {
		this.scrtype = scrtype;
	}

	public Integer getDeMin() {
		return deMin;
	}

	public void setDeMin(Integer deMin) {
		this.deMin = deMin;
	}

	public Integer getDeMax() {
		return deMax;
	}

	public void setDeMax(Integer deMax) {
		this.deMax = deMax;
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

	public String getValDefaut() {
		return valDefaut;
	}

	public void setValDefaut(String valDefaut) {
		this.valDefaut = valDefaut;
	}

	public String getEncodTitre() {
		return encodTitre;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public void setEncodTitre(String encodTitre) {
		this.encodTitre = encodTitre;
	}

	public ArrayList<Action> getLaAction() {
		return laAction;
	}
	public void setLaPagePrec(ArrayList<PagePrec> laPagePrec) {
		this.laPagePrec = laPagePrec;
	}
	public ArrayList<PagePrec> getLaPagePrec() {
		return laPagePrec;
	}
	public void setLaAction(ArrayList<Action> laAction) {
		this.laAction = laAction;
	}
	public void add(Action action) {
		if (laAction== null) {
			laAction = new ArrayList<Action>();
		}
		laAction.add(action);
	}
	public void add(PagePrec pagePrec) {
		if (laPagePrec== null) {
			laPagePrec = new ArrayList<PagePrec>();
		}
		laPagePrec.add(pagePrec);
	}
	/**
	 * Returns the index of the first predecessor whose screen equals pagePrec, ignoring case, or
	 * -1. For example, links "3","5" searched with "5" give 1. The predecessor list must not be
	 * null.
	 */
	public int findprec (String pagePrec) {
		int i = 0;
		Iterator<PagePrec> itpp=getLaPagePrec().iterator();
		while(itpp.hasNext()){
			PagePrec pp=itpp.next();
			String lsPrec = pp.getScrPrec();
			if (lsPrec.toUpperCase().equals(pagePrec.toUpperCase())) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * True only when pagePrec is a predecessor whose choice string is shorter than 9 characters
	 * and contains choixprec, ignoring case. Choice "A" with "a" matches, while any string of 9 or
	 * more characters never does.
	 */
	public boolean findchoixprec (String pagePrec, String choixprec) {
		boolean lb_ret ;
		int li_ret;
		
		li_ret = findprec (pagePrec);
		if  ((li_ret >= 0) && (getLaPagePrec().get(li_ret).getScrchoixPrec().length()<9) 
				&&
				 (getLaPagePrec().get(li_ret).getScrchoixPrec().toUpperCase().contains(choixprec.toUpperCase()))) {
			lb_ret=true;
		} else {
			lb_ret=false;
		}
		return (lb_ret);
	}
	
	/**
	 * Checks each predecessor string containing PARAM, replaces the literal "[param]"
	 * (case-sensitive) with a value, then calls UString.evaluate. For GETCUSTOM(name) in the
	 * default value the value is that competence; for GETHEURE it is the current time. The last
	 * such predecessor decides the result, which is false if none applies; for example, default
	 * "getCustom(force)" with FORCE 5 turns "[param]>3" into "5>3".
	 */
	public boolean evaluateExpr (Page page, Histoire histoire) {
		boolean lb_ret=false;
		String ls_expression;
		
		Iterator<PagePrec> itpp=page.getLaPagePrec().iterator();
		while(itpp.hasNext()){
			PagePrec pp=itpp.next();
			ls_expression = pp.getScrchoixPrec();
			if (ls_expression.toUpperCase().contains("PARAM")) {
				String ls_comp = page.getValDefaut().toUpperCase();
				if (ls_comp.contains("GETCUSTOM")) {
					ls_comp = ls_comp.replace("GETCUSTOM(", "").replace(")", "");
					lb_ret = UString.evaluate(ls_expression.replace("[param]", String.valueOf(histoire.getCompetence(ls_comp))));
				} else {
					if (ls_comp.contains("GETHEURE")) {
						Calendar c = Calendar.getInstance(); 
						// Formats the time as HH.MM, so 9:05 becomes "09.05".
						String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + "." +  String.format("%02d", c.get(Calendar.MINUTE));
						lb_ret = UString.evaluate(ls_expression.replace("[param]", hour));
					}
				}
			}
		}
		return lb_ret;
	}
}
