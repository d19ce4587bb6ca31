package com.obtetia.app.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * GensonGetRequest class is derived from volley's Request class. This class is capable of deserialising
 * JSON response to the given class and delivering it to the listener.
 * This class uses Genson as JSON mapper between JSON response and entity.
 *
 * @param <T> Entity to which the response is deserialised.
 * @see com.android.volley.Request
 */
public class GensonGetRequest<T> extends Request<T> {
    /**
     * The pattern carries no zone field, so timestamps are read in the device's default time zone;
     * text without the '.SSS' part does not match this pattern.
     */
    private final Genson genson = new GensonBuilder()
            .useDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
            .create();
    /**
     * Exactly one of clazz and genericType is set, depending on which constructor was used.
     */
    private final Class<T> clazz;
    private final GenericType<T> genericType;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    /**
     * Constructor for creating GensonGetRequest for entities represented as ParameterizedTypes.
     *
     * @param url          URL of the request
     * @param genericType  GenericType of the entity
     * @param headers      Request headers
     * @param listener     volley response listener
     * @param errorListener volley error listener
     */
    public GensonGetRequest(
            String url, GenericType<T> genericType,
            Map<String, String> headers, Response.Listener<T> listener,
            Response.ErrorListener errorListener
    ) {
        super(Method.GET, url, errorListener);
        this.clazz = null;
        this.genericType = genericType;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * Constructor for creating GensonGetRequest for entities represented as class.
     *
     * @param url           URL of the request
     * @param clazz         Class of the entity
     * @param headers       Request headers
     * @param listener      volley response listener
     * @param errorListener volley error listener
     */
    public GensonGetRequest(
            String url, Class<T> clazz,
            Map<String, String> headers, Response.Listener<T> listener,
            Response.ErrorListener errorListener
    ) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.genericType = null;
        this.headers = headers;
        this.listener = listener;
    }

    /**
     * @return Request headers
     * @throws AuthFailureError should any authentication error occur on submitting request
     * @see com.android.volley.Request#getHeaders()
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * @param response Deserialised response
     * @see com.android.volley.Request#deliverResponse(Object)
     */
    @Override
    protected void deliverResponse(T response) {
        // The listener is required; a null one fails here on delivery.
        listener.onResponse(response);
    }

    /**
     * This method is responsible for parsing the network response and deserialising it
     * to the specified class or generic type.
     *
     * @param response {@link com.android.volley.NetworkResponse}
     * @return Response delivered to the listener
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> returnResponse;
        try {
            // The charset comes from the response's Content-Type header, falling back to Volley's
            // default when absent.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers from the response drive Volley's cache entry for this request.
            returnResponse = clazz != null ?
                    Response.success(genson.deserialize(json, clazz), HttpHeaderParser.parseCacheHeaders(response)) :
                    Response.success(genson.deserialize(json, genericType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset becomes a ParseError here; Genson's deserialization
            // exceptions are not caught in this method.
            returnResponse = Response.error(new ParseError(e));
        }
        return returnResponse;
    }
}
