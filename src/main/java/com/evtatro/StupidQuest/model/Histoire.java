/*
 * Game-state engine for one story: it holds the current chapter's pages, the ordered save history,
 * coins, inventory, competences and the player profile. The usual order is setContext, then
 * initProfil to restore a stored profile, then initXML or parseChapXml to load pages. After that,
 * nextPage picks the page that follows the last save, doAllAction applies that page's actions, and
 * save records the step. These steps share state only through the fields, and save copies coins,
 * chapter, inventory and competences into the Profil before writing it to external storage.
 */
package com.evtatro.StupidQuest.model;

import android.content.Context;
import android.util.Log;

import com.evtatro.StupidQuest.serializer.ChapitreSerializer;
import com.evtatro.StupidQuest.serializer.ProfilSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Histoire {
	
	/**
	 * Pages of the current chapter, set by parseChapXml and null until a chapter is loaded.
	 */
	private ArrayList<Page> laScr;
	/**
	 * The last entry drives page selection in nextPage and supplies PARAM values in doAction.
	 */
	private ArrayList<Sauvegarde> laSave = new ArrayList<Sauvegarde>(); 
	private ArrayList<Objet> laInv  = new ArrayList<Objet>(); 
	private ArrayList<Competence> laCompetence  = new ArrayList<Competence>(); 
	private Profil joueur = new Profil();
	/**
	 * Package-visible iterator over laScr; each page search replaces it with a fresh one.
	 */
	Iterator<Page> itcur;
	private Page curPage;
	private Chapitre curChap;
	/**
	 * Stays -1 until a profile or chapter is loaded.
	 */
	private int chapitre = -1;
	private int nbrPiece = 0;
	/**
	 * doAction sets this to true after any inventory slot change.
	 */
	private Boolean refreshInv = false ;
	private Boolean lbnewchap = false ;

	private Context context;
	private String lang ="fr";
	
	public Histoire() {
		nbrPiece = 0;
	}

	public Profil getJoueur() {
		return joueur;
	}

	public void setJoueur(Profil joueur) {
		this.joueur = joueur;
	}

	public ArrayList<Objet> getLaInv() {
		return laInv;
	}
	
	public ArrayList<Competence> getLaCompetence() {
		return laCompetence;
	}
	
	public void setLaInv(ArrayList<Objet> laInv) {
		this.laInv = laInv;
	}
	
	public void setLaCompetence(ArrayList<Competence> laCompetence) {
		this.laCompetence = laCompetence;
	}
	
	/**
	 * Adds the amount to every existing competence whose name matches, ignoring case, or appends
	 * the given object itself when none matches. For example, FORCE 3 plus force 2 gives FORCE 5.
	 */
	public void addCompetence(Competence competence) {
		boolean lb_find = false;

		if (laCompetence.size() > 0) {
			Iterator<Competence> it = laCompetence.iterator();
			while (it.hasNext()) {
				Competence tmp = it.next();
				if (tmp.getNom().equalsIgnoreCase(competence.getNom())) {
					tmp.setNbr(tmp.getNbr()+competence.getNbr());
					lb_find= true;
				}
			}
		}
		if (!lb_find) {
			laCompetence.add(competence);
		}
	}
	
	/**
	 * Uses the same lookup as addCompetence, but replaces the value instead of adding to it.
	 */
	public void setCompetence(Competence competence) {
		boolean lb_find = false;

		if (laCompetence.size() > 0) {
			Iterator<Competence> it = laCompetence.iterator();
			while (it.hasNext()) {
				Competence tmp = it.next();
				if (tmp.getNom().equalsIgnoreCase(competence.getNom())) {
					tmp.setNbr(competence.getNbr());
					lb_find= true;
				}
			}
		}
		if (!lb_find) {
			laCompetence.add(competence);
		}
	}
	
	/**
	 * Returns the value of the last matching competence, so an unknown name reads as 0.
	 */
	public Integer getCompetence(String nomCompetence) {
		Integer nbr = 0;

		if (laCompetence.size() > 0) {
			Iterator<Competence> it = laCompetence.iterator();
			while (it.hasNext()) {
				Competence tmp = it.next();
				if (tmp.getNom().equalsIgnoreCase(nomCompetence)) {
					nbr= tmp.getNbr();
				}
			}
		}
		return nbr;
	}
	
	public Page getCurPage() {
		return curPage;
	}

	public void setCurPage(Page curPage) {
		this.curPage = curPage;
	}

	/**
	 * Declared void, so this is an ordinary method and not a constructor; calling it only stores
	 * the context.
	 */
	public void Histoire(Context context) {
		setContext(context);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public Boolean getRefreshInv() {
		return refreshInv;
	}

	public void setRefreshInv(Boolean refreshInv) {
		this.refreshInv = refreshInv;
	}

	public Iterator<Page> getItcur() {
		return itcur;
	}

	public void setItcur(Iterator<Page> itcur) {
		this.itcur = itcur;
	}

	public ArrayList<Page> getLaScr() {
		return laScr;
	}
	
	public String getLang() {
		return lang;
		
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setlaScr(ArrayList<Page> laScr) {
		this.laScr = laScr;
	}

	private void setlaSave(ArrayList<Sauvegarde> laSave) {
		this.laSave = laSave;
	}

	public int getNbrPiece() {
		return this.nbrPiece; 
	}
	
	public void setNbrPiece(int nbrPiece) {
		this.nbrPiece=nbrPiece;
	}

	public int getChapitre() {
		return this.chapitre;
	}

	/**
	 * Throws IndexOutOfBoundsException when the history is empty.
	 */
	public void removeLastSave () {
		laSave.remove(laSave.size()-1);
	}
	
	public void setChapitre(int chapitre) {
		this.chapitre = chapitre;
		
	}
	
	public Boolean getlbnewchap() {
		return this.lbnewchap;
	}

	public void setlbnewchap(Boolean ibnewchap) {
		this.lbnewchap = ibnewchap;
		
	}

	public Sauvegarde getLastSave() {
		return laSave.size()<1 ? null : laSave.get(laSave.size()-1);
	}
	
	/**
	 * Loads the chapter held in the chapitre field, for the current language and the player's
	 * genre; the context must already be set.
	 */
	public void initXML( ) {
		parseChapXml(chapitre, lang, getJoueur().getGenre());
	}
	
	/**
	 * Reads Profil<num>.xml from the app's files directory on external storage. Only when the file
	 * exists and parses does it replace saves, coins, chapter, inventory, competences and the
	 * player; otherwise state is unchanged.
	 */
	public void initProfil(String numProfil) {
		ProfilSerializer pser = new ProfilSerializer();

		String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
				+"/files/Profil"+numProfil+".xml";
		File f = new File(path);
		pser.setXmlFile(f);
		if (pser.existProfil (f)) {
			Profil pr = pser.read();
			if (pr != null) {
				setlaSave(pr.getLaSave());
				setNbrPiece(pr.getNbrPiece());
				chapitre = pr.getChapitre();
				setLaInv(pr.getLaInventaire());
				setLaCompetence ( pr.getLaCompetence());
				setJoueur(pr);
			}
		}
	}

	/**
	 * The stored chapter number comes from the parsed id rather than the argument, so the id must
	 * parse as an integer. Loading also resets the page iterator and raises the new-chapter flag.
	 */
	public void parseChapXml(int chapitre, String lang, Character genre) {
		ChapitreSerializer chser = new ChapitreSerializer();
		chser.setContext(context);
		curChap = chser.read(chapitre, lang, genre);
		this.chapitre = Integer.parseInt(curChap.getId());
		setlaScr(curChap.getLaPage());
		setItcur(curChap.getLaPage().iterator());		
		setlbnewchap(true);
	}

	/**
	 * With no saves this returns the first page. Otherwise it returns the first page whose id
	 * equals param, or the last page when none matches, because the loop leaves page on the final
	 * item. It returns null only for an empty list.
	 */
	public Page getPage21(String param) {
		Page page = null;
		setItcur(getLaScr().iterator());
		while (itcur.hasNext()) {
			page = itcur.next();
			if (laSave.size()==0)
				break;
			else
				if (page.getId().equals(param))
					break;
		}
		return page;
	}
	
	/**
	 * Scans pages in list order and stops at the first page that follows the last save. If nothing
	 * matches, page is left on the last page, so that page is returned; null comes back only for
	 * an empty list. With no saves the first page is returned.
	 */
	public Page nextPage() {
		Page page = null;
		  
		setItcur(getLaScr().iterator());		
		while (itcur.hasNext()) {
			page = itcur.next();
			if (laSave.size()==0)
				break;
			Sauvegarde lastSave=laSave.get(laSave.size()-1);

			// A page listing AUCUN as a predecessor is taken once the last saved value is FIN, in
			// any letter case.
			if (page.findprec("AUCUN")>=0 && lastSave.getValParam()!=null && "FIN".equals(lastSave.getValParam().toUpperCase()))
				break;
			// Pages that do not list the last saved screen as a predecessor are skipped.
			if (page.findprec(lastSave.getScr())<0)
				continue;
			else {
				// a page with a computed default value is taken when its expression holds,
				// otherwise the type of the last save decides
				if (page.getValDefaut()!=null && page.getValDefaut().toUpperCase().contains("GET")
						&& page.evaluateExpr (page, this)) {
					break;
				}
				else
					if (laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("C") 
							|| laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("CI")) {
						if (page.findchoixprec (lastSave.getScr(), lastSave.getValParam()))
							break;
						else {
							continue;
						}
					}
				else
					if (laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("I")) {
						break;
					}
				else
					if (laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("P")) {
						break;
					}
				else
					if (laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("E")) {
						break;
					}
				else
					if (laSave.get(laSave.size()-1).getTypeParam().equalsIgnoreCase("D")) {
						if (page.findchoixprec (lastSave.getScr(), "D"))
							break;
						else {
							try {
								if (Integer.parseInt(laSave.get(laSave.size()-1).getValParam())<=10) {
									if (page.findchoixprec (lastSave.getScr(), "A"))
										break;
									else {
										continue;
									}
								}
								else {
									if (page.findchoixprec (lastSave.getScr(), "B"))
										break;
									else {
										continue;
									}
								}
							} catch (NumberFormatException e){
								break;
							}
						}
					}
					else
						continue;
			}
		}
		setCurPage(page);
		return page;
	}

	/**
	 * Always appends a copy of the save. The profile is updated and written to Profil<id>.xml only
	 * when the save's chapter is 0 or more and its value does not contain FIN; Profil<id>old.xml
	 * is passed as the backup file. In that case getValParam must not be null.
	 */
	public void save(Sauvegarde aSave) {
		Sauvegarde lcpSave = new Sauvegarde(aSave);
		try {
			laSave.add(laSave.size(), lcpSave);
			if (aSave.getChapitre() >= 0 && !(aSave.getValParam().contains("FIN"))) {
				joueur.setLaSave(laSave);
				joueur.setNbrPiece (getNbrPiece()); 
				joueur.setChapitre(chapitre);
				joueur.setLaInventaire(laInv);
				joueur.setLaComptence(laCompetence);
				ProfilSerializer pser = new ProfilSerializer();

				String path = android.os.Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
						+"/files/";
				File root = new File (path);

				path = android.os.Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
						+"/files/Profil"+String.valueOf(joueur.getId())+".xml";
				File f = new File(path);

				// The directory and file are created only when external storage is mounted
				// writable; the write is attempted in either case.
				if (!root.exists()){
					if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) && !android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(android.os.Environment.getExternalStorageState())) {
						root.mkdirs();
					}
				}
				if (!f.exists()) {
					if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) && !android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(android.os.Environment.getExternalStorageState())) {
						f.createNewFile();
					}
				}

				pser.setXmlFile(f);

				path = android.os.Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getApplicationContext().getPackageName()
						+"/files/Profil"+String.valueOf(joueur.getId())+"old.xml";

				File fBack = new File(path);
				pser.setXmlFilebck(fBack);

				pser.write(joueur);
			}			
		} catch (FileNotFoundException e) {
			Log.e("MainActivity", "FileNotFoundException occurs", e);
		} catch (IOException e) {
			Log.e("MainActivity", "IOException occurs", e);
		}
	}

	/**
	 * Runs every action in order but returns only the last one's result. For example, a musique
	 * action followed by a recup returns null.
	 */
	public String doAllAction (Page page) {
		String ret = null;

		if (page.getLaAction() == null)
			return ret;

		Iterator<Action> itAction=page.getLaAction().iterator();

		while(itAction.hasNext()){
			Action action=itAction.next();
			ret=doAction(action);
		}
		return ret;
	}
	/**
	 * Maps the action and object kinds to the enums by exact, case-sensitive name. An unknown
	 * command, a failed number parse or a missing last save is caught by the outer handler and
	 * logged, and ret is returned as it stood.
	 */
	public String doAction (Action action) {
		String ret = null;
		try {
			enCommand command = enCommand.valueOf(action.getTypeAction());
			enObjet obj = null;
			
			try {
				// An unknown object kind leaves obj null. init, recupCustom and musique do not
				// read it, but recup and donne then throw at their inner switch and reach the
				// outer catch.
				obj = enObjet.valueOf(action.getTypeObjet());

			} catch (IllegalArgumentException e) {
				// unknown object type: obj stays null
				obj = null;
			}
			switch (command) {
			case recup:
				switch (obj) {
				case PIECES:
					// With PARAM, the coin amount comes from the last save's value; otherwise the
					// parameter is the amount itself, so "5" adds 5 coins.
					if (action.getParam().toUpperCase().contains("PARAM")) {
						Integer piece = Integer.parseInt(getLastSave().getValParam());
						setNbrPiece(getNbrPiece()+piece);
					} else {
						Integer piece = Integer.parseInt(action.getParam());
						setNbrPiece(getNbrPiece()+piece);
					}
					break;
				case OBJET:
					// Slots INV_A to INV_D map to indexes 0 to 3, and the slot receives an object
					// named after the whole parameter. Inserting past the list end throws: INV_C
					// on a one-item list calls add(2) and fails, so earlier slots must exist.
					if (action.getParam().toUpperCase().contains("INV_A")) {
						if (laInv.size()>0) {
							laInv.remove(0);
						}
						laInv.add(0, new Objet(action.getParam(),'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_B")) {
						if (laInv.size()>1) {
							laInv.remove(1);
						}
						laInv.add(1, new Objet(action.getParam(),'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_C")) {
						if (laInv.size()>2) {
							laInv.remove(2);
						}
						laInv.add(2, new Objet(action.getParam(),'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_D")) {
						if (laInv.size()>3) {
							laInv.remove(3);
						}
						laInv.add(3, new Objet(action.getParam(),'D'));
					}
					setRefreshInv(true);
					break;
				case DE:
					break;
				}
				break;
			case donne:
				switch (obj) {
				case PIECES:
					if (action.getParam().toUpperCase().contains("PARAM")) {
						setNbrPiece(getNbrPiece()-Integer.parseInt(getLastSave().getValParam()));
					} else {
						setNbrPiece(getNbrPiece()-Integer.parseInt(action.getParam()));
					}
					break;
				case OBJET:
					// Removes the entry at the slot's index and puts a VIDE placeholder there, so
					// the slot must already exist.
					if (action.getParam().toUpperCase().contains("INV_A")) {
						laInv.remove(0);
						laInv.add(0, new Objet("VIDE",'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_B")) {
						laInv.remove(1);
						laInv.add(1, new Objet("VIDE",'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_C")) {
						laInv.remove(2);
						laInv.add(2, new Objet("VIDE",'D'));
					}
					if (action.getParam().toUpperCase().contains("INV_D")) {
						laInv.remove(3);
						laInv.add(3, new Objet("VIDE",'D'));
					}
					setRefreshInv(true);
					break;

				case DE:
					break;
				}
				break;
			case init:
				// Coins are set either from the competence named inside GETCUSTOM(name) or from
				// the parameter read as a number.
				if (action.getTypeObjet().equalsIgnoreCase("PIECES")) {
					if (action.getParam().toUpperCase().contains("CUSTOM")) {
						// For example, "getCustom(force)" becomes "FORCE".
						String ls_comp = action.getParam().toUpperCase().replace("GETCUSTOM(", "").replace(")", "");
						String ls_val = String.valueOf(getCompetence(ls_comp));
						setNbrPiece(Integer.parseInt(ls_val));
					}
					else 
						setNbrPiece(Integer.parseInt(action.getParam()));
					break;
				} else {
					// Any other object kind names a competence. It is set to the current coins for
					// GETPIEC, or otherwise to the parameter with plus signs removed, so "+3"
					// gives 3.
					Integer nbr;
					if (action.getParam().toUpperCase().contains("GETPIEC")) {
						nbr=getNbrPiece();
					}
					else {
						String ls_val = (action.getParam().replace("+",""));	
						nbr=Integer.valueOf(ls_val);
					}
					
					Competence cmp = new Competence(action.getTypeObjet(),nbr);
					setCompetence(cmp);
					break;
				}
			// Works like the competence branch of init, but adds instead of setting; PARAM reads
			// the amount from the last save.
			case recupCustom:
				Integer nbr;
				if (action.getParam().toUpperCase().contains("PARAM"))
					nbr = Integer.parseInt(getLastSave().getValParam());
				else 
					if (action.getParam().toUpperCase().contains("GETPIEC"))
						nbr=getNbrPiece();
					else {
						String ls_val = (action.getParam().replace("+",""));	
						nbr=Integer.valueOf(ls_val);
					}
				Competence cmp = new Competence(action.getTypeObjet(),nbr);
				addCompetence(cmp);
				break;
			case musique:
				// Yields SOUND=<param> for kind SOUND and THEME=<param> for any other kind; this
				// is the only branch that sets a result.
				if (action.getTypeObjet().equalsIgnoreCase("SOUND")) {
					ret = "SOUND=" + action.getParam();
				} else {
					ret = "THEME=" + action.getParam();
				}
				break;
			default:
				Log.e("Tag", "Command not found: " + command);
				break;
			}
		} catch (Exception e) {
			Log.e("action - param = ",(getLastSave() == null ? null : getLastSave().getValParam())+e.toString());
			Log.e("Tag", "Command not found: " + action.getTypeAction() + " -" + action.getTypeObjet());
		}

		return ret;
	}

	/**
	 * Returns the first save whose chapter equals aNumChap and whose screen matches aNumEcran,
	 * ignoring case, or null when none does.
	 */
	public Sauvegarde getParamEcr(Integer aNumChap, String aNumEcran) {
		Sauvegarde lsave = null;
		Iterator<Sauvegarde> lit= laSave.iterator();
		boolean lb_find = false;
		
		while (lit.hasNext()) {
			lsave = lit.next();
			if (lsave.getChapitre()==aNumChap && lsave.getScr().equalsIgnoreCase(aNumEcran)) {
				lb_find = true;
				break;
			}
		}
		if (!lb_find)
			lsave=null;
		
		return lsave;
	}

	//Action enum type

	public enum enCommand {
		/**
		 * Action kinds, matched against the action's type string with valueOf.
		 */
		recup,
		donne,
		recupCustom,
		init,
		musique
	}
	/**
	 * Object kinds used by the recup and donne branches of doAction.
	 */
	public enum enObjet {
		PIECES,
		OBJET,
		DE
	}
}
