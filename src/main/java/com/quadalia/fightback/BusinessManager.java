package com.quadalia.fightback;

import android.app.Activity;
import android.widget.Toast;

import com.canvas.fightback.util.UtilityClass;
import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.parser.GenericXmlParser;
import com.quadalia.fightback.pojo.MitraLog;
import com.quadalia.fightback.pojo.ServerResponse;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One process-wide handler giving the server helpers (getUtilityHandler) and the logger
 * (getLoggerUtilityObj).
 */
public class BusinessManager {

	private static BusinessManager uniqInstance;
	private final UtilityHandler utilityHandler = new UtilityHandler();
	private final LoggerUtility loggerUtility = new LoggerUtility();

	private BusinessManager() {
	}

	public static synchronized BusinessManager getHandler() {
		if (uniqInstance == null) {
			uniqInstance = new BusinessManager();
		}
		return uniqInstance;
	}

	public UtilityHandler getUtilityHandler() {
		return utilityHandler;
	}

	public LoggerUtility getLoggerUtilityObj() {
		return loggerUtility;
	}

	/**
	 * The server's address and port (both from Constants.URL_BASE), posting, and reading a Status
	 * reply.
	 */
	public static class UtilityHandler {

		public String getServerAddr() {
			return URI.create(Constants.URL_BASE).getHost();
		}

		/**
		 * The port of Constants.URL_BASE; 443 for https and 80 otherwise when it names none.
		 */
		public int getServerPort() {
			URI base = URI.create(Constants.URL_BASE);
			if (base.getPort() != -1) {
				return base.getPort();
			}
			return "https".equalsIgnoreCase(base.getScheme()) ? 443 : 80;
		}

		public String postData(String url, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
			return UtilityClass.doPost(url, nameValuePairs);
		}

		/**
		 * Reads a reply like <Status code="0" description="Status updated"/> and shows its
		 * description to the user. A reply that does not parse leaves code and description null.
		 */
		public ServerResponse parseResultantXml(String xml, Activity activity) {
			ServerResponse response = new ServerResponse();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// GenericXmlParser matches localName, which is filled only with namespaces on.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(xml)), new GenericXmlParser(response));
			} catch (ParserConfigurationException e) {
				MitraLog.e(Constants.GLOBAL_TAG, "reply not parsed: " + e);
			} catch (SAXException e) {
				MitraLog.e(Constants.GLOBAL_TAG, "reply not parsed: " + e);
			} catch (IOException e) {
				MitraLog.e(Constants.GLOBAL_TAG, "reply not parsed: " + e);
			}
			if (response.getDescription() != null) {
				Toast.makeText(activity, response.getDescription(), Toast.LENGTH_LONG).show();
			}
			return response;
		}
	}

	public static class LoggerUtility {

		public void printMsg(Class<?> source, String msg) {
			MitraLog.d(source.getSimpleName(), msg);
		}
	}
}
