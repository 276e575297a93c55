/*
 * Uploads one recorded chunk. doTask builds the upload URL from the user id, the optional file
 * name and the memory flag, posts it with the chunk file as the body when that file exists, and
 * parses the XML reply only to log its status. Network, XML and parser-setup exceptions are caught
 * and logged, and doTask returns nothing, so the caller cannot tell success from failure. A Task
 * holds only its four constructor values, so it can be queued and run later on another thread.
 */
package com.quadalia.fightback.service;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.NewGenericXmlParser;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.NewServerResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Uploads one recorded chunk with the user id to URL_BASE + UPLOAD_AUDIO_URL. The chunk's bytes
 * are the request body; a task without a file (no room to record) sends the user id and the
 * memory flag only. The reply is a statusResponse read with NewGenericXmlParser.
 */
public class Task {

	public static final String TAG = "Task";

	private String filePath;
	private String fileName;
	private int isMemAvailable;
	private String userId;

	public Task(String filePath, String fileName, int isMemAvailable, String userId) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.isMemAvailable = isMemAvailable;
		this.userId = userId;
	}

	public void doTask() {
		// Example: userId "42" and fileName "rec 1.3gp" with flag 1 give URL_BASE +
		// UPLOAD_AUDIO_URL + "?userId=42&fileName=rec+1.3gp&isMemAvailable=1", because URLEncoder
		// writes a space as "+".
		String url = Constants.URL_BASE + Constants.UPLOAD_AUDIO_URL + "?userId=" + encodeParam(userId);
		// Without a file name this parameter is left out, whereas a null userId is still sent, as
		// an empty value.
		if (fileName != null)
			url = url + "&fileName=" + encodeParam(fileName);
		url = url + "&isMemAvailable=" + isMemAvailable;
		MitraLog.i(TAG, "upload " + url);

		HttpClient httpClient = UtilityClass.createHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// A missing file still sends the request with no body, so the server gets the query
		// parameters alone; a null filePath does the same without logging.
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists())
				httpPost.setEntity(new FileEntity(file, "application/octet-stream"));
			else
				MitraLog.e(TAG, "no chunk file at " + filePath);
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			InputStream content = response.getEntity().getContent();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				NewGenericXmlParser handler = new NewGenericXmlParser();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(content));
				NewServerResponse status = handler.getParsedData();
				MitraLog.i(TAG, "statusCode " + status.getStatusCode() + " statusDescription "
						+ status.getStatusDescription());
			} finally {
				// The inner finally closes the reply stream whether or not parsing throws, before
				// the outer catch logs the error.
				content.close();
			}
		} catch (IOException e) {
			MitraLog.e(TAG, "upload failed " + e);
		} catch (SAXException e) {
			MitraLog.e(TAG, "bad upload reply " + e);
		} catch (ParserConfigurationException e) {
			MitraLog.e(TAG, "no XML parser " + e);
		} finally {
			// Runs on every path, failures included; each doTask creates its own client, and
			// nothing uses it after this.
			httpClient.getConnectionManager().shutdown();
		}
	}

	// URL-encodes a single query parameter value; a missing value is sent empty
	private static String encodeParam(String value) {
		// A null value becomes an empty parameter rather than the text "null".
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback does not run in practice.
			return value;
		}
	}
}
