package com.tortador.common.utils;

/**
 * YouTube sharing state. urlS is the OAuth sign-in page loaded into the web view; its redirect
 * to http://localhost:8080 carries the token in the URL fragment, which WebViewFragment stores
 * in authToken.
 */
public class YoutubeShareUtil {

	public static String authToken;

	public static String urlS = "https://accounts.google.com/o/oauth2/v2/auth"
			+ "?client_id=YOUR_CLIENT_ID"
			+ "&redirect_uri=http%3A%2F%2Flocalhost%3A8080"
			+ "&response_type=token"
			+ "&scope=https%3A%2F%2Fwww.googleapis.com%2Fauth%2Fyoutube.upload";

	private YoutubeShareUtil() {
	}
}
