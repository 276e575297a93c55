/*
 * Turns the JSON text of an alert reply into an AlertResponse, reading status, sendnextpacket and
 * error as numeric strings in that order. A null reply returns an untouched AlertResponse. Parse
 * errors are printed and swallowed, so the method returns whatever fields were filled before the
 * error.
 */
package com.quadalia.fightback.parser;

import com.quadalia.fightback.constants.Constants;
import com.quadalia.fightback.pojo.AlertResponse;
import com.quadalia.fightback.pojo.MitraLog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertResponseParser
{
 private static final String TAG_ERROR = "error";
 private static final String TAG_STATUS = "status";
 private static final String TAG_SEND_NEXT_PACKET = "sendnextpacket";
 
 public static AlertResponse parse(String res) throws ClientProtocolException, IOException
 {
  AlertResponse alert_response = new AlertResponse();

  if (res != null)
  {
   MitraLog.i(Constants.GLOBAL_TAG, "alertresponse " + res);
   try
   {
    JSONObject response = new JSONObject(res);
    // Fields are set one at a time, so a failure keeps the earlier ones. For
    // {"status":"1","sendnextpacket":"0"}, the missing error key throws JSONException after status
    // 1 and sendNextPacket 0 are set, and errorCode then becomes 2.
    alert_response.setStatus(Integer.parseInt(response.getString(TAG_STATUS)));
    alert_response.setSendNextPacket(Integer.parseInt(response.getString(TAG_SEND_NEXT_PACKET)));
    alert_response.setErrorCode(Integer.parseInt(response.getString(TAG_ERROR)));
   
    MitraLog.v("MITRATAG_STATUS",""+Integer.parseInt(response.getString(TAG_STATUS)));
    MitraLog.v("MITRAdefaulstflag",""+Integer.parseInt(response.getString(TAG_SEND_NEXT_PACKET)));
    MitraLog.v("MITRA"+TAG_ERROR,""+Integer.parseInt(response.getString(TAG_ERROR)));
    
    
   }
   catch (NumberFormatException e)
   {
    e.printStackTrace();

   }
   catch (JSONException e)
   {
    alert_response.setErrorCode(2);
    e.printStackTrace();

   }
  }
  return alert_response;
 }

}
