/*
 * Checks both serializers on real files. ChapitreSerializer, given the Robolectric application as
 * its context, reads the shipped chapters by number, language and genre. ProfilSerializer writes a
 * profile twice, then reads back both the current file and its backup.
 */
package com.evtatro.StupidQuest.serializer;

import static org.junit.Assert.*;

import com.evtatro.StupidQuest.model.Action;
import com.evtatro.StupidQuest.model.Chapitre;
import com.evtatro.StupidQuest.model.Competence;
import com.evtatro.StupidQuest.model.Objet;
import com.evtatro.StupidQuest.model.Profil;
import com.evtatro.StupidQuest.model.Sauvegarde;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerializersTest {

	@Test
	public void chapterFileFollowsChapterLanguageAndGenre() {
		ChapitreSerializer reader = new ChapitreSerializer();
		reader.setContext(RuntimeEnvironment.getApplication());
		// Chapter -1 comes back with id 0. The same chapter read as F with an upper-case FR
		// carries the feminine wording.
		Chapitre boy = reader.read(-1, "fr", 'M');
		assertEquals("0", boy.getId());
		assertTrue(boy.getLaPage().get(1).getTexte().contains("prêt pour"));
		assertTrue(reader.read(0, "FR", 'F').getLaPage().get(1).getTexte().contains("prête pour"));

		// The indexes are list positions. Page 3's first action and page 13's first condition come
		// through exactly as written.
		Action force = boy.getLaPage().get(3).getLaAction().get(0);
		assertEquals("recupCustom FORCE +2", force.getTypeAction() + " " + force.getTypeObjet() + " " + force.getParam());
		assertEquals("[param] >= 3", boy.getLaPage().get(13).getLaPagePrec().get(0).getScrchoixPrec());

		// Chapter 2 read in English for G is expected to equal the French read for F, while it
		// must differ from chapter 0.
		Chapitre demo = reader.read(2, "en", 'G');
		assertEquals("2", demo.getId());
		assertEquals("vidoutro", demo.getLaPage().get(0).getIllus());
		assertEquals("FINJEU", demo.getLaPage().get(2).getValDefaut());
		assertNotEquals(boy, demo);
		assertEquals(demo, reader.read(2, "fr", 'F'));
	}

	@Test
	public void profileIsWrittenReadBackAndItsOldContentKept() {
		File folder = RuntimeEnvironment.getApplication().getFilesDir();
		ProfilSerializer serializer = new ProfilSerializer();
		serializer.setXmlFile(new File(folder, "Profil2.xml"));
		serializer.setXmlFilebck(new File(folder, "Profil2old.xml"));
		Profil profil = new Profil(2, "Bob", 'F');
		profil.setLastIllus("ch00_tavernier");
		Sauvegarde save = new Sauvegarde();
		save.setScr("04");
		save.setTypeParam("D");
		save.setValParam("12");
		save.setChapitre(0);
		profil.setLaSave(new ArrayList<Sauvegarde>(java.util.List.of(save)));
		profil.setLaInventaire(new ArrayList<Objet>(java.util.List.of(new Objet("inv_a_banane", 'D'))));
		profil.setLaComptence(new ArrayList<Competence>(java.util.List.of(new Competence("FORCE", 3))));
		profil.setNbrPiece(9);
		// The second write keeps the first version in Profil2old.xml, so the main file holds Rob
		// and the backup still holds Bob.
		serializer.write(profil);
		profil.setNom("Rob");
		serializer.write(profil);

		Profil read = serializer.read();
		assertEquals("Rob", read.getNom());
		assertEquals(Character.valueOf('F'), read.getGenre());
		// lastScr is the screen of the only save, 04.
		assertEquals("04", read.getLastScr());
		assertEquals("12", read.getLaSave().get(0).getValParam());
		assertEquals(9, read.getNbrPiece());
		assertEquals("inv_a_banane", read.getLaInventaire().get(0).getnomObjet());
		assertEquals(Integer.valueOf(3), read.getLaCompetence().get(0).getNbr());
		serializer.setXmlFile(new File(folder, "Profil2old.xml"));
		assertEquals("Bob", serializer.read().getNom());
	}
}
