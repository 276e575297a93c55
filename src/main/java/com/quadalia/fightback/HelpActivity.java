/*
 * Shows help text from a string resource rendered as HTML, and its Ok button closes the screen.
 * The exit handler asks for confirmation. On Yes, if the GPS_MANUALLY_ON preference is set, it
 * turns GPS off through UtilityClass and clears the flag, then moves the task to the background.
 * The preference helpers use the same preferences file that FirstScreenActivity reads.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.pojo.MitraLog;
import com.syratix.fb.R;

public class HelpActivity extends Activity{

	private Button mOkButton;
	private TextView mhelpTxt;
	private SharedPreferences prefs;
	TextView mTitle;
	TextView mSubHeading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen_new);
		
		Typeface face = Typeface.createFromAsset(getAssets(), "roboto_bold.ttf");
		Typeface mTypefaceLight = Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
		
		mOkButton = (Button) findViewById(R.id.ok);
		mOkButton.setOnClickListener(mOkButtonClickListener);
		mhelpTxt = (TextView) findViewById(R.id.helpTxt);
		mTitle = (TextView)findViewById(R.id.headerText);
		mTitle.setTypeface(face);
		
        // The resource holds HTML markup, which Html.fromHtml turns into styled text for the view.
        String help_text = (String) getResources().getText(
                R.string.new_help_text);
        mhelpTxt.setText(Html.fromHtml(help_text));
		
		
		mhelpTxt.setTypeface(mTypefaceLight);
		mOkButton.setTypeface(face);

	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		prefs = getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
		prefs.getString("USER_ID", null);
	}

	View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

    /**
     * Swaps the tapped view's background to the hover drawable before asking, so the press is
     * shown while the dialog is open.
     */
    public void exit(View view) {
        view.setBackgroundResource(R.drawable.soft_key_hover);        
        showExitDialog();
    }
    
    public  void showExitDialog(){
		
		new AlertDialog.Builder(this)
		   .setTitle("")
		   .setMessage("Do you want to exit from the app ?")
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) { 
		    	   // Clearing the flag after turning GPS off stops a later exit from switching it
		    	   // off again.
		    	   if(getGPSPref()) {
	                    UtilityClass.turnGPSOff(HelpActivity.this);
	                    writeGPSPref(false);
	                }
		    	    // The task is only sent to the background; this activity is not finished.
		    	    moveTaskToBack(true); 		    	    
		    	
		       }
		   })
		   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		       // No does nothing extra; the dialog closes by itself after a button press.
		       public void onClick(DialogInterface dialog, int which) { 
		          
		       }
		   })
		   .show();
            

            
	}
    
    
    /**
     * Returns false when the flag has never been written.
     */
    public boolean getGPSPref() {
        SharedPreferences prefs = getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);      
        MitraLog.d("MITRA", "GPS MANUAL VALUE" + prefs.getBoolean("GPS_MANUALLY_ON", false));
        return prefs.getBoolean("GPS_MANUALLY_ON", false);
        
    }
    
    
    public void writeGPSPref(boolean value) {        
        final SharedPreferences prefs = this.getSharedPreferences("com.quadalia.mitra",Context.MODE_PRIVATE);
        // commit writes synchronously, so a getGPSPref call straight after sees the new value.
        prefs.edit().putBoolean("GPS_MANUALLY_ON", value).commit();
    }

}
