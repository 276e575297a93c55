/*
 * Acts as the launch gate for the app. It first makes sure the power-button sensor service is
 * running, then checks the shared preferences for a stored user id. A returning user is sent
 * straight to AuthenticationActivity. A new user sees the terms screen instead: its two images
 * open LoadTermsAndCondLink on the privacy or terms page, agreed moves on to LoginScreenActivity,
 * and disAgreed closes the screen.
 */
package com.quadalia.fightback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.service.PowerButtonSensorService;
import com.syratix.fb.R;

public class FirstScreenActivity extends Activity {
    
    public static final String TAG = "FirstScreenActivity";
    TextView mTitle;    
    
    private SharedPreferences prefs; 
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        MitraLog.i(TAG, "onCreate5550100199");        
        // The same preferences file and USER_ID key are read by HelpActivity, so the file name
        // must stay in step across screens.
        prefs = getSharedPreferences("com.quadalia.mitra", Context.MODE_PRIVATE);
        
        Typeface face = Typeface.createFromAsset(getAssets(),
                  "roboto_bold.ttf"); 
        Typeface.createFromAsset(getAssets(),
                  "roboto_light.ttf");
        
        // The start request is sent only when UtilityClass reports the service is not running, so
        // reopening this screen does not issue a fresh start each time.
        if(!UtilityClass.isPowerButtonClickRunning(this)) {
            Intent serviceIntent = new Intent(this, PowerButtonSensorService.class);
            startService(serviceIntent);
        }
        
        // Only the presence of a stored USER_ID matters here, not its value; any stored string
        // counts as a registered user.
        if (prefs.getString("USER_ID", null) != null ) {
        	
        	Intent intent = new Intent(this, AuthenticationActivity.class);
            startActivity(intent);
            // Finishing here keeps Back from AuthenticationActivity from landing on this gate
            // screen.
            finish();
            
        } else {
        
        	// The layout is inflated only in this branch, so every findViewById below must stay
        	// inside it or it would find no views.
        	setContentView(R.layout.terms_and_condition);
            
            
            Button agree = (Button) findViewById(R.id.agree);
            Button disagree = (Button) findViewById(R.id.disagree);
            
            agree.setTypeface(face);
            disagree.setTypeface(face);
            mTitle = (TextView) findViewById(R.id.headerText);
            mTitle.setTypeface(face);
            
            ImageView mPrivacyPolicy = (ImageView) findViewById(R.id.privacyPolicy);
            mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FirstScreenActivity.this,LoadTermsAndCondLink.class);
                    // The LinkLaunch extra tells LoadTermsAndCondLink which page to show:
                    // "privacypolicy" here, "termsAndCond" for the other image.
                    intent.putExtra("LinkLaunch", "privacypolicy");
                    FirstScreenActivity.this.startActivity(intent);
                    
                }
            });
            
            ImageView mTermandCondition = (ImageView) findViewById(R.id.termsCond);
            mTermandCondition.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FirstScreenActivity.this,LoadTermsAndCondLink.class);
                    intent.putExtra("LinkLaunch", "termsAndCond");
                    FirstScreenActivity.this.startActivity(intent);
                    
                }
            });
        }
    }
    

    /**
     * Declining closes this screen without storing anything, so the terms screen appears again on
     * the next launch.
     */
    public void disAgreed(View view) {      
        finish();
    }
    
    /**
     * Finishing after starting LoginScreenActivity means Back from login does not return to the
     * terms.
     */
    public void agreed(View view) {       
    
    
        Intent intent = new Intent(this, LoginScreenActivity.class);             
        startActivity(intent);
        finish();
    }

    
}
