/*
 * parse ignores both arguments and returns null, so it yields no RegistrationResponse and no side
 * effect.
 */
package com.quadalia.fightback.parser;

import android.content.Context;

import com.quadalia.fightback.pojo.RegistrationResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class RegistrationParser {
	public static RegistrationResponse parse(String res, Context context)
			throws ClientProtocolException, IOException {
		return null;
	}
}
