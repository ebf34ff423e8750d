/*
 * Plain holder for one page action, made of an action kind, an object kind and a parameter string;
 * Histoire.doAction reads these to change coins, inventory, competences or music.
 */
package com.evtatro.StupidQuest.model;

public class Action {
	private String param;
	private String typeObjet;
	private String typeAction;
	
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public String getTypeObjet() {
		return typeObjet;
	}
	public void setTypeObjet(String typeObjet) {
		this.typeObjet = typeObjet;
	}
	public String getTypeAction() {
		return typeAction;
	}
	public void setTypeAction(String typeAction) {
		this.typeAction = typeAction;
	}
}
