/*
 * Runs one play session of a branching story for one profile and language: it loads the profile or
 * creates it, then shows one page at a time with its text, two answers, illustration, inventory
 * slots and coin count. Most page changes go through nextscreen, which asks histoire for the next
 * page, draws it with fillPage and sets up input for the page's screen type. Answer clicks and
 * dice rolls first write the choice into the shared Sauvegarde and call histoire.save, then move
 * on; answer clicks move on through the slide animation's end listener. Some page types hand off
 * to another activity, and onActivityResult saves its answer before advancing. Music and sound
 * effects follow two per-profile preferences, THEME and SOUND.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtatro.StupidQuest.model.Histoire;
import com.evtatro.StupidQuest.model.Objet;
import com.evtatro.StupidQuest.model.Page;
import com.evtatro.StupidQuest.model.Profil;
import com.evtatro.StupidQuest.model.Sauvegarde;
import com.evtatro.StupidQuest.serializer.ProfilSerializer;
import com.evtatro.StupidQuest.utils.UString;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public class Start extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String PARAM_MESSAGE = "MESSAGE";
	/**
	 * Screen kinds parsed by nextscreen from the page's screen type in upper case; a blank type
	 * maps to X, which gets no special handling.
	 */
	private enum TypeEcran { I, C, CI, D, S, X };
	private Histoire histoire;
	/**
	 * Effect pool with up to five simultaneous streams on the music stream, built when the
	 * activity is constructed and released in onDestroy.
	 */
	private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private MediaPlayer player;
	private Sauvegarde sauve;
	/**
	 * Each of these four sound lists must hold keys 0 to 5, because callers pick with nextInt(6)
	 * and call equals on the result, so a missing key would throw a NullPointerException.
	 */
	private SparseArray<String> lSonDice;
	private SparseArray<String> lSonInv;
	private SparseArray<String> lSonPane;
	private SparseArray<String> lSonBourse;
	/**
	 * Counters for rollDice and startSound; each pick adds one, and reaching 10 unlocks the rare
	 * sample once, which resets the counter.
	 */
	private int derigolo=0;
	private int sonrigolo=0;
	private Boolean bSound = true;
	private Boolean bTheme = true;
	/**
	 * Raw resource ids resolved with getIdentifier; 0 means none, and playSound skips loading when
	 * the id is not positive.
	 */
	private int resTheme; 
	private int resInstant;
    private float volTheme;
    private float volDice;
    private SharedPreferences settings;
	/**
	 * Base name of the preferences file; onCreate appends the profile and language.
	 */
	private String SETTINGS = "Settings";
    private static final double maxVolume = 50;
    private double currVolume = 30;
    /**
     * Set while the options screen is open so that onStop leaves the theme alone; onActivityResult
     * clears it.
     */
    private Boolean ibOpenOtion = false;
    private TextView tvDebug;
    private Thread newThreadMain;
    private TextView tvNbreDe;
    private TextView tvNbrePiece;
    private TextView tvStory;
    private TextView tvRepA;
    private TextView tvRepB;
    private LinearLayout layscroll;
    private RelativeLayout rlchoosepanel;
    private RelativeLayout layfond;
    private ArrayList<ImageView> imgIvent;
    private ImageView imgPan;
    private ImageView imgFleche;
    private ImageView imgIllus;
    private ImageView imgOmbreDe;
    private Animation animRot;
    private Animation animScal;
    private Animation animSlide;
    private Page curPage;
    private FrameLayout.LayoutParams lllp;
    /**
     * When true, the slide animation's end listener only redraws the current page with fillPage
     * instead of advancing with nextscreen.
     */
    private boolean fromSpecDice=false;
    private Typeface typeFace;
    
    
    //GETTERS & SETTERS
    private Page getCurPage() {return curPage;}
	private void setCurPage(Page curPage) {this.curPage = curPage;}
	
	public Boolean getbSound() {return bSound;}
	private void setbSound(Boolean bSound) {this.bSound = bSound;}
	
	/**
	 * Returns the cached flag, which onCreate and onSharedPreferenceChanged keep in step with the
	 * THEME preference.
	 */
	private Boolean getbTheme() {
		settings.getBoolean("THEME", true);
		return bTheme;
	}
	private void setbTheme(Boolean bTheme) {this.bTheme = bTheme;}


	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Needs extras PROFIL and LANGUE; a profile with no saved file also needs GENRE and NOM,
    	// and PROFIL must parse as an int.
    	ProfilSerializer pser = new ProfilSerializer();
    	
        super.onCreate(savedInstanceState);
        Bundle	varParam = getIntent().getExtras();
        String strProfilID = varParam.getString("PROFIL");
        String strLang = varParam.getString("LANGUE");
        // For example profile "3" in language "fr" gives the file "Settings_3_fr", so each profile
        // and language pair keeps its own THEME, SOUND and RESUME values.
        SETTINGS=SETTINGS.concat("_").concat(strProfilID).concat("_").concat(strLang);
        
        settings = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        setbTheme(settings.getBoolean("THEME",true));
        // Maps the volume scale logarithmically: with currVolume 30 and maxVolume 50, 1 -
        // ln(20)/ln(50) = 1 - 0.766, about 0.234. The dice volume below uses the same formula.
        volTheme = 1 - (float) (Math.log(maxVolume-currVolume)/Math.log(maxVolume));
        setbSound(settings.getBoolean("SOUND",true));
        volDice = 1 - (float) (Math.log(maxVolume-currVolume)/Math.log(maxVolume));
        
        // Window features must be requested before setContentView, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_main);
		findViewsById();      
        sauve = new Sauvegarde();
        histoire = new Histoire();
        histoire.setContext(getApplicationContext());
        histoire.setLang(strLang);
        // The profile's XML file sits in the app's directory on external storage; whether it
        // exists decides between loading the player and creating one from the extras.
        String profPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"+ getApplicationContext().getPackageName() + "/files/Profil"+ strProfilID + ".xml";
        File proFile = new File(profPath);
        String nomJoueur = null ;
        // A stored profile also restores the last save into sauve and forces the inventory to be
        // redrawn on the first page.
        if (pser.existProfil(proFile))
        {
        	histoire.initProfil(strProfilID);
        	if (histoire.getLastSave()!=null) { sauve=new Sauvegarde(histoire.getLastSave()); }
        	histoire.setRefreshInv(true);
        	nomJoueur = histoire.getJoueur().getNom();
        	histoire.getJoueur().getGenre();
        }
        else
        {
        	// Only the first character of GENRE is kept.
        	Character gender = varParam.getString("GENRE").charAt(0);
        	nomJoueur = varParam.getString("NOM");
        	int intProID = Integer.parseInt(strProfilID);
        	Profil player = new Profil(intProID, nomJoueur,gender);
        	histoire.setJoueur(player);
        }
        
        
        // The player must be set before initXML, and the story must be loaded before fillPanFond
        // and nextscreen read its chapter and pages.
        histoire.initXML();
		typeFace = Typeface.createFromAsset(this.getAssets(), "CooperBlackStd.otf");
        // Picks the default looping theme and starts it; nextscreen calls run on it directly, so
        // it runs on the calling thread.
        newThreadMain = new Thread() {
	     @Override
	     public void run() {
	    	 setTheme("bouclemusicale"); playSound("THEME");
	     }
	    };
		  
		fillPanFond();
		try {		    nextscreen(null);				}
		catch (InterruptedException e) {   e.printStackTrace();		}
	    
		// The debug controls are only shown for the test profile
		if (nomJoueur!=null) {
		if (nomJoueur.contains("Testeur000000")) {imgFleche.setVisibility(View.VISIBLE);tvDebug.setVisibility(View.VISIBLE);}
		else {imgFleche.setVisibility(View.INVISIBLE);tvDebug.setVisibility(View.INVISIBLE);} }
		else {imgFleche.setVisibility(View.INVISIBLE);tvDebug.setVisibility(View.INVISIBLE);}
    }
    
    @Override 
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
    	// Turning THEME off stops the music at once; turning it on restarts the default loop, not
    	// the last chapter theme.
    	if(key.equals("THEME")) {
    		if (!settings.getBoolean("THEME", true))
    		{closeTheme(); setbTheme(settings.getBoolean("THEME", false));}
    		else
    		{ setbTheme(settings.getBoolean("THEME", true)); setTheme("bouclemusicale"); playSound("THEME");}
    	}
    	if(key.equals("SOUND")) {
    		setbSound(settings.getBoolean("SOUND", true));
    	}
    }    
    
    @Override
    protected void onResume() {
		super.onResume();
		// Starts the theme only when none is playing, because playSound("THEME") stops an existing
		// player instead of starting one.
		if (getbTheme() && player==null) {playSound("THEME");}
		settings.registerOnSharedPreferenceChangeListener(this);
	}
    
	@Override
	protected void onPause() {
	    super.onPause();
	    closeTheme();
	    settings.registerOnSharedPreferenceChangeListener(this);
	    
	}    
	
	@Override
	protected void onStop() {
	    // onActivityResult clears ibOpenOtion when the options screen returns.
	    if (!ibOpenOtion) {
	    	closeTheme();
	    }
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration from onResume before the pool is released.
		settings.unregisterOnSharedPreferenceChangeListener(this);
		soundPool.release();
		super.onDestroy();
	}
    
    private void findViewsById() {
    	
    	///Binder du Textview
    	tvNbreDe= (TextView) findViewById(R.id.txtNbrDe);
    	tvNbrePiece= (TextView) findViewById(R.id.txtnbrPiece);
    	rlchoosepanel= (RelativeLayout) findViewById(R.id.choose_panel);
    	layfond= (RelativeLayout) findViewById(R.id.layfond);
    	tvStory= (TextView) findViewById(R.id.txthst);
    	// Lets long story text scroll inside its own TextView.
    	tvStory.setMovementMethod(new ScrollingMovementMethod());    	
    	tvRepA= (TextView) findViewById(R.id.txtrepA);
    	tvRepB= (TextView) findViewById(R.id.txtrepB);
    	tvDebug= (TextView) findViewById(R.id.textViewDebug);
        
    	///Binder du ImageView
    	imgIllus = (ImageView) findViewById(R.id.imgillustration);
    	imgPan=(ImageView) findViewById(R.id.imgfondchoix);
    	imgOmbreDe=(ImageView) findViewById(R.id.imgDiceShadow);
    	imgIvent=new ArrayList<ImageView>();
    	
    	// Slot order 0 to 3 matches inventory positions and the letters A to D that the click
    	// listener saves.
    	imgIvent.add(0,(ImageView) findViewById(R.id.imgivent1));
    	imgIvent.add(1,(ImageView) findViewById(R.id.imgivent2));
    	imgIvent.add(2,(ImageView) findViewById(R.id.imgivent3));        
    	imgIvent.add(3,(ImageView) findViewById(R.id.imgivent4));
    	AnimationSet animSet= new AnimationSet(false);
        animRot=AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        imgFleche=(ImageView) findViewById(R.id.imgFlecheRetour);
        animSet.addAnimation(animRot);
        animScal=AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animSet.addAnimation(animScal);
        animSlide=AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
       // The slide played by answer clicks ends here, so the page changes only after the animation
       // finishes and after the click has saved the choice.
       animSlide.setAnimationListener(new Animation.AnimationListener(){

		public void onAnimationStart(Animation arg0) {
		}
		public void onAnimationRepeat(Animation arg0) {
		}
		public void onAnimationEnd(Animation arg0) {
			try {
				if(fromSpecDice){
					fillPage();
					fromSpecDice=false;
				}else{
					nextscreen(null);
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
       });
    	
       // Index 5 is the rare sample that rollDice lets out only when its counter allows.
       lSonDice = new SparseArray<String>();
       lSonDice.put(0, "de2");
       lSonDice.put(1, "de3");
       lSonDice.put(2, "de4");
       lSonDice.put(3, "de10");
       lSonDice.put(4, "de11");
       lSonDice.put(5, "de12");
       
       lSonInv = new SparseArray<String>();
       lSonInv.put(0, "cartes1");
       lSonInv.put(1, "cartes3");
       lSonInv.put(2, "cartes4");
       lSonInv.put(3, "cartes5");
       lSonInv.put(4, "cartes6");
       // cartes6 sits at two keys, so it comes out twice as often as each other card sound.
       lSonInv.put(5, "cartes6");
       
       lSonPane = new SparseArray<String>();
       lSonPane.put(0, "panneaux1");
       lSonPane.put(1, "panneaux2");
       lSonPane.put(2, "panneaux3");
       lSonPane.put(3, "panneaux4");
       lSonPane.put(4, "panneaux5");
       lSonPane.put(5, "panneaux6");
       
       lSonBourse = new SparseArray<String>();
       lSonBourse.put(0, "bourse3");
       lSonBourse.put(1, "bourse4");
       lSonBourse.put(2, "bourse5");
       lSonBourse.put(3, "bourse6");
       lSonBourse.put(4, "bourse7");
       // bourse3 sits at keys 0 and 5, so it is twice as likely as the other purse sounds.
       lSonBourse.put(5, "bourse3");
       
       layscroll= (LinearLayout) findViewById(R.id.scrolltxthst);
       lllp= (FrameLayout.LayoutParams) layscroll.getLayoutParams();
       // After each layout, compares the ScrollView's height with its content; when the content is
       // taller, it is centered horizontally and overscroll is switched off.
       ViewTreeObserver vto = ((ScrollView)layscroll.getParent()).getViewTreeObserver(); 
       vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
      @Override 
           public void onGlobalLayout() { 
              int viewHeight = ((ScrollView)layscroll.getParent()).getMeasuredHeight(); 
              int contentHeight =  layscroll.getHeight(); 
              if (viewHeight - contentHeight<0){
						       	  lllp.gravity=Gravity.CENTER_HORIZONTAL;
						       	  layscroll.setLayoutParams(lllp);
						          layscroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
              }
             } 
       });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any return, including from the options screen, ends the options state before the result
        // code is checked.
        ibOpenOtion = false;
        try {
	        // RESULT_FIRST_USER (1) carries the other screen's answer in MESSAGE, which is saved
	        // as the value for the current page before advancing.
	        if (resultCode == RESULT_FIRST_USER) {
	        	String message = intent.getStringExtra(PARAM_MESSAGE);
	        	sauve.setScr(histoire.getCurPage().getScrcur());
   				sauve.setTypeParam(histoire.getCurPage().getScrtype());
   				sauve.setValParam(message);
   				sauve.setChapitre(histoire.getChapitre());
				histoire.save(sauve);
	          	nextscreen(null);
	        }
	        // Code 2 saves an empty value against the next chapter number, then advances.
	        if (resultCode == 2) {
	        	sauve.setScr(histoire.getCurPage().getScrcur());
   				sauve.setTypeParam(histoire.getCurPage().getScrtype());
   				sauve.setValParam("");
   				sauve.setChapitre(histoire.getChapitre()+1);
				histoire.save(sauve);
	          	nextscreen(null);
	        }
        }
        catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }
	
	/**
	 * THEME toggles: a playing player is stopped and released with nothing new started, and
	 * otherwise a new player loops resTheme by restarting in its completion listener. Callers that
	 * want to switch tracks call closeTheme first.
	 */
	private void playSound(String param) {
    	if (param.equalsIgnoreCase("THEME")) {
		    	if (player != null) {
		    		player.stop();
					
					player.release();
					player = null;
		    	}else if (resTheme>0){
		    		player = MediaPlayer.create(this, resTheme); 
		    		if (player==null) {return;}
		    		player.setVolume(volTheme, volTheme);
					player.start(); 
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{ mp.start(); }
					});
				}
    	}
    	// Loads resInstant into the pool and plays it once loaded. Callers must set resInstant
    	// before starting the thread that calls this, since it is read here and then cleared.
    	if (param.equalsIgnoreCase("INSTANT")) {
	        currVolume=15;
	        if (resInstant>0){
	        soundPool.load(this, resInstant, 1);
			// Each call replaces the pool's single load listener; it plays whichever sample has just
			// loaded, with no loop, so an earlier effect still loading is heard too.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	        					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						           soundPool.play(sampleId, volDice, volDice, 0, 0, 0); }
	     });
		}
		// Clearing the id keeps a repeat call from playing the same effect again.
		resInstant=0;
		}
    }
	/**
	 * Only resolves the raw resource id; nothing plays until playSound("THEME").
	 */
	private void setTheme(String theme) {
		resTheme = getResources().getIdentifier(theme,"raw",getPackageName());    		
	}
	
	private void closeTheme() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
    
    /**
     * Any exception while stopping or finishing is shown in a dialog with its message and stack
     * trace.
     */
    public void close(View v) 
	{
		try
		{
			closeTheme();
			finish();
		}
		catch (Exception e)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("ERREUR").setMessage(e.getMessage() + Arrays.toString(e.getStackTrace())).create();
			alertDialog.show();
		}
	}
	
	/**
	 * Draws a sound, spins the die and its shadow, then on animation end draws the number between
	 * the page's dice bounds and, on a D page, saves it and advances.
	 */
	public void rollDice(View v) {
		   boolean alright=false;
		   Random r=new Random();
		   int rand=0;
		   // "de12" may only come out once every ten rolls
		   while (alright==false){
		   // The loop draws again until the pick is allowed; only de12 can be refused.
		   rand=r.nextInt(6);
		   if (lSonDice.get(rand).equals("de12")){
			   if (derigolo>=10){
				   alright=true;
				   derigolo=0;
			   }
		   }
		   else {
			   alright=true;
		   }}
		
			// Only the id is stored here; the sound itself loads when the spin starts.
			resInstant = getResources().getIdentifier(lSonDice.get(rand),"raw",getPackageName());  	
		
		   derigolo++;
	    	 
		  // The listener is set again on each roll, so it always reads the current page and this
		  // roll's view.
		  animRot.setAnimationListener(new Animation.AnimationListener(){
							        	    public void onAnimationStart(Animation arg0) {
										    	    Thread newThreadInstant = new Thread() {
												     @Override
												     public void run() {
												    	 if(bSound) { playSound("INSTANT"); }
												     }
												    };
												    // Both the outer check and the thread read the sound
												    // flag, so turning SOUND off skips the effect.
												    if (getbSound()) {newThreadInstant.start();}
										    	
							    	        }
						                    public void onAnimationRepeat(Animation arg0) {
						    	    		}
						    	    		public void onAnimationEnd(Animation arg0) {
						    	    			
						    	    			try {
						   				    		// Requires max >= min, since nextInt throws for a
						   				    		// bound of zero or less. For min 1 and max 6,
						   				    		// nextInt(6) gives 0 to 5, so the result is 1 to 6.
						   				    		int min = curPage.getDeMin();
						   				    		int max = curPage.getDeMax();
						   				    		String ls_prec_val = tvNbreDe.getText().toString();
						   				    		Random r = new Random();
						   				    		int ires = r.nextInt(max-min+1) + min;
						   				    		String ls_val = String.valueOf(ires);
						   				    		// A result equal to the number already shown is
						   				    		// drawn once more so the display visibly changes;
						   				    		// the second draw can still match.
						   				    		if (ls_val.equals(ls_prec_val)) {
						   				    			r = new Random();
						   				    			ls_val = String.valueOf(r.nextInt(max-min+1) + min);
						   				    		}
						    	    			
						   				    		tvNbreDe.setText(ls_val);
						   				    		// Only dice pages store the roll as the answer;
						   				    		// sauve already holds the page and type set by
						   				    		// nextscreen's D case.
						   				    		if (getCurPage().getScrtype().charAt(0)=='D')
						   				    		{
						   				    			sauve.setValParam(ls_val);
						   				    			sauve.setChapitre(histoire.getChapitre());
						   				    			histoire.save(sauve);
						   				    			nextscreen(v);
						   				    		}
						    	    			}
						    	    			catch (InterruptedException e)
						    				{
						    					e.printStackTrace();
						    				}
                                             }
                                        });

		 // The same rotation runs on the die and its shadow, so the end listener runs for both
		 // views.
		 v.startAnimation(animRot);
		 imgOmbreDe.startAnimation(animRot);
	}
	
	/**
	 * Chapter 3 looks up drawables "ch03_fond" and "ch03_panneau"; getIdentifier returns 0 when
	 * one is missing, and the old image then stays.
	 */
	private void fillPanFond(){
		int ll_res=0;
		String res=null;
		res="ch"+String.format("%02d", histoire.getChapitre())+"_fond";
		if (res!=null) {
			ll_res = getResources().getIdentifier(res,"drawable",getPackageName());
			if (ll_res>0) {
		    	layfond.setBackgroundDrawable(null);
		    	layfond.setBackgroundDrawable(getResources().getDrawable(ll_res));
			}
		}
		res="ch"+String.format("%02d", histoire.getChapitre())+"_panneau";
		if (res!=null) {
			ll_res = getResources().getIdentifier(res,"drawable",getPackageName());
			if (ll_res>0) {
		    	imgPan.setImageDrawable(null);
		    	imgPan.setImageDrawable(getResources().getDrawable(ll_res));
			}
		} 
	}
	
	/**
	 * Draws the current page: chapter-change and end-of-game markers first, then sound or theme,
	 * inventory, story text, coins, illustration, both answers and the debug id.
	 */
	private void fillPage() {
		if (getCurPage() != null) {
			// A FIN page loads the next chapter and replaces the current page with that chapter's
			// next page before anything is drawn.
			if (getCurPage().getValDefaut()!=null && getCurPage().getValDefaut().equalsIgnoreCase("FIN")){
				histoire.setChapitre(histoire.getChapitre()+1);
				histoire.parseChapXml(histoire.getChapitre(),histoire.getLang(), histoire.getJoueur().getGenre());
				histoire.getLastSave().setValParam("FIN");
				setCurPage(histoire.nextPage());
			}
			// FINJEU stops the music, closes this screen and returns to Splash.
			if (getCurPage().getValDefaut()!=null && getCurPage().getValDefaut().equalsIgnoreCase("FINJEU")){
				if (player!=null){
					player.release();
				}
				close(getCurrentFocus());
				finish();
				Intent i= new Intent();
				i.setClass(Start.this, Splash.class);
				startActivity(i);
			}
		}
                        
		// A last save on screen "00" means a chapter start, so the chapter background and panel
		// are redrawn.
		if ((histoire.getLastSave()!=null)&&(histoire.getLastSave().getScr().equals("00"))){
			fillPanFond();					
		}
		// The returned string, if any, names a sound or theme after a six-letter prefix: "SOUND=x"
		// or "THEME=x" both give "x" through substring(6).
		String musique = histoire.doAllAction(getCurPage());
		if (musique!=null) {
			if (musique.contains("SOUND=")) {
				if (getbSound()){
					// startSound() plays the resolved id on a background thread only when sound is
					// on.
					resInstant = getResources().getIdentifier(musique.substring(6, musique.length()),"raw",getPackageName());
					startSound();
				}
			}
			if (musique.contains("THEME=")) {
				if (getbTheme()) {
					setTheme(musique.substring(6, musique.length()));
					closeTheme();
					playSound("THEME");
				}
			}
		}
		
		// Each refresh first resets all four slots to their empty images, so removed items
		// disappear.
		if (histoire.getRefreshInv()){
			Iterator<Objet>  itObj= histoire.getLaInv().iterator();
			imgIvent.get(0).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("inv_a_vide","drawable",getPackageName())));
			imgIvent.get(1).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("inv_b_vide","drawable",getPackageName())));
			imgIvent.get(2).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("inv_c_vide","drawable",getPackageName())));
			imgIvent.get(3).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("inv_d_vide","drawable",getPackageName())));
			
			while (itObj.hasNext()) {
				Objet tmpObj= itObj.next();
				int lpos;
				lpos=0;
				// Slot follows the item name: INV_B, INV_C or INV_D picks slots 1 to 3 and
				// anything else slot 0. Checks run in order, so INV_D wins if a name holds more
				// than one marker.
				if (tmpObj.getnomObjet().toUpperCase().contains("INV_B")){lpos=1;}
				if (tmpObj.getnomObjet().toUpperCase().contains("INV_C")){lpos=2;}
				if (tmpObj.getnomObjet().toUpperCase().contains("INV_D")){lpos=3;}
				// Items with no matching drawable leave their slot empty.
				int ll_res = getResources().getIdentifier(tmpObj.getnomObjet(),"drawable",getPackageName());
				if (ll_res>0) {
					imgIvent.get(lpos).setImageDrawable(getResources().getDrawable(ll_res));
				}
			} }
		
		String paramtxt = getCurPage().getTexte();
		// A non-empty page summary is stored under RESUME in this profile's preferences.
		if (getCurPage().getResume()!=null && !getCurPage().getResume().isEmpty()){
			SharedPreferences.Editor Edit=settings.edit();
			Edit.putString("RESUME", getCurPage().getResume());
			Edit.apply();
		}
		if (paramtxt != null) {
			paramtxt=replaceParamTxt(paramtxt);
			tvStory.setTypeface(typeFace);
			tvRepA.setTypeface(typeFace);
        	tvRepB.setTypeface(typeFace);
        	tvStory.scrollTo(0, 0);
        	
        	// Text containing a closing tag is shown as HTML; other text goes through
        	// UString.multiLine and removeSpaces as plain text.
        	if (paramtxt!=null && paramtxt.contains("</")) {
        		Spanned lstxt = Html.fromHtml(UString.multiLineBr(paramtxt));
        		tvStory.setText(lstxt);
        	}
        	else{
        		paramtxt=UString.removeSpaces(UString.multiLine(paramtxt));
        		tvStory.setText(paramtxt);
        	}
		}
		
		// The purse sound plays only when the coin count differs from the text already shown.
		if (!(tvNbrePiece.getText().equals(String.valueOf(histoire.getNbrPiece()))))
		{
			startSound("Bourse");
		}
		
		tvNbrePiece.setText(String.valueOf(histoire.getNbrPiece()));
		String strIllus= getCurPage().getIllus();
		// A page with no illustration reuses the player's last one; an illustration is recorded as
		// last only when its drawable exists.
		if (strIllus==null || strIllus.equals("")){strIllus=histoire.getJoueur().getLastIllus();}
		if (strIllus!=null)
		{
			int ll_res = getResources().getIdentifier(strIllus,"drawable",getPackageName());
			if (ll_res>0) {
				imgIllus.setImageDrawable(null);
	        	imgIllus.setImageDrawable(getResources().getDrawable(ll_res));
	        	histoire.getJoueur().setLastIllus(strIllus);
			}
		}
		
		paramtxt = getCurPage().getChoixa();
		paramtxt=replaceParamTxt(paramtxt);
		if ((paramtxt!=null) && (paramtxt.contains("http"))) {
			String ls_txt = paramtxt.substring(paramtxt.indexOf(" ")).trim();
			paramtxt =  paramtxt.substring(0, paramtxt.indexOf(" ")).trim();		
			tvRepA.setText(Html.fromHtml("<a href='"+paramtxt+"'>"+ ls_txt +"</a>"));
			tvRepA.setMovementMethod(LinkMovementMethod.getInstance());
			// Ecriture direct Sauvegarde Xml
			sauve.setScr(histoire.getCurPage().getScrcur());
			sauve.setTypeParam(histoire.getCurPage().getScrtype());
			sauve.setChapitre(histoire.getChapitre());
			sauve.setValParam("A");
			histoire.save(sauve);
		}
		else {
			tvRepA.setText(paramtxt);
		}
		
		paramtxt = getCurPage().getChoixb();
		paramtxt=replaceParamTxt(paramtxt);
		if ((paramtxt!=null) && (paramtxt.contains("http")))  {
			String ls_txt = paramtxt.substring(paramtxt.indexOf(" ")).trim();
			paramtxt =  paramtxt.substring(0, paramtxt.indexOf(" ")).trim();		
			tvRepB.setText(Html.fromHtml("<a href='"+paramtxt+"'>"+ ls_txt +"</a>"));
			tvRepB.setMovementMethod(LinkMovementMethod.getInstance());
			// Ecriture direct Sauvegarde Xml
			sauve.setScr(histoire.getCurPage().getScrcur());
			sauve.setTypeParam(histoire.getCurPage().getScrtype());
			sauve.setChapitre(histoire.getChapitre());
			sauve.setValParam("B");
			histoire.save(sauve);
		}
		else {
			tvRepB.setText(paramtxt);
		}
		// The page id is written on every page but is only visible for the test profile, per
		// onCreate.
		tvDebug.setText(histoire.getCurPage().getId());
		tvDebug.setTypeface(typeFace);
		tvDebug.setBackgroundColor(Color.TRANSPARENT);
		tvDebug.setTextColor(Color.BLACK);
		tvDebug.setTextSize(TypedValue.COMPLEX_UNIT_SP , 12);
	}
	
	/**
	 * Drops the most recent save, forces an inventory redraw and asks histoire for its next page
	 * again.
	 */
	public void prevScreen(View V) {
		histoire.removeLastSave();
		histoire.setRefreshInv(true);
		try {
			nextscreen(null);				
		}
		catch (InterruptedException e) {   e.printStackTrace();		}
		
	}
	
	/**
	 * The flag keeps onStop from closing the theme while OptionsAct is in front; its result
	 * returns through onActivityResult.
	 */
	public void openOptions(View V){
		ibOpenOtion=true;
		Intent i = new Intent();
		Bundle extras = new Bundle();
		extras.putString("PROFIL",String.valueOf(histoire.getJoueur().getId()));
		extras.putString("LANGUE",String.valueOf(histoire.getLang()));
		i.putExtras(extras);
		i.setClass(Start.this, OptionsAct.class);
		startActivityForResult(i,0);
	}
	
	/**
	 * Order matters: histoire must receive the new page before fillPage and the screen-type switch
	 * read it.
	 */
	public void nextscreen(View v) throws InterruptedException
	{
		setCurPage(histoire.nextPage());
		histoire.setCurPage(getCurPage());

		
		fillPage();
		
		// Restarts the default theme only when nothing is playing and the theme is enabled.
		if (player==null && getbTheme()) {newThreadMain.run();}

		TypeEcran ecranType;
		
		// Any non-blank type other than I, C, CI, D, S or X makes valueOf throw
		// IllegalArgumentException.
		if (getCurPage().getScrtype().toUpperCase()==null || getCurPage().getScrtype().toUpperCase().trim().isEmpty()){ecranType=TypeEcran.X;}
		else {ecranType=TypeEcran.valueOf(getCurPage().getScrtype().toUpperCase());}
				
		switch (ecranType)
		{
			// Opens the chapter screen with the chapter number and illustration; its result
			// advances the story through onActivityResult.
			case I: {
				closeTheme();
				Intent i = new Intent(this,NouvChap.class);
				Bundle extras = new Bundle();
				extras.putString("CHAPITRE", String.valueOf(histoire.getChapitre()));
				extras.putString("ILLUS", getCurPage().getIllus());
				i.putExtras(extras);
				startActivityForResult(i,0);
				break;
			}
			// Dice page: answers and inventory are disabled, and the page and type are stored so
			// rollDice only has to add the number.
			case D:
				imgIvent.get(0).setOnClickListener(null);
				imgIvent.get(1).setOnClickListener(null);
				imgIvent.get(2).setOnClickListener(null);
				imgIvent.get(3).setOnClickListener(null);
				rlchoosepanel.setVisibility(View.INVISIBLE);
				sauve.setScr(histoire.getCurPage().getScrcur());
				sauve.setTypeParam(histoire.getCurPage().getScrtype());
				break;
			case S:
				Intent j = new Intent(this,ShiFuMi.class);
				startActivityForResult(j,0);
				// Falls through: its page answers through its own choices A and B.
			case C:	
				rlchoosepanel.setVisibility(View.VISIBLE);
				//Affectation des clicks
				tvRepA.setOnClickListener(lstnClick);
				tvRepB.setOnClickListener(lstnClick);
				
				imgIvent.get(0).setOnClickListener(null);
				imgIvent.get(1).setOnClickListener(null);
				imgIvent.get(2).setOnClickListener(null);
				imgIvent.get(3).setOnClickListener(null);
				break;
				
			// Inventory page: the answers are hidden, and each non-empty item makes its slot
			// clickable. The loop indexes the four slots by inventory position, so the inventory
			// must hold at most four items.
			case CI:
				rlchoosepanel.setVisibility(View.INVISIBLE);
				//Affectation des clicks
				tvRepA.setOnClickListener(null);
				tvRepB.setOnClickListener(null);
				for (int  i=0; i<histoire.getLaInv().size(); i++){
					if (!histoire.getLaInv().get(i).getnomObjet().equalsIgnoreCase("VIDE")) { imgIvent.get(i).setOnClickListener(lstnClick); }
					else { imgIvent.get(i).setOnClickListener(null); }
				}
				break;
			default:
				break;
		}
		tvNbreDe.setFocusable(true);
		tvNbreDe.setFocusableInTouchMode(true);
	}
	
	/**
	 * Replaces "[param]" using the page's default value. With one, GETPIECE, GETCUSTOM and
	 * GETHEURE fill it; without one, the saved value fills it. Text without the marker is returned
	 * unchanged, and null stays null.
	 */
	private String replaceParamTxt(String text) {
		if (text==null) { return null; }
		if(text.contains("[param]")) {
			if (getCurPage().getValDefaut()!=null) {
				String fonctionCustom = getCurPage().getValDefaut().toUpperCase();
				// "getPiece +5" becomes "GETPIECE +5", then "+5", then "5", so with 12 coins the
				// marker reads 17. "-3" parses as minus three, and other text throws
				// NumberFormatException.
				if (fonctionCustom.contains("GETPIECE")) {
					fonctionCustom = fonctionCustom.toUpperCase().replace("GETPIECE", "").trim();
					fonctionCustom = fonctionCustom.toUpperCase().replace("+", "").trim();
					int piece = 0;
					if (!fonctionCustom.isEmpty()) {
						piece=Integer.parseInt(fonctionCustom);
					}
					text = text.replace("[param]", String.valueOf(histoire.getNbrPiece()+piece));
				}
				// "getCustom(force)" passes the upper-case name "FORCE" to getCompetence.
				if (fonctionCustom.contains("GETCUSTOM")) {
					String ls_comp=fonctionCustom;
					ls_comp=ls_comp.replace("GETCUSTOM(", "").replace(")","");
					text = text.replace("[param]", String.valueOf(histoire.getCompetence(ls_comp)));
				}
				// Fills the current time as two-digit hours and minutes, such as 09:05.
				if (fonctionCustom.contains("GETHEURE")) {
					Calendar c = Calendar.getInstance(); 
					String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", c.get(Calendar.MINUTE));
					text = text.replace("[param]", String.valueOf(hour));
				}
			} 
			else {text= text.replace("[param]", sauve.getValParam());}
		}
		return text;
	}
	
	/**
	 * param must be "Inv", "Pane" or "Bourse"; any other value leaves an empty list whose get
	 * returns null and throws in the loop.
	 */
	private void startSound(String param) {
		if(getbSound()){
			Random r=new Random();
			  int rand=0;
			  SparseArray<String> lSon =new SparseArray<String>();;
			  if (param.equals("Inv")) {lSon=lSonInv;}
			  if (param.equals("Pane")) {lSon=lSonPane;}
			  if (param.equals("Bourse")) {lSon=lSonBourse;}
			  boolean alright=false;
			  // "panneaux6" may only come out once every ten sounds
			  while (alright==false){
			  rand=r.nextInt(6);
				   // Only the panel list contains panneaux6, but every call, whatever list it
				   // uses, counts toward the ten-sound gate through sonrigolo.
				   if (lSon.get(rand).equals("panneaux6")){
					   if (sonrigolo>=10){
						   alright=true;
						   sonrigolo=0;
					   }
				   }
				   else {
					   alright=true;
				   }
				}
			  // resInstant is set before the thread starts, since playSound reads and then clears
			  // it.
			  resInstant = getResources().getIdentifier(lSon.get(rand),"raw",getPackageName());  	
			  sonrigolo++;
			  Thread newThread = new Thread() {
			     @Override
			     public void run() {
			    	 playSound("INSTANT");
			     }
			    };
			    newThread.start();
		}
	}
	
	/**
	 * Plays whatever resInstant fillPage has just resolved, on a background thread, when sound is
	 * on.
	 */
	private void startSound() {
	if(getbSound()){
		Thread newThread = new Thread() {
		     @Override
		     public void run() {
		    	 playSound("INSTANT");
		     }
		    };
		    newThread.start();
	}
}
	
	/**
	 * Handles answer and inventory clicks: it saves the choice as a letter, plays a sound, then
	 * slides the story out; the slide's end listener moves to the next screen.
	 */
	private View.OnClickListener lstnClick= new View.OnClickListener() {
		public void onClick(View v) 
		{
			// Pages "10020" and "10021" save nothing and only play the panel sound before sliding
			// on.
			if (!getCurPage().getId().equals("10021") && !getCurPage().getId().equals("10020")) {
				sauve.setScr(histoire.getCurPage().getScrcur());
				sauve.setTypeParam(histoire.getCurPage().getScrtype());
				sauve.setChapitre(histoire.getChapitre());
				switch (v.getId()){
						case R.id.txtrepA :
							sauve.setValParam("A");
							startSound("Pane");
							break;
						case R.id.txtrepB :
							sauve.setValParam("B");
							startSound("Pane");
							break;
						case R.id.imgivent1 :
							v.startAnimation(animScal);
							startSound("Inv");
							sauve.setValParam("A");
							break;
						case R.id.imgivent2 :
							// Slots 2 to 4 ignore clicks when the inventory is too short or the
							// slot holds VIDE; returning here also skips the save and the slide,
							// so the page stays.
							if ((histoire.getLaInv()!= null && histoire.getLaInv().size() < 2) || histoire.getLaInv().get(1).getnomObjet().equalsIgnoreCase("VIDE")){return;}
							v.startAnimation(animScal);
							startSound("Inv");
							sauve.setValParam("B");
							break;
							
						case R.id.imgivent3 :
							if ((histoire.getLaInv()!= null && histoire.getLaInv().size() < 3) || histoire.getLaInv().get(2).getnomObjet().equalsIgnoreCase("VIDE")){return;}
							v.startAnimation(animScal);
							startSound("Inv");
							sauve.setValParam("C");
							break;
							
						case R.id.imgivent4 :
							if ((histoire.getLaInv()!= null && histoire.getLaInv().size() < 4) || histoire.getLaInv().get(3).getnomObjet().equalsIgnoreCase("VIDE")){return;}
							v.startAnimation(animScal);
							startSound("Inv");
							sauve.setValParam("D");
							break;
					}
				// The save happens before the slide starts, so the next page is computed from this
				// choice.
				histoire.save(sauve);
			}
			 else {
				 startSound("Pane");
			 }
			// The page changes only when this animation ends, through the listener set in
			// findViewsById.
			tvStory.startAnimation(animSlide);
		}
	};
}
