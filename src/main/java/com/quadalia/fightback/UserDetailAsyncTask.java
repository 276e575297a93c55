/*
 * Fetches the logged-in user's profile with an HTTP POST off the UI thread. It writes the response
 * body to profileDetail.json in the app's files directory, parses that file, and stores the result
 * through UtilityClass.setProfileResponse. A progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute, which then hands the parsed object and the caller's requestId to the
 * listener. The strings passed to execute are never read.
 */
package com.quadalia.fightback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.UserDetailParser;
import com.quadalia.fightback.pojo.UserDetailResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class UserDetailAsyncTask extends AsyncTask <String,Void,HttpResponse>{

	private Context context;

	private ProgressDialog dialog;

	private OnTaskCompleted listener;

	/**
	 * Passed back unchanged to the listener, so one listener can tell several tasks apart.
	 */
	int requestId;

	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns. It stays null when no response arrives, the file is missing, or
	 * parsing fails.
	 */
	UserDetailResponse userDetailResponse;

	public UserDetailAsyncTask(Context context , OnTaskCompleted listener , int requestId){
		super();
		this.context = context;
		// The dialog is built from the given context, so the context must be one that can show a
		// dialog, such as an Activity.
		this.dialog = new ProgressDialog(context);
		this.listener = listener;
		this.requestId = requestId;

	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Loading in progress. Please wait...");
		dialog.show();

	}

	@Override
	protected HttpResponse doInBackground(String... params) {


		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(Constants.PROFILE_USER_DETAIL_URL);


		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
		nameValuePair.add(new BasicNameValuePair("userId", UtilityClass.getLoginUserId(context)));
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePair));
		} catch (UnsupportedEncodingException e1){
			e1.printStackTrace();
		}


		// The timeouts go onto this client's own parameters before execute, so they apply only to
		// this one request.
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);






		// Network and protocol errors are only printed. The response then stays null, the file
		// step is skipped, and the listener is still called, with a null result.
		try {
			response = client.execute(post);
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		if(response != null){

			// The body is saved to disk first and parsed from the file, so the last response also
			// stays on disk under this name.
			File jsonFile = getFilePathFromResponse(response,"profileDetail.json");

			if(jsonFile.exists() && jsonFile.isFile()){

				userDetailResponse = (UserDetailResponse) parseResponse(jsonFile);

				UtilityClass.setProfileResponse(userDetailResponse);
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		listener.handleResponse(userDetailResponse, requestId);

		super.onPostExecute(result);
	}


	public Object parseResponse(File jsonFile){
		UserDetailParser parser = new UserDetailParser();
		Object respo = null;
		try {
			// Parse failures are printed and give null, and the cast in doInBackground accepts
			// that null.
			respo = parser.parseFile(jsonFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return respo;
	}

	private File getFilePathFromResponse(HttpResponse response , String jsonFileName){

		File file = new File(context.getFilesDir(),jsonFileName);

		try {
			// An existing file is deleted and recreated, so the file holds only this response's
			// bytes.
			if(!file.exists()){
				file.createNewFile();
			}else{
				file.delete();
				file.createNewFile();
			}


		} catch (IOException e) {
			e.printStackTrace();
		}


		OutputStream os = null;
		HttpEntity entity = response.getEntity();

		InputStream is = null;

		try {
			is = entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Copies up to 1024 bytes per read until read returns -1 at end of stream. Both streams
		// are closed in finally, and any errors on close are ignored.
		byte[] buf = new byte[1024];
		int len;
		try
		{
			while ((len = is.read(buf)) != -1)
			{
				os.write(buf, 0, len);
			}
			os.flush();
		}catch (IOException e)
		{
			e.printStackTrace();
		}finally{
			if(os!=null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
				}
			}
			if(is!=null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return file;
	}
}
