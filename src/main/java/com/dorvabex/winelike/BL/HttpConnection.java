/*
 * Sends the app's HTTP requests and fetches remote images through one shared instance. get_invoke
 * and post_invoke run on a single DefaultHttpClient built with fixed timeouts, so any cookies that
 * client keeps carry from one call to the next. Both turn failures into ":ERROR:" marker strings
 * instead of throwing. The two image methods open a plain URL stream, decode it with BitmapFactory
 * and give null on any failure. All four methods block until the network answers.
 */
package com.dorvabex.winelike.BL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorvabex.winelike.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class HttpConnection
{
	// http_client
	final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Milliseconds a read may wait for data; going past it raises SocketTimeoutException, which
	 * also becomes ":ERROR:TIMEOUT:".
	 */
	final int SOCKET_TIMEOUT     = 5000;
	
	/**
	 * Shared by every request made through the instance, so its parameters and cookie store
	 * persist across calls.
	 */
	DefaultHttpClient http_client;
	private static HttpConnection instance = null;
	
	public HttpConnection()
	{
        HttpParams http_params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(http_params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(http_params, SOCKET_TIMEOUT);
        http_client = new DefaultHttpClient(http_params);
	}
	
    /**
     * Creates the instance lazily on the first call; later calls return the same object and
     * therefore the same client.
     */
    public static HttpConnection get_instance()
	{
		if(instance == null)
		{
			instance = new HttpConnection();
		}
		
		return instance;
	}
    
    //
    // GET
    //
    public String get_invoke(String p_url, String p_method, String p_params)
    {
    	String response = null;
    	
    	try
    	{
	    	// Set before each request, so the client uses RFC 2109 cookie handling for this call
	    	// and later ones.
	    	http_client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
	    	
			// The arguments go in the path, not in a query string: url "base", method "vinos" and
			// params "12" give "base/vinos/12". p_params is appended as given, so a null becomes
			// the text "null".
			HttpGet httpget = new HttpGet(p_url + "/" + p_method + "/" + p_params);
			
			httpget.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			httpget.setHeader("Content-Type", "application/json");
			
			HttpResponse http_response = http_client.execute(httpget, new BasicHttpContext());
			
			if(http_response != null)
			{
				// The whole body is read whatever the status code, so an HTTP error page comes
				// back as an ordinary string.
				response = EntityUtils.toString(http_response.getEntity());
			}
			else
			{
				response = ":ERROR:RESPONSE:NULL;";
			}
    	}
    	catch(SocketTimeoutException err)
    	{
    		Log.e("HttpConnection->get_invoke", "SocketTimeoutException");
    		// Errors come back as marker strings, so callers must check for the ":ERROR:" prefix
    		// before treating the value as a body.
    		response = ":ERROR:TIMEOUT:";
    	}
    	catch(ConnectTimeoutException err)
    	{
    		Log.e("HttpConnection->get_invoke", "ConnectTimeoutException");
    		response = ":ERROR:TIMEOUT:";
    	}
		catch(Exception err)
		{
    		Log.e("HttpConnection->get_invoke", ":ERROR:INESPERADO:");
			// Any other failure ends here, for example an unknown host or an error while reading
			// the body.
			response = ":ERROR:INESPERADO:";
		}
		
		return response;
    }
    
    //
    // POST
    //
    public String post_invoke(String p_url, String p_method, Map<String, Object> p_params)
    {
    	String response = null;
    	
    	try
    	{
    		// This empty string stays the body when p_params is null, so the server then receives
    		// a zero-length payload.
    		String str_params = "";
    		
    		if(p_params != null)
    		{
				// serializeNulls keeps keys whose value is null, e.g. {"user":null,"vino":"7"},
				// instead of dropping them.
				Gson gson = new GsonBuilder().serializeNulls().create();
				str_params = gson.toJson(p_params);
    		}
    		
    		http_client.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
	    	
			// Unlike GET, the arguments travel only in the JSON body, and the path is p_url + "/"
			// + p_method, e.g. "base/save/favorito".
			HttpPost httpPost = new HttpPost(p_url + "/" + p_method);
			
			httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setEntity(new StringEntity(str_params, "UTF-8"));
			
			HttpResponse http_response = http_client.execute(httpPost, new BasicHttpContext());
			
			// If execute returns null, this method returns null rather than a marker string,
			// unlike get_invoke.
			if(http_response != null)
			{
				response = EntityUtils.toString(http_response.getEntity());
			}
    	}
    	catch(SocketTimeoutException err)
    	{
    		Log.e("HttpConnection->post_invoke", "SocketTimeoutException");
    		response = ":ERROR:TIMEOUT:";
    	}
    	catch(ConnectTimeoutException err)
    	{
    		Log.e("HttpConnection->post_invoke", "ConnectTimeoutException");
    		response = ":ERROR:TIMEOUT:";
    	}
		catch(Exception err)
		{
    		Log.e("HttpConnection->post_invoke", ":ERROR:INESPERADO:");
			response = ":ERROR:INESPERADO:";
		}
		
		return response;
    }
    
    //
    // GET SERVER IMAGE
    //
    public Bitmap get_server_image(Context p_context, String p_image_file)
    {
    	Bitmap bmp = null;
    	
    	try
    	{
    		// images_url is joined to the file name with no separator, so the resource text must
    		// end with one.
    		URL url = new URL(p_context.getString(R.string.images_url) + p_image_file);
			// The stream is closed however the decode ends.
			try (InputStream in = url.openStream())
			{
				// decodeStream returns null for data it cannot decode, and that null reaches the
				// caller just as a caught exception does.
				bmp = BitmapFactory.decodeStream(in);
			}
    	}
    	catch(Exception err)
    	{}
    	
    	return bmp;
    }
    
    //
    // GET GOOGLE STATIC MAP
    //
    public Bitmap get_static_map(Context p_c, String p_latitud, String p_longitud, String p_zoom, int p_width, int p_height)
    {
    	Bitmap bmp = null;
    	
    	try
    	{
    		// Builds the query from the arguments as given, without URL encoding. For example,
    		// "40.4", "-3.7", "15", 300 and 200 give
    		// "?center=40.4,-3.7&zoom=15&size=300x200&markers=40.4,-3.7&sensor=false", which puts
    		// one marker at the map centre.
    		String url = p_c.getString(R.string.static_map_url) + "?" +
						 "center=" + p_latitud + "," + p_longitud + "&" +
						 "zoom=" + p_zoom + "&" +
						 "size=" + p_width + "x" + p_height + "&" +
						 "markers=" + p_latitud + "," + p_longitud + "&" +
				  		 "sensor=false";
    		
    		try (InputStream in = new URL(url).openStream())
			{
				bmp = BitmapFactory.decodeStream(in);
			}
    	}
    	catch(Exception err)
    	{}
    	
    	return bmp;
    }
}
