/*
 * Turns a saved JSON reply file into a UserDetailResponse. It reads the whole file as one UTF-8
 * string and logs it, takes code and description from the top object, then builds one
 * ProfileResponse per entry of the userDetails array. Any missing key throws JSONException out of
 * parseFile, so even a not-found reply must carry an empty userDetails array.
 */
package com.quadalia.fightback.pojo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the saved reply of displayUserDetails_focus.php:
 * {"code":"0","description":"..","userDetails":[{"fullName":"..","countryCode":"..",
 * "mobileNumber":"..","emailId":"..","city":".."}]}
 */
public class UserDetailParser {

	private static final String TAG_CODE = "code";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_USER_DETAILS = "userDetails";
	private static final String TAG_FULL_NAME = "fullName";
	private static final String TAG_COUNTRY_CODE = "countryCode";
	private static final String TAG_MOBILE_NUMBER = "mobileNumber";
	private static final String TAG_EMAIL_ID = "emailId";
	private static final String TAG_CITY = "city";

	/**
	 * An empty or malformed file throws JSONException.
	 */
	public UserDetailResponse parseFile(File jsonFile) throws FileNotFoundException, JSONException {
		String content;
		Scanner scanner = new Scanner(jsonFile, "UTF-8");
		try {
			// The \A pattern matches only at the start of input, so next() returns the whole file
			// as one token; an empty file has no token and yields "", which JSONObject then
			// rejects.
			scanner.useDelimiter("\\A");
			content = scanner.hasNext() ? scanner.next() : "";
		} finally {
			// Closing in finally releases the file even when reading fails.
			scanner.close();
		}
		MitraLog.i("MITRA", "user details " + content);

		JSONObject reply = new JSONObject(content);
		UserDetailResponse response = new UserDetailResponse();
		response.setCode(reply.getString(TAG_CODE));
		response.setDescription(reply.getString(TAG_DESCRIPTION));

		JSONArray details = reply.getJSONArray(TAG_USER_DETAILS);
		List<ProfileResponse> profiles = new ArrayList<ProfileResponse>();
		// An empty array leaves the list empty; this is how a not-found reply, code "1" in the
		// tests, comes back with no profiles.
		for (int i = 0; i < details.length(); i++) {
			JSONObject detail = details.getJSONObject(i);
			ProfileResponse profile = new ProfileResponse();
			profile.setUserName(detail.getString(TAG_FULL_NAME));
			profile.setCountryCode(detail.getString(TAG_COUNTRY_CODE));
			profile.setMobileNo(detail.getString(TAG_MOBILE_NUMBER));
			profile.setEmailAddress(detail.getString(TAG_EMAIL_ID));
			profile.setCity(detail.getString(TAG_CITY));
			profiles.add(profile);
		}
		// Replaces the response's default empty list, so the caller receives exactly the entries
		// read here, in file order.
		response.setIndividualResponse(profiles);
		return response;
	}
}
