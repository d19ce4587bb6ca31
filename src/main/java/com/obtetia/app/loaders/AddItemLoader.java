/*
 * Uploads a new item to the server as one multipart POST over HTTPS, run on a background thread
 * through loadInBackground. The form's pictures, thumbnails, tag language, title, description and
 * category become body parts, the stored auth token becomes a bearer header, and the TLS setup
 * comes from a keystore packaged as a raw resource. The LoaderResult holds true for an HTTP 200
 * reply, false for any other status, or the exception that stopped the request.
 */
package com.obtetia.app.loaders;

import android.content.Context;
import android.os.Build;

import com.obtetia.app.R;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.AddItemForm;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.volley.SslSocketFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class AddItemLoader extends HttpAsyncTaskLoader<LoaderResult<Boolean>> {
    private AddItemForm addItemForm;
    private String url;
    private static String TAG = "AddItemLoader";

    public AddItemLoader(Context context, String url, AddItemForm addItemForm) {
        super(context);
        this.url = url;
        this.addItemForm = addItemForm;
    }

    @Override
    public LoaderResult<Boolean> loadInBackground() {
        LoaderResult<Boolean> result = new LoaderResult<>();
        try {
            URL url = new URL(this.url);
            // The URL must use https, since the connection is cast to HttpsURLConnection; a plain
            // http URL throws ClassCastException here.
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
            // The raw keystore and its password go to SslSocketFactory.createSslSocketFactory, and
            // the factory it returns is set on this connection only; a GeneralSecurityException
            // from it is caught by the outer handler.
            InputStream keyStore = getContext().getResources().openRawResource(R.raw.obtetia);
            String keyStorePassword = "android";
            httpURLConnection.setSSLSocketFactory(SslSocketFactory.createSslSocketFactory(keyStore,keyStorePassword));
            try {
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Pictures and thumbnails are paired by index. Example: three pictures and two
                // thumbnails give mainImage#regular, mainImage#thumbnail, image1#regular,
                // image1#thumbnail and image2#regular; a picture with no thumbnail at its index
                // gets no thumbnail part.
                for (int numberImage = 0; numberImage < addItemForm.getItemRawPictures().size() ; numberImage++) {
                    byte[] imageRaw = addItemForm.getItemRawPictures().get(numberImage);
                    byte[] imageRawThumbnail = null;
                    // The thumbnail list may be shorter than the picture list, so the size is
                    // checked before get.
                    if(addItemForm.getItemRawPicturesThumbnails().size() > numberImage)
                        imageRawThumbnail = addItemForm.getItemRawPicturesThumbnails().get(numberImage);
                    if (numberImage == 0){
                        builder.addBinaryBody("mainImage#regular",imageRaw);
                        if(imageRawThumbnail!=null)
                        builder.addBinaryBody("mainImage#thumbnail",imageRawThumbnail);
                    }
                    else{
                        builder.addBinaryBody("image"+ numberImage +"#regular",imageRaw);
                        if(imageRawThumbnail!=null)
                        builder.addBinaryBody("image"+ numberImage +"#thumbnail",imageRawThumbnail);
                    }
                }
                // The tag language is sent with a trailing '#', so a language value L goes out as
                // L#.
                String tags = addItemForm.getTagLanguage() + "#";
                builder.addTextBody("tags",tags);
                builder.addTextBody("title",addItemForm.getItemTitle());
                builder.addTextBody("description",addItemForm.getItemDescription());
                builder.addTextBody("category",addItemForm.getItemCategory().toString());
                HttpEntity multipartEntity = builder.build();

                UserDAO userDAO = new UserDAO(getContext());

                // Connecting may take up to 40 s, but each read waits only 10 s before
                // SocketTimeoutException.
                httpURLConnection.setReadTimeout(10000 /* milliseconds */);
                httpURLConnection.setConnectTimeout(40000 /* milliseconds */);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + userDAO.getAuthToken());

                // Before KitKat only the int overload of setFixedLengthStreamingMode exists, so
                // the length is cast and a body over Integer.MAX_VALUE bytes would wrap.
                // Fixed-length mode has to be set before the output stream is opened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    httpURLConnection.setFixedLengthStreamingMode((int) multipartEntity.getContentLength());
                else
                    httpURLConnection.setFixedLengthStreamingMode(multipartEntity.getContentLength());
                // Uses the entity's own Content-Type, which carries the multipart boundary the
                // parts were written with.
                httpURLConnection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());

                Log.d(TAG, this.url);
                OutputStream os = httpURLConnection.getOutputStream();
                multipartEntity.writeTo(httpURLConnection.getOutputStream());
                os.close();
                httpURLConnection.connect();
                // Only status 200 counts as success; the body is read and logged but not parsed,
                // and any other status, other 2xx codes included, gives false.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String jsonData = AddItemLoader.readStream(httpURLConnection.getInputStream());
                    Log.d(TAG, jsonData);
                    result.setResult(true);
                }else
                    result.setResult(false);
                Log.d(TAG, this.url);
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
        }catch (GeneralSecurityException e){
            result.setException(e);
        }
        return result;
    }

    @Override
    protected void releaseResources(LoaderResult<Boolean> data) {

    }

    /**
     * Reads to the end of the stream and joins the lines with their line breaks dropped; if
     * reading fails, the text read so far is returned, and the reader is closed in every case.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder response = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }
}
