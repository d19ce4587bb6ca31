/*
 * Sends a GET request whose query string is built from the params map and turns the reply into a
 * LoaderResult: true only when the whole body read back equals "true", false for any other body,
 * or the exception that stopped the request.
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
import java.util.Map;

public class BooleanLoader extends HttpAsyncTaskLoader<LoaderResult<Boolean>> {
    private Map<String,String> params;
    private String url;
    private static String TAG = "BooleanLoader";

    public BooleanLoader(Context context, String url, Map<String,String> params) {
        super(context);
        this.url = url;
        this.params = params;
    }

    @Override
    public LoaderResult<Boolean> loadInBackground() {
        LoaderResult<Boolean> result = new LoaderResult<>();
        try {
            // Builds url?k1=v1&k2=v2 in the map's iteration order; only values are URL-encoded,
            // keys go in as given. Example: {q: "a b"} gives url?q=a+b, and an empty map leaves a
            // trailing '?'.
            StringBuilder urlString = new StringBuilder();
            urlString.append(url).append("?");
            boolean firstEntry = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (firstEntry == true) {
                    firstEntry = false;
                } else
                    urlString.append("&");
                urlString.append(param.getKey() + "=");
                urlString.append(URLEncoder.encode(param.getValue(), "utf-8"));
            }
            URL url = new URL(urlString.toString());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                // No read timeout is set, so reading waits as long as the connection's default
                // allows.
                httpURLConnection.setConnectTimeout(40000);
                InputStream input = new BufferedInputStream(httpURLConnection.getInputStream());
                String jsonResponse = StringHandler.streamToString(input);
                result.setResult(jsonResponse.equals("true"));
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket");
                result.setException(e);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "FileNotFound");
                result.setException(e);
            } catch (ConnectException e) {
                Log.d(TAG, "ConExc");
                result.setException(e);
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            result.setException(e);
        } catch (IOException e) {
            result.setException(e);
        }
        return result;
    }

    @Override
    protected void releaseResources(LoaderResult<Boolean> data) {

    }
}
