package com.norrilin.acuantcommon.helper;

import android.util.Base64;

import com.norrilin.acuantcommon.model.Credential;

import java.nio.charset.Charset;

/** @exclude */
public final class CredentialHelper {

	private CredentialHelper() {}

	public static String getNorrilinAuthHeader(Credential credential) {
		return getNorrilinAuthHeader(credential, false);
	}

	/**
	 * A token always wins: when one is set, the subscription flag and the username and password
	 * are ignored.
	 */
	public static String getNorrilinAuthHeader(Credential credential, boolean subscription) {
		String result;
		if (credential.token != null) {
			result = "Bearer " + credential.token;
		} else if (subscription) {
			result = basic(credential.username, credential.password, credential.subscription);
		} else {
			result = basic(credential.username, credential.password);
		}
		return result;
	}

	public static String basic(String username, String password) {
		return basic(username, password, Charset.forName("ISO-8859-1"));
	}

	/**
	 * A null or empty subscription gives the plain Basic header with no Subscription suffix.
	 */
	public static String basic(String username, String password, String subscription) {
		if (subscription == null || subscription.equals("")) {
			return basic(username, password, Charset.forName("ISO-8859-1"));
		} else {
			return basic(username, password, Charset.forName("ISO-8859-1")) + "; Subscription " + subscription;
		}

	}

	/**
	 * The charset argument is not used; the bytes come from the platform default charset, and
	 * NO_WRAP keeps the header on one line.
	 */
	public static String basic(String username, String password, Charset charset) {
		return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
	}

}
