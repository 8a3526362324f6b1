package com.mellerel.Digicamp.util;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiRequester {

	/**
	 * Declared synchronized, unlike the other verbs, so concurrent GETs from different tasks run
	 * one at a time on the class lock.
	 */
	public synchronized static HttpResponse GET(String getUrl, String username, String password) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		httpClient.getConnectionManager().closeExpiredConnections();
		
		httpClient.getCredentialsProvider().setCredentials(
				scopeFor(getUrl),
				new UsernamePasswordCredentials(username, password));
		HttpGet httpGet = new HttpGet(getUrl);

		HttpResponse httpResponse = httpClient.execute(httpGet);
		
		return httpResponse;
	}

	public static HttpResponse POST(String postUrl, String username,
			String password, String xml) throws ClientProtocolException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		httpClient.getConnectionManager().closeExpiredConnections();
		
		httpClient.getCredentialsProvider().setCredentials(
				scopeFor(postUrl),
				new UsernamePasswordCredentials(username, password));
		HttpPost httpPost = new HttpPost(postUrl);
		// Without XML the POST goes out with no body and no content headers.
		if (xml != null) {
			httpPost.addHeader("Accept", "application/xml");
			httpPost.addHeader("Content-Type", "application/xml; charset=UTF-8");
			// Encoded as UTF-8, the charset the header declares, so any text goes through.
			StringEntity xmlEntity = new StringEntity(xml, "UTF-8");
			httpPost.setEntity(xmlEntity);
		}
		HttpResponse httpResponse = httpClient.execute(httpPost);
		return httpResponse;
	}

	public static HttpResponse PUT(String putUrl, String username,
			String password, String xml) throws ClientProtocolException,
			IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		httpClient.getConnectionManager().closeExpiredConnections();
		
		httpClient.getCredentialsProvider().setCredentials(
				scopeFor(putUrl),
				new UsernamePasswordCredentials(username, password));
		HttpPut httpPut = new HttpPut(putUrl);
		// The body is handled as in POST: headers and a UTF-8 entity are added only when xml is
		// given.
		if (xml != null) {
			httpPut.addHeader("Accept", "application/xml");
			httpPut.addHeader("Content-Type", "application/xml; charset=UTF-8");
			StringEntity xmlEntity = new StringEntity(xml, "UTF-8");
			httpPut.setEntity(xmlEntity);
		}
		HttpResponse httpResponse = httpClient.execute(httpPut);
		return httpResponse;
	}

	public static HttpResponse DELETE(String deleteUrl, String username,
			String password) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		httpClient.getConnectionManager().closeExpiredConnections();
		
		httpClient.getCredentialsProvider().setCredentials(
				scopeFor(deleteUrl),
				new UsernamePasswordCredentials(username, password));
		HttpDelete httpDelete = new HttpDelete(deleteUrl);
		// DELETE carries no body.
		HttpResponse httpResponse = httpClient.execute(httpDelete);

		return httpResponse;
	}

	private static AuthScope scopeFor(String url) {
		URI uri = URI.create(url);
		return new AuthScope(uri.getHost(), uri.getPort());
	}
}
