/*
 * Looks up a user's numeric id with a GET request built from the params map and wraps the outcome
 * in a LoaderResult<Long>. A body parsed as a long becomes the result; a 404 reply becomes id -1
 * paired with UserNotFoundException, and any other failure is stored as the exception with no id
 * set.
 */
package com.obtetia.app.loaders;

import android.content.Context;

import com.obtetia.app.models.exceptions.UserNotFoundException;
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

public class UserIDLoader extends HttpAsyncTaskLoader<LoaderResult<Long>> {
    private Map<String,String> params;
    private String url;
    private static String TAG = "UserIdLoader";

    public UserIDLoader(Context context, String url, Map<String,String> params) {
        super(context);
        this.url = url;
        this.params = params;
    }

    @Override
    public LoaderResult<Long> loadInBackground() {
        LoaderResult<Long> result = new LoaderResult<>();
        try {
            StringBuilder urlString = new StringBuilder();
            urlString.append(url).append("?");
            boolean firstEntry = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                // !firstEntry == true is the same as !firstEntry: each entry after the first is
                // preceded by '&'.
                if(!firstEntry == true) {
                    urlString.append("&");
                }else{
                    firstEntry = false;}
                urlString.append(param.getKey() + "=");
                urlString.append(URLEncoder.encode(param.getValue(), "utf-8"));
            }
            URL url = new URL(urlString.toString());
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {
                httpURLConnection.setConnectTimeout(40000);
                InputStream input = new BufferedInputStream(httpURLConnection.getInputStream());
                String jsonResponse = StringHandler.streamToString(input);
                // The body must be only a decimal long; otherwise the NumberFormatException is
                // stored by the catch-all below.
                result.setResult(Long.valueOf(jsonResponse));
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket time out");
                result.setException(e);
            } catch (FileNotFoundException e){
                result.setResult((long) -1);
                result.setException(new UserNotFoundException());

            } catch (ConnectException e) {
                Log.d(TAG, "Connection Exception");
                result.setException(e);
            } catch (UnknownHostException e) {
                Log.d(TAG, "Unknown Host Exception");
                result.setException(e);
            } catch (Exception e) {
                Log.d(TAG, "Exception:" + e.getMessage());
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
    protected void releaseResources(LoaderResult<Long> data) {

    }
}
