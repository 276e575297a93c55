/*
 * Shows one of three web pages in a WebView, chosen by the "LinkLaunch" extra, and handles the
 * links tapped inside it. MyWebClient loads web links in the same view and shows the progress bar
 * until onPageFinished hides it. It hands any other scheme to the system as an ACTION_VIEW intent,
 * after checking by package name whether the messaging app is installed. The inner client uses the
 * activity's mFocusProgressBar, so onCreate must bind it before any page loads.
 */
package com.quadalia.fightback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syratix.fb.R;

@SuppressLint("SetJavaScriptEnabled")
public class LoadTermsAndCondLink extends Activity {

	WebView mWebView;
	String linkName;
	ProgressBar mFocusProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_and_cond_web_view);
		mWebView=(WebView)findViewById(R.id.termsCondWebView);
		mFocusProgressBar=(ProgressBar) findViewById(R.id.focusProgressBar);
		mWebView.setWebViewClient(new MyWebClient());
		// JavaScript is on for every page this view loads, including the pages reached through
		// tapped links.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// getExtras returns null when the launching intent carried no extras, and then linkName
		// stays null.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			linkName=bundle.getString("LinkLaunch");
		}
		// equalsIgnoreCase is called on the literals, so a null linkName just fails each test.
		// With no match, no URL is loaded and the view stays blank.
		if("privacypolicy".equalsIgnoreCase(linkName))
		{
			mWebView.loadUrl("http://www.newsportal.example/app#privacy");
		}
		else if("termsAndCond".equalsIgnoreCase(linkName))
		{
			mWebView.loadUrl("http://www.newsportal.example//app#terms");
		}
		else if("AboutFb".equalsIgnoreCase(linkName))
		{
			mWebView.loadUrl("http://www.newsportal.example//app#about");
		}
	}
	
	public class MyWebClient extends WebViewClient {
        
        @Override
    	public void onPageStarted(WebView view,java.lang.String url,Bitmap favicon)
    	{
        	super.onPageStarted(view, url, favicon); 
    	} 
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        	mFocusProgressBar.setVisibility(View.VISIBLE);
            // Any URL starting with http, secure ones included, stays in this WebView. A "tel:"
            // link, for example, goes to the else branch.
            if(url.startsWith("http") || url.startsWith("https")) {
            webView.loadUrl(url);
            } else {
                // no page loads for a non-web link, so the bar shown above is hidden again
                mFocusProgressBar.setVisibility(View.GONE);
                boolean installed=whatAppInstalledOrNot("com.whatsapp");
                System.out.println("Inside ElsePart of shouldOverrideUrlLoading"+installed);
                // The alert appears only for a whatsapp: link when the package is absent. Every
                // other non-web link, and a whatsapp: link when the package is present, goes to
                // the intent branch below.
                if(!installed && url.startsWith("whatsapp:")){
                	new AlertDialog.Builder(LoadTermsAndCondLink.this)
					
				    .setMessage("WhatApp is not Installed in this device")
				    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				      @Override
					public void onClick(DialogInterface dialog, int which) {
				    	  dialog.dismiss();
				      }
				      })
				    
				    .show();
                } else{
                    //start the app that handles the link (WhatsApp for a whatsapp: link)
                	System.out.println("WhatApp is installed on your phone");
            		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            		intent.setData(Uri.parse(url));
            		// If no activity can handle the URI, the exception is only printed and the tap
            		// does nothing visible.
            		try {
            			startActivity(intent);
            		} catch (ActivityNotFoundException e) {
            			e.printStackTrace();
            		}
                }
            }
            return true;
        }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, so
         * reaching the next line means the package exists. The GET_ACTIVITIES flag only adds
         * detail, which is discarded.
         */
        public boolean whatAppInstalledOrNot(String uri) {
     PackageManager pm = getApplicationContext().getPackageManager();
     boolean app_installed = false;
     try {
         pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
         app_installed = true;
     } catch (PackageManager.NameNotFoundException e) {
         app_installed = false;
     }
     System.out.println("Inside whatAppInstalledOrNot"+app_installed);
     return app_installed ;
    } 
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar that shouldOverrideUrlLoading showed. This also runs after the first
            // page loaded in onCreate.
            mFocusProgressBar.setVisibility(View.GONE);
        }
    }
	}
