/*
 * Gender-choice screen: it receives the profile number and language from the previous screen and
 * shows the two choices in a bundled font, with English labels unless the language is fr. It then
 * passes the pick on to ChooseName together with the same profile and language.
 */
package com.evtatro.StupidQuestDemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ChooseGender extends Activity {
	
	String langue;
	Integer li_numProf;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    							WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_choice);
        
        String profilNum = getIntent().getStringExtra("PROFIL");
        langue = getIntent().getStringExtra("LANGUE");
        
        // PROFIL must hold a whole number as text; it is parsed here and turned back into a string
        // when forwarded, so "1" stays "1".
        li_numProf = Integer.valueOf(profilNum);

    	Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"CooperBlackStd.otf");
        TextView tv = (TextView)findViewById( R.id.txtgarcon );
        TextView tvf = (TextView)findViewById( R.id.txtfille );
        tv.setTypeface(typeFace);
        tvf.setTypeface(typeFace);
        
        if (!langue.equalsIgnoreCase("fr") ) {
        	// Labels are looked up by resource name at run time, here the English variants of both
        	// texts.
        	int ll_res = getResources().getIdentifier("pgarsen", "string", getPackageName() );
        	tv.setText( getString(ll_res) );
        	ll_res = getResources().getIdentifier("pfilleen", "string", getPackageName() );
        	tvf.setText( getString(ll_res) );
        }
    }
	
    public void choose(View v)
    {
    	String ls_genre = null;
        
    	// Only the two gender layouts map to a value; any other view leaves GENRE null in the
    	// extras.
    	switch (v.getId()) {
    	case R.id.lgarcon:
    		ls_genre = "G";
    		break;
    	case R.id.lfille:
    		ls_genre = "F";
    		break;
    	}
    	
        Intent intent = new Intent(this, ChooseName.class);
        Bundle extras = new Bundle();
        extras.putString("GENRE", ls_genre);
        extras.putString("LANGUE", langue);
        extras.putString("PROFIL", String.valueOf(li_numProf));
		intent.putExtras(extras);
		finish();
		startActivity(intent);
    }
}
