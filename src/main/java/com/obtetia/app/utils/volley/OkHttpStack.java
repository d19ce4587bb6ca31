/*
 * Plugs OkHttp into Volley's HurlStack by overriding only connection creation, so Volley's request
 * handling stays the same while each URL is opened through an OkUrlFactory. The client can be
 * supplied, created with defaults, or built with an SSL socket factory from a certificate stream
 * and password.
 */
package com.obtetia.app.utils.volley;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

/**
 * An {@link com.android.volley.toolbox.HttpStack HttpStack} implementation which uses OkHttp as its
 * transport.
 */
public class OkHttpStack extends HurlStack {
    private final OkUrlFactory mFactory;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(InputStream certificate, String password) {
        this(getOkHttpClientWithSslFactory(certificate, password));
    }

    public OkHttpStack(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("Client must not be null.");
        }
        mFactory = new OkUrlFactory(client);
    }

    /**
     * An explicit this(...) call cannot sit inside a try block, so this static helper catches
     * security setup failures and rethrows them as an unchecked IllegalStateException.
     */
    public static OkHttpClient getOkHttpClientWithSslFactory(InputStream certificate, String password) {
        try {
            final OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(SslSocketFactory.createSslSocketFactory(certificate, password));
            return okHttpClient;
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Failure initializing default client", ex);
        }
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mFactory.open(url);
    }
}
