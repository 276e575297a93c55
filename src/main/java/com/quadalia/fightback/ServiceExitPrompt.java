package com.quadalia.fightback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.canvas.fightback.util.NewUtilityClass;
import com.quadalia.fightback.service.AlertService;
import com.syratix.fb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/************************************************************************************************************
 * Class Description :
 * This class shows the dialog on exit button click on background service running.   
 * 
 ***********************************************************************************************************/
public class ServiceExitPrompt extends Activity 
{

	private Button mPosButton,mNegButton;
	private TextView mDescTextView;
	private String mDesc;
	/*************************************************************************************************************************
	 * onCreate()
	 * 
	 * - Called when the activity is first created.
     *************************************************************************************************************************
     */
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_prompt_layout);

		mDesc = getIntent().getStringExtra("desc");		
		initializeUI();

		//if positive button clicked dismiss the dialog box and reset the alert timer

		mPosButton.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				ServiceExitPrompt.this.finish();
				AlertService.resetTimer();
			}
		});

		//if negative button clicked send the stop update, reset the start button and stop the background service
		mNegButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ServiceExitPrompt.this.finish();
				new Thread() {
					public void run() {
						sendStartAlert("STOP");
					}
				}.start();
				WSADemo.mStartBtn.setText("Start");
				WSADemo.mStartBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_active));
				stopBackGroundService();
			}
		});
	}

	// function to stop the background task
	public void stopBackGroundService( )
	{
		Intent serviceIntent = new Intent(getApplicationContext(), AlertService.class);
		stopService(serviceIntent);
	}

	/**
	 * This function is called to send an app status update to the server and parse
	 * the response from server.
	 */
	private void sendStartAlert(String updateParameter)
	{

		String serverAddr = "http://" + BusinessManager.getHandler().getUtilityHandler().getServerAddr() + ":" 
				+ BusinessManager.getHandler().getUtilityHandler().getServerPort() + "/am2/AppStatusUpdate";
		String imsi  = NewUtilityClass.getIMSI();
		final String resultantString ;
		try 
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("imsi", imsi));
			nameValuePairs.add(new BasicNameValuePair("event", updateParameter));
			
			resultantString = 
					BusinessManager.getHandler().getUtilityHandler().postData(serverAddr, nameValuePairs);            
			runOnUiThread(new Runnable() {
				public void run() {
					BusinessManager.getHandler().getUtilityHandler().parseResultantXml(resultantString, ServiceExitPrompt.this);
				}
			});
		} 
		catch (ClientProtocolException e) 
		{
			finishActivity(9221);
		} 
		catch (IOException e) 
		{
			finishActivity(9221);
		}
	}	
	// method call to initialize the ui components 
	private void initializeUI() 
	{
		mPosButton = (Button)findViewById(R.id.positive_but);
		mNegButton = (Button)findViewById(R.id.negative_but);
		mDescTextView = (TextView)findViewById(R.id.textview2);
		mDescTextView.setText("Do you want to continue tracking");
	}

	@Override
	protected void onStart() 
	{		
		super.onStart();
	}

	@Override
	protected void onStop() {		
		super.onStop();
	}

	@Override
	public void onBackPressed() 
	{		
		// back press is ignored while the prompt is shown
	}

}
