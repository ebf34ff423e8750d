/*
 * Profile-slot screen with three slots, each backed by ProfilN.xml in the app's external files
 * directory. initprofile reads each file to set the slot's picture and name, showing New or
 * Nouveau for a blank slot. Tapping a slot picture stores its number in numProfil and opens
 * ChooseGender for a blank slot or Start for a filled one. Tapping a delete button opens
 * MyDialogFragment, whose answer returns through onFinishUserDialog; on OK that deletes the file,
 * and it always ends by redrawing every slot.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatro.StupidQuest.model.Profil;
import com.evtatro.StupidQuest.serializer.ProfilSerializer;
import com.evtatro.StupidQuest.utils.MyDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ChooseProfil extends Activity implements MyDialogFragment.UserNameListener {
	
	/**
	 * Must equal the number of views added in findViewsById, since initprofile calls next() on
	 * both iterators this many times.
	 */
	final int MAX_PROFIL = 3;
	/**
	 * Slot number as text, "1" to "3", written by the click listeners before choose or the dialog
	 * callback reads it.
	 */
	String numProfil = null;
	String lang = "fr";
	private ImageView btp1;
	private ImageView btp2;
	private ImageView btp3;
	private ArrayList <ImageView> aimgProf;
	private ArrayList <TextView> atvProf;
	private Iterator<ImageView> itimgProf;
	private Iterator<TextView> ittvProf;
	/**
	 * Set by the delete listeners: false for a short click, which calls deleteProfil on OK, true
	 * for a long click, which calls deleteLAstSaved instead.
	 */
	private boolean ib_delPage = false;
	
	private Profil pr = new Profil();
	
	public boolean isIb_delPage() {
		return ib_delPage;
	}

	public void setIb_delPage(boolean ib_delPage) {
		this.ib_delPage = ib_delPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.screen_profile);
		lang = getIntent().getStringExtra("LANGUE");
		findViewsById();
		initprofile();
	}

	public void findViewsById() {
		aimgProf = new ArrayList <ImageView>();
		aimgProf.add( (ImageView)findViewById(R.id.btp1) );
		aimgProf.get(0).setOnClickListener(clickListener);
		aimgProf.add( (ImageView)findViewById(R.id.btp2) );		
		aimgProf.get(1).setOnClickListener(clickListener);
		aimgProf.add( (ImageView)findViewById(R.id.btp3) );
		aimgProf.get(2).setOnClickListener(clickListener);
		atvProf = new ArrayList <TextView>();
		atvProf.add( (TextView)findViewById(R.id.txtp1) );
		atvProf.add( (TextView)findViewById(R.id.txtp2) );
		atvProf.add( (TextView)findViewById(R.id.txtp3) );
		
		btp1 = (ImageView)findViewById(R.id.btpbl1);
		btp1.setOnClickListener(clickDelete);
		btp1.setOnLongClickListener(longClickDelete);
		btp2 = (ImageView)findViewById(R.id.btpbl2);
		btp2.setOnClickListener(clickDelete);
		btp2.setOnLongClickListener(longClickDelete);
		btp3 = (ImageView)findViewById(R.id.btpbl3);
		btp3.setOnClickListener(clickDelete);
		btp3.setOnLongClickListener(longClickDelete);
	}

	public void choose() {
		Intent i = new Intent(ChooseProfil.this, ChooseGender.class);
		// The slot's label decides the route, so this depends on initprofile's New/Nouveau text;
		// slot "2" reads label index 1.
		String profname = (String) atvProf.get( Integer.parseInt(numProfil)-1 ).getText();
		if( profname.equals("Nouveau") || profname.equals("New") ) {
			// Any file at a slot shown as blank is passed to deleteProfil before character
			// creation starts.
			ProfilSerializer pser = new ProfilSerializer();
			String path = Environment.getExternalStorageDirectory().getPath() 
					+ "/Android/data/" + getPackageName() 
					+ "/files/Profil" + numProfil + ".xml";
			File f = new File( path );
			pser.deleteProfil(f);
		} else {
			i = new Intent(ChooseProfil.this, Start.class);
		}
		i.putExtra("LANGUE", lang);
		i.putExtra("PROFIL", numProfil);
		startActivity(i);
		finish();
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btp1:
				numProfil = "1";
				break;
			case R.id.btp2:
				numProfil = "2";
				break;
			case R.id.btp3:
				numProfil = "3";
				break;
			}
			choose();
		}
	};
	
	public void initprofile() {
		ProfilSerializer pser = new ProfilSerializer();
		int i = 0;
		itimgProf = aimgProf.iterator();
		ittvProf = atvProf.iterator();
		// i is raised before use, so file names run from Profil1.xml to Profil3.xml, paired with
		// the first to third views.
		while (i < MAX_PROFIL) {
			i++;
			ImageView img = itimgProf.next();
			TextView tv = ittvProf.next();
			String path = Environment.getExternalStorageDirectory().getPath() 
						+ "/Android/data/" + getPackageName() 
						+ "/files/Profil" + String.valueOf(i) + ".xml";
			File f = new File(path);
			pser.setXmlFile(f);
			// A file that throws while being read is deleted; a null read result shows the slot as
			// blank.
			if (pser.existProfil(f) ) {
				try {
					pr = pser.read();
				} catch (Exception e) {
					//supprimer fichier corrompu
					pser.deleteProfil(f);
					e.printStackTrace();
				}
				if( pr != null ) {
					// Genre is compared with Character values: G or M shows the boy picture, F the
					// girl picture, and anything else the empty one.
					if( 		pr.getGenre().equals('G') 
							|| 	pr.getGenre().equals('M') ) {
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.profil_garcon));
					} else if (pr.getGenre().equals('F')) {
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.profil_fille));
					} else {
						img.setImageDrawable(getResources().getDrawable(
								R.drawable.profil_vide));
					}
					tv.setText(pr.getNom());
				} else {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.profil_vide));
					if( lang.toUpperCase().equals("EN") ) {
						tv.setText( "New" );
					} else {
						tv.setText( "Nouveau" );
					}
				}
			} else {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.profil_vide));
				if( lang.toUpperCase().equals("EN") ) {
					tv.setText( "New" );
				} else {
					tv.setText( "Nouveau" );
				}
			}
		}
	}

	View.OnClickListener clickDelete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resetting the flag matters, because an earlier long click may have left it true.
			setIb_delPage(false);
			switch (v.getId()) {
			case R.id.btpbl1:
				numProfil = "1";
				break;
			case R.id.btpbl2:
				numProfil = "2";
				break;
			case R.id.btpbl3:
				numProfil = "3";
				break;
			}

			showNoticeDialog();

		}
	};

	View.OnLongClickListener longClickDelete = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long click asks for deleteLAstSaved instead; it is consumed, so no click follows.
			setIb_delPage(true);
			switch (v.getId()) {
			case R.id.btpbl1:
				numProfil = "1";
				break;
			case R.id.btpbl2:
				numProfil = "2";
				break;
			case R.id.btpbl3:
				numProfil = "3";
				break;
			}

			showNoticeDialog();
			
			return true;
		}
	};
	
	public void showNoticeDialog() {
		// Create an instance of the dialog fragment and show it
		FragmentManager manager = getFragmentManager();
		// An earlier dialog under the same tag is removed first, so only one is attached at a
		// time.
		Fragment frag = manager.findFragmentByTag("fragment_edit_name");
		if (frag != null) {
			manager.beginTransaction().remove(frag).commit();
		}
		MyDialogFragment dialog = new MyDialogFragment();
		dialog.show(manager, "fragment_edit_name");
	}

	@Override
	public void onFinishUserDialog(String result) {
		// Only OK deletes. The backup name inserts old before the extension, so Profil2.xml gives
		// Profil2old.xml.
		if(result.equalsIgnoreCase("OK")) {
			ProfilSerializer pser = new ProfilSerializer();
			String path = Environment.getExternalStorageDirectory().getPath() 
					+ "/Android/data/" + getPackageName() 
					+ "/files/Profil" 
					+ numProfil 
					+ ".xml";
			File f = new File(path);
			pser.setXmlFile(f);
			pser.setXmlFilebck(new File(path.replace(".xml", "old.xml")));
			if( isIb_delPage() ) {
				pser.deleteLAstSaved(f);
			} else {
				pser.deleteProfil(f);
			}
		}
		//Appelletout reinit
		initprofile();
	}
}
