/*
 * Fetches one user as JSON with a GET request whose query string comes from the params map, and
 * converts it with UserJSONBuilder into a User held in a LoaderResult. A 404 reply is reported as
 * UserNotFoundException, and network, parsing and other failures are stored as the exception; in
 * those cases no User is set.
 */
package com.obtetia.app.loaders;

import android.content.Context;

import com.obtetia.app.daos.UserJSONBuilder;
import com.obtetia.app.models.entities.User;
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

import org.json.JSONObject;

public class UserLoader extends HttpAsyncTaskLoader<LoaderResult<User>> {
    private Map<String,String> params;
    private String url;
    private static String TAG = "UserLoader";

    public UserLoader(Context context, String url, Map<String,String> params) {
        super(context);
        this.url = url;
        this.params = params;
    }

    @Override
    public LoaderResult<User> loadInBackground() {
        LoaderResult<User> result = new LoaderResult<>();
        try {
            StringBuilder urlString = new StringBuilder();
            // Produces url?key=value&... in the map's iteration order, URL-encoding each value in
            // UTF-8 but not the keys; an empty map leaves just a trailing '?'.
            urlString.append(url).append("?");
            boolean firstEntry = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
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
                // A body that is not a JSON object throws JSONException, which the catch-all below
                // stores; anything UserJSONBuilder throws ends up there too.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                result.setResult(UserJSONBuilder.buildUserFromJSON(jsonObject));
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket time out");
                result.setException(e);
            } catch (FileNotFoundException e){
                Log.d(TAG, "User not found");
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
                // Runs after every inner path, the catch-all included, so the connection is
                // released whether or not the user was built.
                httpURLConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            // Only building the URL or opening the connection land here; unlike the inner
            // handlers, these also print the stack trace.
            e.printStackTrace();
            result.setException(e);
        } catch (IOException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }

    @Override
    protected void releaseResources(LoaderResult<User> data) {

    }
}
