/*
 * Wraps one HTTP response from the ad server and parses it into fields. The factory only stores
 * the raw response, and processResponse must then be called to read the body as UTF-8 JSON and set
 * the values the getters return. Until that call, the getters return null, 0 or false. Placement,
 * layout, configuration and slot data are read only when the HTTP status is 200 and the JSON says
 * isFilled is true.
 */
package com.belbelix.androidsdk.common;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used internal inside the SDK to abstract server's response
 *
 */
public class AdResponse {

    private static final String ENCODING = "UTF-8";

    private JSONArray mJSONSlots = null;
    private JSONObject mPlacementDetails = null;
    private String mRequestID = null;
    /**
     * Holds the JSON "code" field, not the HTTP status code.
     */
    private int mStatusCode = 0;
    private boolean mIsValid = false;
    private boolean mIsFilled = false;
    private String mServerMessage = null;
    private JSONObject mDynamicLayout = null;
    private JSONObject mDynamicConfiguration = null;

    private HttpResponse mResponse = null;

    private AdResponse(HttpResponse response) {
        mResponse = response;
    }


    /***
     * Returns an instance of AdResponse to consume
     */
    public static AdResponse createFromHttpResponse(HttpResponse response) {
        return new AdResponse(response);
    }

    /**
     * Process response's body
     */
    public void processResponse() throws Exception {

        String sResponse = EntityUtils.toString(mResponse.getEntity(), ENCODING);

        if (sResponse.isEmpty()) {
            // An empty body is rejected before JSON parsing, and the HTTP status line becomes the
            // exception message.
            throw new UnsupportedOperationException(mResponse.getStatusLine().toString());
        }

        JSONObject tempResponse = new JSONObject(sResponse);

        StatusLine status = mResponse.getStatusLine();
        // Validity comes from the HTTP status alone. The message and code fields are read for
        // every status, so a non-200 body without them makes getString or getInt throw a
        // JSONException.
        this.mIsValid = (status.getStatusCode() == 200);
        this.mServerMessage = tempResponse.getString("message");
        this.mStatusCode = tempResponse.getInt("code");

        if (mIsValid) {
            this.mIsFilled = tempResponse.getBoolean("isFilled");
            this.mRequestID = tempResponse.getString("requestId");

            if (mIsFilled) {
                this.mPlacementDetails = tempResponse.getJSONObject("placement");
                try {
                    if (mPlacementDetails.has("dynamicLayout")) {
                        this.mDynamicLayout = mPlacementDetails.getJSONObject("dynamicLayout");
                    }
                } catch (Exception exception) {
                    // don't care
                }
                // optJSONObject gives null when the key is absent, whereas placement and ads are
                // required and throw if missing.
                this.mDynamicConfiguration = tempResponse.optJSONObject("dynamicConfiguration");
                this.mJSONSlots = tempResponse.getJSONArray("ads");
            }

        }

        // Runs for every parsed response, including invalid or unfilled ones, and only after all
        // fields are set.
        DynamicConfiguration.update(this);
    }


    public boolean isValid() {
        return this.mIsValid;
    }


    public boolean isFilled() {
        return this.mIsFilled;
    }


    public String getRequestID() {
        return this.mRequestID;
    }

    public JSONObject getPlacementDetails() {
        return this.mPlacementDetails;
    }

    public String getMessage() {
        return this.mServerMessage;
    }


    public int getCode() {
        return this.mStatusCode;
    }


    public JSONArray getJSONSlots() {
        return this.mJSONSlots;
    }


    public JSONObject getDynamicLayout() {
        return this.mDynamicLayout;
    }

    public JSONObject getDynamicConfiguration() {
        return this.mDynamicConfiguration;
    }

}
