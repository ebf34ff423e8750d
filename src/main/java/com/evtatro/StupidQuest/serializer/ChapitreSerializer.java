/*
 * Builds a Chapitre from an XML resource chosen by chapter number, language and genre, reading it
 * with Android's pull parser. Each start tag either creates a Page, Action or PagePrec or fills
 * the object of that kind created most recently. The matching end tag then attaches the finished
 * object to its owner. The previous start tag (tagprec) decides what an ID tag or an unrecognised
 * tag means. test logs pages that no page refers back to, and existChapitre checks for a profile
 * file on external storage.
 */
package com.evtatro.StupidQuest.serializer;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import com.evtatro.StupidQuest.model.Action;
import com.evtatro.StupidQuest.model.Chapitre;
import com.evtatro.StupidQuest.model.Page;
import com.evtatro.StupidQuest.model.PagePrec;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ChapitreSerializer {


    /**
     * Must be set before read, which uses it for every resource lookup and for the version name
     * check.
     */
    private Context context;


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
/**
     * charger le chapitre voulu
     *
     * @param chap, lang, genre
     * @return chapitre
     */
    public Chapitre read(int chap, String lang,Character genre) {

        // aPage, action and pageprec keep pointing at the last object of their kind until a new
        // start tag replaces them; end tags attach them without clearing them.
        Chapitre ch = new Chapitre();
        Page aPage = null;
        Action action = null;
        PagePrec pageprec = null;
        Typetag tagprec = null;
        int ll_res = 0;
        Character thisGenre=genre;
        XmlResourceParser xpParser = null;

        // Genre 'M' or 'm' selects the "g" resources. Any other genre is used lowercased as given,
        // so 'F' gives "_f".
        if ((genre.equals('M'))||(genre.equals('m'))){
            thisGenre='g';
        }

        // TODO remplacer le nom de chapx par chapTest quand on aura les fichiers
        try {
            // recuperer le prologue
            if (chap <= 0) {
                // Chapter -1 (a new game) and 0 (the prologue's own id, read back from a saved
                // profile) mean the prologue, for example "prologue_fr_g" for lang "FR" and
                // genre 'M'. chap becomes 0, so a missing prologue falls back to the "chap0_"
                // file.
                chap = 0;
                ll_res = context.getResources().getIdentifier(
                        "prologue_" + lang.toLowerCase() + "_" + thisGenre.toString().toLowerCase(), "xml", context.getPackageName());
            }

            // Reached for chapters above 0 and when no prologue was found. With lang "FR" and
            // genre 'm', chapter 3 resolves "chap3_fr_g". In a build whose versionName contains
            // "demo", chapter 2 resolves "chap2_demo_fr_g".
            if (ll_res <= 0) {
                // recuperer les autre chapitre
                if (chap == 2 && getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName.contains("demo") ) {
                    ll_res = context.getResources().getIdentifier("chap" + chap + "_demo_" + lang.toLowerCase() + '_' + thisGenre.toString().toLowerCase(), "xml", context.getPackageName());
                } else {
                     ll_res = context.getResources().getIdentifier("chap" + chap + '_' + lang.toLowerCase() + '_' + thisGenre.toString().toLowerCase(), "xml", context.getPackageName());
                }
            }

            // If no name matched, ll_res is 0 and getXml throws; the catch below ends the read and
            // the Chapitre is returned before any page list is set.
            xpParser = context.getResources().getXml(ll_res);

            int eventType = xpParser.getEventType();
            // nextText moves the parser to the element's end tag, so text-only elements never
            // reach the END_TAG case; only container tags do.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        ch.setLaPage(new ArrayList<Page>());
                        break;
                    case XmlPullParser.START_TAG:
                        String name =  xpParser.getName();
                        Typetag tag = null;
                        try {
                            // Pas d'erreur => Type Trouvé
                            tag = Typetag.valueOf(name);
                        } catch (IllegalArgumentException e) {
                            // Directly after a TYPE tag, an unknown tag names the object type and
                            // its text becomes the parameter: <EPEE>2</EPEE> sets the type "EPEE"
                            // and the param "2". The break leaves the event switch, so tagprec
                            // stays TYPE and the next unknown tag is handled the same way.
                            if ( tagprec == Typetag.TYPE ) {
                                action.setTypeObjet(name);
                                action.setParam(xpParser.nextText());
                                break;
                            }
                        }
                        String ls_val;

                        switch (tag) {
                            case CHAPITRE:
                                // Rien à faire
                                break;
                            case PAGE:
                               aPage = new Page();
                                break;
                            case ID: {
                                // tagprec is the previous start tag, not the parent, so ID must
                                // come directly after CHAPITRE or PAGE; anywhere else it sets
                                // nothing.
                                switch (tagprec) {
                                    case CHAPITRE:
                                        ch.setId(xpParser.nextText());
                                        break;
                                    case PAGE:
                                        String ls_id = xpParser.nextText();
                                        aPage.setId(ls_id);
                                        // A page's current screen starts out equal to its id.
                                        aPage.setScrcur(ls_id);
                                        break;
                                }
                            }
                            break;
                            case PAGESPREC:
                                pageprec = new PagePrec();
                                break;
                            case SCRPREC:
                                pageprec.setScrPrec(xpParser.nextText());
                                break;
                            case SCRCHOIXPREC:
                                pageprec.setScrchoixPrec(xpParser.nextText());
                                break;
                            case SCRTYPE:
                                 aPage.setScrtype(xpParser.nextText());
                                break;
                            case DEMIN:
                                // DEMIN and DEMAX must contain integers; a NumberFormatException
                                // ends the read through the catch below.
                                aPage.setDeMin(Integer.parseInt(xpParser.nextText()));
                                break;
                            case DEMAX:
                                aPage.setDeMax(Integer.parseInt(xpParser.nextText()));
                                break;
                            case TITRE:
                                aPage.setTitre(xpParser.nextText());
                                break;
                            case ILLUS:
                                aPage.setIllus(xpParser.nextText());
                                break;
                            case TEXTE:
                                String lsTexte = xpParser.nextText();
                                // Bracket markup becomes HTML tags, so "[b]Fin[/b]" becomes
                                // "<b>Fin</b>"; any other bracket text is kept as written.
                                lsTexte = lsTexte.replace("[i]", "<i>");
                                lsTexte = lsTexte.replace("[/i]", "</i>");
                                lsTexte = lsTexte.replace("[b]", "<b>");
                                lsTexte = lsTexte.replace("[/b]", "</b>");
                                lsTexte = lsTexte.replace("[u]", "<u>");
                                lsTexte = lsTexte.replace("[/u]", "</u>");
                                aPage.setTexte(lsTexte);
                                break;
                            case CHOIXA:
                                aPage.setChoixa(xpParser.nextText());
                                break;
                            case CHOIXB:
                                aPage.setChoixb(xpParser.nextText());
                                break;
                            case VALDEFAUT:
                                 aPage.setValDefaut(xpParser.nextText());
                                break;
                            case ENCODTITRE:
                                 aPage.setEncodTitre(xpParser.nextText());
                                break;
                            case ACTION:
                                action = new Action();
                                break;
                            case TYPE:
                                 ls_val = xpParser.nextText();
                                action.setTypeAction(ls_val);
                                break;
                            case OBJET:
                                 ls_val = xpParser.nextText();
                                // OBJET and PIECES set the object type to their own tag name and
                                // the parameter to their text.
                                action.setTypeObjet("OBJET");
                                action.setParam(ls_val);
                                break;
                            case PIECES:
                               ls_val = xpParser.nextText();
                                action.setTypeObjet("PIECES");
                                action.setParam(ls_val);
                                break;
                            case RESUME:
                                ls_val = xpParser.nextText();
                                aPage.setResume(ls_val);
                                break;
                            default:
                                Log.e("SQ", "chapitreserializer error tag xml inconnu: " +  name );
                                break;
                        }


                        // Recorded after handling, so the next start tag can look back at this
                        // one.
                        tagprec = Typetag.valueOf(name);
                        break;

                    case XmlPullParser.END_TAG:
                        String end = xpParser.getName();
                        // End tags are compared ignoring case. ACTION and PAGESPREC are added to
                        // aPage, so they must sit inside a PAGE whose start tag came first.
                        if (end.equalsIgnoreCase("PAGE") && aPage != null) {
                            ch.add(aPage);
                        }
                        if (end.equalsIgnoreCase("ACTION") && action != null) {
                            aPage.add(action);
                        }
                        if (end.equalsIgnoreCase("PAGESPREC") && pageprec != null) {
                            aPage.add(pageprec);
                        }
                        break;

                }
                eventType = xpParser.next();
            }

        } catch (Throwable t) {
            // Every failure, in the lookup or the parsing, is only logged, and the chapter built
            // up to that point is returned.
            Log.d("SQ", "Échec de la requête : " + t.toString());
        } finally {
            // The parser is closed whether the loop finishes or an exception stops it.
            if (xpParser != null) {
                xpParser.close();
            }
        }


        return ch;
    }


    /**
     * The constant names are the XML tag names; read switches on them and remembers the last one
     * seen.
     */
    private enum Typetag {
        CHAPITRE,
        ID,
        PAGE,
        PAGESPREC,
        SCRPREC,
        SCRCHOIXPREC,
        SCRTYPE,
        DEMIN,
        DEMAX,
        TITRE,
        ILLUS,
        TEXTE,
        CHOIXA,
        CHOIXB,
        VALDEFAUT,
        ENCODTITRE,
        ACTION,
        TYPE,
        OBJET,
        PIECES,
        RESUME
    }




    /**
     * For each page id, scans every page, itself included, for one whose findprec returns a
     * non-negative index, and logs the ids where no page does. res never changes, so the result is
     * true and the outcome shows only in the log.
     */
    public boolean test(Chapitre ch) {

        Boolean res = true;
        Boolean lbFind = false;
        int liNumPage;
        String numPage;
        Page pgNext;


        Iterator<Page> itPage = ch.getLaPage().iterator();

        while (itPage.hasNext()) {
            numPage = itPage.next().getId();
            Iterator<Page> itCheck;

            itCheck = ch.getLaPage().iterator();
            lbFind = false;

            while (itCheck.hasNext()) {
                pgNext = itCheck.next();
                liNumPage = pgNext.findprec(numPage);
                if (liNumPage >= 0) {
                    lbFind = true;
                    break;
                }

            }

            if (!lbFind) {
                Log.d("SQ", "page sans suite :" + numPage);
            }

        }


        return res;

    }

    private File xmlFile;


    public Boolean existChapitre(int index) {
        Boolean b;
        try {
            // Looks for Profil<index>.xml at the root of external storage, so index 2 gives
            // "Profil2.xml". The File is kept in xmlFile, and any exception counts as absent.
            xmlFile = new File(Environment.getExternalStorageDirectory() + "/Profil" + String.valueOf(index) + ".xml");
            b = xmlFile.exists();
        } catch (Exception e) {
            Log.d("existChapitre Error : ", e.getMessage());
            b = false;
        }
        return b;
    }
}
