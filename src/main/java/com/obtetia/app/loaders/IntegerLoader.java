/*
 * Fetches a single integer with a GET request whose query string comes from the params map,
 * returning it directly as the loader's result. Unlike the LoaderResult-based loaders, every
 * failure yields null, so callers cannot tell a network error from a bad reply.
 */
package com.obtetia.app.loaders;

import android.content.Context;

import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.StringHandler;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

public class IntegerLoader extends HttpAsyncTaskLoader<Integer> {
    private Map<String, String> params;
    private String url;
    private static String TAG = "IntegerLoader";

    public IntegerLoader(Context context, String url, Map<String, String> params) {
        super(context);
        this.url = url;
        this.params = params;
    }

    @Override
    public Integer loadInBackground() {
        try {
            // Values are URL-encoded in UTF-8 and keys are not; pairs are joined with '&' after a
            // single '?'.
            StringBuilder urlString = new StringBuilder();
            urlString.append(url).append("?");
            boolean firstEntry = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if(firstEntry == true){
                    firstEntry = false;
                }else
                    urlString.append("&");
                urlString.append(param.getKey() + "=");
                urlString.append(URLEncoder.encode(param.getValue(), "utf-8"));
            }
            URL url = new URL(urlString.toString());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                httpURLConnection.setConnectTimeout(40000);
                InputStream input = new BufferedInputStream(httpURLConnection.getInputStream());
                String jsonResponse = StringHandler.streamToString(input);
                // The whole body must be a decimal int; a reply such as "12 " or "abc" throws
                // NumberFormatException, which the catch-all below turns into null.
                return Integer.valueOf(jsonResponse);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket time out");
                return null;
            } catch (FileNotFoundException e){
                Log.d(TAG, "File not found exception");
                return null;
            } catch (ConnectException e) {
                Log.d(TAG, "Connection Exception");
                return null;
            }catch (UnknownHostException e) {
                Log.d(TAG, "Unknown Host Exception");
                return null;
            } catch (Exception e) {
                Log.d(TAG, "Exception:" + e.getMessage());
                return null;
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void releaseResources(Integer data) {

    }
}
