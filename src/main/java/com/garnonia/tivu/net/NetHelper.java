package com.garnonia.tivu.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPInputStream;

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

public class NetHelper {

	/**
	 * The default connection timeout is 30,000 ms.
	 */
	private int connectionTimeout = 1000 * 30;
	/**
	 * A 1,000,000-byte read buffer is allocated on every readResponse call.
	 */
	private int BUFFERSIZE = 1000000;
	
	/**
	 * Inizializza un'istanza NetHelper.
	 */
	public NetHelper(){
	}
	
	/**
	 * Inizializza un'istanza NetHelper.
	 * @param connectionTimeout Imposta il tempo (in millisecondi) di attesa connessione.
	 */
	public NetHelper(int connectionTimeout){
		this.connectionTimeout = connectionTimeout;		
	}

	/** 
	 * Esegue un' http-post client.
	 * 
	 * @param urlHost
	 *            url del server (host).
	 * @param parameterlist
	 *            una hashtable di String sui parametri. Esempio: (Key = param Name,
	 *            Value = param value)
	 * @param headerlist
	 *            lista dei nomi / valori degli header della richiesta. Esempio: (Key =
	 *            param Name, Value = param value)
	 * @return Il risultato del server come String. Ritorna null in caso di
	 *         problemi con la rete.
	 */
	public String doPost(String urlHost, Hashtable<String, String> parameterlist, Hashtable<String, String> headerlist) {
		String strReturn = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlHost);
		HttpConnectionParams.setConnectionTimeout(httppost.getParams(), connectionTimeout);

		// Both tables must be non-null. Empty tables send an empty form with no extra headers.
		// Hashtable order is unspecified, so the order of parameters in the body is not fixed.
		Enumeration<String> parameters = parameterlist.keys();
		Enumeration<String> headers = headerlist.keys();
		List<NameValuePair> data = new ArrayList<NameValuePair>(parameterlist.size());

		String key;

		while (parameters.hasMoreElements()) {
			key = parameters.nextElement();
			data.add(new BasicNameValuePair(key, parameterlist.get(key)));
		}

		while (headers.hasMoreElements()) {
			key = headers.nextElement();
			httppost.setHeader(key, headerlist.get(key));
		}

		try {
			// UrlEncodedFormEntity without a charset encodes as ISO-8859-1. The reply is decoded
			// below with the platform default charset.
			httppost.setEntity(new UrlEncodedFormEntity(data));

			HttpResponse response = httpclient.execute(httppost);
			byte[] responseByte = readResponse(response.getEntity());
			
			strReturn = responseByte != null ? new String(responseByte) : null;
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			strReturn = null;
		} catch (IOException e) {
			e.printStackTrace();
			strReturn = null;
		}
		// The reply has been read whole, so this request's client and its connections are done with.
		httpclient.getConnectionManager().shutdown();

		return strReturn;
	}
	
	
	public byte[] readResponse(HttpEntity entity) {
		String contentEncoding = "";
		byte[] risposta = null;
		
		// The value comes from the Content-Encoding header. Only the exact value "gzip" is
		// decompressed, and any other value is read as is.
		if(entity.getContentEncoding() != null) {
			contentEncoding =  entity.getContentEncoding().getValue();
		} else {
			contentEncoding = "plain/text";	
		}
		
		GZIPInputStream zipin = null;
		InputStream is = null;
		try {
			is = entity.getContent();
			if (contentEncoding.equals("gzip")) {
				zipin = new GZIPInputStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// This returns null when the body cannot be opened or, for gzip, when its header
			// cannot be read.
			return null;
		}

		BufferedInputStream bis = null;
		if(contentEncoding.equals("gzip")){
			bis = new BufferedInputStream(zipin);
		}else{
			bis = new BufferedInputStream(is);
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			int read;
			byte[]data = new byte[BUFFERSIZE];
	
			while(true){
				read = bis.read(data, 0, BUFFERSIZE);
				if(read!= -1){
					baos.write(data, 0, read);
				}else{
					break;
				}
			}
		
		// This is reached only if the whole stream was read. A failure partway through drops the
		// partial data and returns null.
		risposta = baos.toByteArray();
		
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// Streams are closed in this order. If one close throws, the remaining ones are
			// skipped.
			try {
				if (baos!=null) {baos.close();}
				if (bis!=null) {bis.close();}
				if (zipin!=null) {zipin.close();}
				if (is!=null) {is.close();}
			} catch (Exception e) {
			}
		}
		return risposta;
	}

}
