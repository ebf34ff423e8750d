/*
 * Chapter model mapped by the Simple XML library to an id element and a list of pages. Equality
 * and hashing use only the id, so two chapters with the same id are equal whatever pages they
 * hold.
 */
package com.evtatro.StupidQuest.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Chapitre implements Serializable {

	@Element
	private String id;

	@ElementList
	private ArrayList<Page> laPage;

	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("etape:\n");
		for (int i = 0; i < laPage.size(); i++) {
			s.append(" " + laPage.get(i).toString() + "\n");
		}
		return s.toString();
	}

	public Chapitre() {
	}

	public Chapitre(String id) {
		setId(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Page> getLaPage() {
		return laPage;
	}

	public void setLaPage(ArrayList<Page> laPage) {
		this.laPage = laPage;
	}

	/**
	 * Needs the page list to be set first, by setLaPage or deserialization, because neither
	 * constructor creates it.
	 */
	public void add(Page apage) {
		laPage.add(apage);
	}

	@Override
	public boolean equals(Object inObject) {
		if (inObject instanceof Chapitre) {
			String other = ((Chapitre) inObject).getId();
			return id == null ? other == null : id.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
