/*
 * Wraps the app server's calls as Volley requests and puts each one on the application's single
 * queue through add. Each body is built as a JSONObject. The static calls send no authorization
 * header. The instance calls either wrap their JsonObjectRequest in authorized, which reads the
 * token when Volley asks for headers, or pass a header map built by authorizationHeaders at call
 * time. Token and User replies go through tokenListener or userListener, which turn a refusal into
 * null and a bad reply into a ParseError for the error listener; the other calls hand the caller
 * the raw JSONObject, String or Genson-built object. Paths under a user come from userUrl and
 * negotiationUrl.
 */
package com.obtetia.app.daos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.owlike.genson.GenericType;
import com.owlike.genson.Genson;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.controllers.MandatoryVersionDialogFragment;
import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.models.entities.Clue;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Negotiation;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.UserPreferences;
import com.obtetia.app.utils.AccountGeneral;
import com.obtetia.app.utils.URLBuilder;
import com.obtetia.app.utils.volley.GensonGetRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's server: every call is a Volley request put on the application's queue.
 * The static calls need no account; the others send the account's token as
 * "Authorization: Bearer <token>". A refused action comes back as {"response": false}, which the
 * calls that give a token or a User hand to their listener as null.
 */
public class UserDAO {

    /**
     * Root of every server path here, so user 42's items resolve to API_URL + "users/42/items".
     */
    private static final String API_URL = "https://app.service.example/api/";
    /**
     * Used only by getCountryFromIP, which sends no authorization header.
     */
    private static final String COUNTRY_FROM_IP_URL = "http://ip.service.example/json";

    /**
     * Needed by the instance calls for the AccountManager token lookup and for the installed
     * versionCode in mandatoryVersion; the static calls never touch it.
     */
    private final Context context;

    public UserDAO(Context context) {
        this.context = context;
    }

    /*
     * CALLS WITHOUT ACCOUNT
     */

    public static void signin(String email, String password, Response.Listener<AuthorizationToken> listener,
                              Response.ErrorListener errorListener) {
        // A put that throws is only printed, and the request still goes out with whatever fields
        // were put before it.
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // tokenListener hands the listener an AuthorizationToken, or null when the reply is
        // {"response": false}; network errors and parse errors both reach errorListener.
        add(new JsonObjectRequest(Request.Method.POST, API_URL + "auth/signin", body,
                tokenListener(listener, errorListener), errorListener));
    }

    /**
     * Like signin, but it sends the social network's id and type instead of a password.
     */
    public static void signinBySocialNetwork(String socialNetworkId, String email, SignInSocialNetworkType socialNetworkType,
                                             Response.Listener<AuthorizationToken> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("socialNetworkId", socialNetworkId);
            body.put("email", email);
            // A null socialNetworkType throws NullPointerException here, in the caller's thread,
            // and nothing is queued.
            body.put("socialNetworkType", socialNetworkType.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(new JsonObjectRequest(Request.Method.POST, API_URL + "auth/signin/social", body,
                tokenListener(listener, errorListener), errorListener));
    }

    /**
     * Creates the account and answers with its token, through the same tokenListener path as
     * signin.
     */
    public static void create(String email, String password, GPS location, Response.Listener<AuthorizationToken> listener,
                              Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
            // location must be set: UserRegistration keeps it null until one is chosen, and
            // getLatitude on null throws before any request is queued. A NaN or infinite
            // coordinate makes put throw JSONException, so the remaining fields are left out of
            // the body.
            body.put("latitude", location.getLatitude());
            body.put("longitude", location.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(new JsonObjectRequest(Request.Method.POST, API_URL + "users", body,
                tokenListener(listener, errorListener), errorListener));
    }

    /**
     * The email comes first here, unlike signinBySocialNetwork. Its caller uses the token without a
     * null check, so a refusal goes to the error listener.
     */
    public static void createBySocialNetwork(String email, String socialNetworkId, SignInSocialNetworkType socialNetworkType,
                                             GPS location, final Response.Listener<AuthorizationToken> listener,
                                             final Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("socialNetworkId", socialNetworkId);
            body.put("socialNetworkType", socialNetworkType.toString());
            body.put("latitude", location.getLatitude());
            body.put("longitude", location.getLongitude());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inner listener sits between tokenListener and the caller, so the caller's listener
        // only ever gets a non-null token.
        add(new JsonObjectRequest(Request.Method.POST, API_URL + "users/social", body,
                tokenListener(new Response.Listener<AuthorizationToken>() {
                    @Override
                    public void onResponse(AuthorizationToken response) {
                        // A parse failure never gets here, because tokenListener has already sent
                        // it to errorListener and returned.
                        if (response != null) {
                            listener.onResponse(response);
                        } else {
                            // A refused creation arrives as a null token and is turned into a
                            // VolleyError carrying the text "Account not created".
                            deliverError(errorListener, new VolleyError("Account not created"));
                        }
                    }
                }, errorListener), errorListener));
    }

    /**
     * The reply goes to the listener as it is, with no refusal check.
     */
    public static void forgotPassword(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(new JsonObjectRequest(Request.Method.POST, API_URL + "auth/forgot", body, listener, errorListener));
    }

    /**
     * Asks the IP-to-country service for the country of this device's address: {"countryCode": ISO-2}.
     */
    public static void getCountryFromIP(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The cast picks the JsonObjectRequest constructor that takes a JSONObject body, and the
        // null body sends the GET with no content.
        add(new JsonObjectRequest(Request.Method.GET, COUNTRY_FROM_IP_URL, (JSONObject) null, listener, errorListener));
    }

    /*
     * CALLS WITH ACCOUNT
     */

    /**
     * Returns the token stored for the account of type com.obtetia, or null without such account.
     */
    public String getAuthToken() {
        // peekAuthToken only returns the token already cached for the account; it neither prompts
        // the user nor goes to the network.
        AccountManager accountManager = AccountManager.get(context);
        // When there are several accounts of this type, only the first one is used.
        Account[] accounts = accountManager.getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        return accounts.length > 0 ? accountManager.peekAuthToken(accounts[0], AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS) : null;
    }

    /**
     * Fetches the minimum version the server accepts. An older app gets the mandatory update dialog
     * and the listener is not called; otherwise the listener goes on.
     */
    public void mandatoryVersion(final FragmentManager fragmentManager, final Response.Listener<JSONObject> listener,
                                 final Response.ErrorListener errorListener) {
        // This call is not wrapped in authorized, so the version check sends no token.
        add(new JsonObjectRequest(Request.Method.GET, API_URL + "version", (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or non-numeric "minimumVersion" throws JSONException, which is
                    // delivered as a ParseError.
                    int minimumVersion = response.getInt("minimumVersion");
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // With minimumVersion 14, a versionCode of 12 shows the dialog, and a
                    // versionCode of 14 or more passes the response on.
                    if (versionCode < minimumVersion) {
                        // On this branch neither listener nor errorListener is called, so the
                        // caller's flow ends at the dialog.
                        MandatoryVersionDialogFragment.newInstance().show(fragmentManager, MandatoryVersionDialogFragment.TAG);
                    } else {
                        listener.onResponse(response);
                    }
                } catch (JSONException e) {
                    deliverError(errorListener, new ParseError(e));
                } catch (PackageManager.NameNotFoundException e) {
                    // The lookup is for the app's own package name.
                    deliverError(errorListener, new VolleyError(e));
                }
            }
        }, errorListener));
    }

    public void find(long userId, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // The GET reply is parsed by userListener; a refusal reaches the listener as a null User.
        add(authorized(Request.Method.GET, userUrl(userId), null, userListener(listener, errorListener), errorListener));
    }

    /**
     * Sends the field of user that type names (GLOBAL: date of birth, gender and phone). FLOW sends
     * the user's flow as an amount to add to the stored one.
     */
    public void update(long userId, User user, User.UpdateType type, Response.Listener<User> listener,
                       Response.ErrorListener errorListener) {
        // A type with no case here, such as a preferences type, falls to default and sends the PUT
        // with an empty {} body.
        JSONObject body = new JSONObject();
        try {
            switch (type) {
                case FLOW:
                    // user.getFlow() is sent unchanged; the server adds it to the stored value.
                    body.put("flow", user.getFlow());
                    break;
                case PHONE:
                    body.put("phoneNumber", user.getPhoneNumber());
                    break;
                case DATEOFBIRTH:
                    body.put("dateOfBirth", user.getDateOfBirth());
                    break;
                case GENDER:
                    // JSONObject.NULL sends an explicit JSON null so the gender is cleared, since
                    // put with a plain null would drop the key. The date of birth and phone number
                    // get no such wrapping, so a null value for either leaves that field out.
                    body.put("gender", user.getGender() == null ? JSONObject.NULL : user.getGender().toString());
                    break;
                case LOCATION:
                    // getLocation must not be null on this branch, or NullPointerException is
                    // thrown before the request is queued.
                    body.put("latitude", user.getLocation().getLatitude());
                    body.put("longitude", user.getLocation().getLongitude());
                    break;
                case GLOBAL:
                    body.put("dateOfBirth", user.getDateOfBirth());
                    body.put("gender", user.getGender() == null ? JSONObject.NULL : user.getGender().toString());
                    body.put("phoneNumber", user.getPhoneNumber());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(authorized(Request.Method.PUT, userUrl(userId), body, userListener(listener, errorListener), errorListener));
    }

    public void updatePreferences(long userId, User user, User.UpdateType type, Response.Listener<User> listener,
                                  Response.ErrorListener errorListener) {
        // Only the four preference cases read userPreferences, and they need it to be non-null;
        // any other type sends an empty body.
        UserPreferences userPreferences = user.getUserPreferences();
        JSONObject body = new JSONObject();
        try {
            switch (type) {
                case LANGUAGE:
                    body.put("language", userPreferences.getLanguage());
                    break;
                case EMAIL_ACTIVITY_NOTIFICATIONS:
                    body.put("emailActivityNotification", userPreferences.isEmailActivityNotification());
                    break;
                case EMAIL_NEWS_NOTIFICATIONS:
                    body.put("emailNewsNotification", userPreferences.isEmailNewsNotification());
                    break;
                case EMAIL_SWAPINS_NOTIFICATIONS:
                    body.put("emailSwapinsNotification", userPreferences.isEmailSwapinsNotification());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply to a preferences change is still parsed as a whole User.
        add(authorized(Request.Method.PUT, userUrl(userId) + "/preferences", body, userListener(listener, errorListener), errorListener));
    }

    /**
     * A wrong old password gives a null User.
     */
    public void updatePassword(long userId, String oldPassword, String newPassword, Response.Listener<User> listener,
                               Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A wrong old password comes back as a refusal, which userListener turns into a null User.
        add(authorized(Request.Method.PUT, userUrl(userId) + "/password", body, userListener(listener, errorListener), errorListener));
    }

    public void resendConfirmationEmail(long userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An empty JSONObject makes the POST carry a {} body instead of none.
        add(authorized(Request.Method.POST, userUrl(userId) + "/confirmation", new JSONObject(), listener, errorListener));
    }

    public void removeAccount(long userId, String password, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The password goes in the body of the deactivation POST, and the reply is passed on raw.
        add(authorized(Request.Method.POST, userUrl(userId) + "/deactivation", body, listener, errorListener));
    }

    public void getItems(long userId, Response.Listener<List<Item>> listener, Response.ErrorListener errorListener) {
        // The anonymous GenericType subclass keeps List<Item> at runtime so Genson can build the
        // list. The header map is built now, so this request carries the token held when the call
        // is made.
        add(new GensonGetRequest<>(userUrl(userId) + "/items", new GenericType<List<Item>>() {
        }, authorizationHeaders(), listener, errorListener));
    }

    public void removeItem(long userId, long itemId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The reply body is taken as text. Overriding getHeaders builds the authorization header
        // when Volley asks for it, the same way authorized does.
        add(new StringRequest(Request.Method.DELETE, userUrl(userId) + "/items/" + itemId, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authorizationHeaders();
            }
        });
    }

    public void flagItem(long userId, long itemId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flagged item's id goes in the body, and the user's id in the path.
        add(authorized(Request.Method.POST, userUrl(userId) + "/flags", body, listener, errorListener));
    }

    public void getOpportunities(long userId, int count, Response.Listener<List<OpportunityPlain>> listener,
                                 Response.ErrorListener errorListener) {
        // count becomes a query parameter: a count of 20 gives the map {"count": "20"}, which
        // URLBuilder.URLStringBuilder joins to the opportunities path.
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        add(new GensonGetRequest<>(URLBuilder.URLStringBuilder(userUrl(userId) + "/opportunities", params),
                new GenericType<List<OpportunityPlain>>() {
                }, authorizationHeaders(), listener, errorListener));
    }

    /**
     * An unknown given opportunity comes back as null.
     */
    public void getGivenOpportunity(long userId, String givenOpportunityId, Response.Listener<OpportunityPlain> listener,
                                    Response.ErrorListener errorListener) {
        // A single object, so the Class token is enough here and no GenericType is needed.
        add(new GensonGetRequest<>(userUrl(userId) + "/givenopportunities/" + givenOpportunityId, OpportunityPlain.class,
                authorizationHeaders(), listener, errorListener));
    }

    /**
     * The reply's "response" holds the link to share (https://app.service.example/gop/<id>).
     */
    public void giveOpportunity(long userId, long itemId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The share link in the reply's "response" is handed to the listener inside the raw
        // JSONObject.
        add(authorized(Request.Method.POST, userUrl(userId) + "/givenopportunities", body, listener, errorListener));
    }

    public void acceptOpportunity(long userId, long userItemId, long otherItemId, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("userItemId", userItemId);
            body.put("otherItemId", otherItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the user's item and the other party's item go in the body by id.
        add(authorized(Request.Method.POST, userUrl(userId) + "/opportunities/accepted", body, listener, errorListener));
    }

    public void getSwapins(long userId, Response.Listener<List<Proposal>> listener, Response.ErrorListener errorListener) {
        add(new GensonGetRequest<>(userUrl(userId) + "/swapins", new GenericType<List<Proposal>>() {
        }, authorizationHeaders(), listener, errorListener));
    }

    public void acceptNegotiation(long userId, long negotiationId, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        // The accept and refuse calls differ only in the last path segment, and both send the {}
        // body.
        add(authorized(Request.Method.POST, negotiationUrl(userId, negotiationId) + "/acceptance", new JSONObject(), listener, errorListener));
    }

    public void rejectNegotiation(long userId, long negotiationId, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) {
        add(authorized(Request.Method.POST, negotiationUrl(userId, negotiationId) + "/refusal", new JSONObject(), listener, errorListener));
    }

    /**
     * Sends a counter proposal: the user's items and the other party's items, by id.
     */
    public void negotiate(long userId, long negotiationId, List<Long> userItemIds, List<Long> otherPartyItemIds,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // Each id list becomes a JSON array; ids 3 and 7 are sent as [3,7].
            body.put("userItemIds", new JSONArray(userItemIds));
            body.put("otherPartyItemIds", new JSONArray(otherPartyItemIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(authorized(Request.Method.POST, negotiationUrl(userId, negotiationId) + "/proposals", body, listener, errorListener));
    }

    public void getNegotiations(long userId, Response.Listener<List<Negotiation>> listener, Response.ErrorListener errorListener) {
        add(new GensonGetRequest<>(userUrl(userId) + "/negotiations", new GenericType<List<Negotiation>>() {
        }, authorizationHeaders(), listener, errorListener));
    }

    public void rateNegotiation(long userId, long negotiationId, ReputationType rate, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            // The rating is sent as its enum toString().
            body.put("rate", rate.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(authorized(Request.Method.POST, negotiationUrl(userId, negotiationId) + "/rating", body, listener, errorListener));
    }

    /**
     * The reply's "date" (UTC, yyyy-MM-dd'T'H:mm:ss.SSS) tells up to when the clues were taken in.
     */
    public void uploadClues(long userId, List<Clue> clues, String installationId, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("installationId", installationId);
            // The clues are serialized by ClueDAO and sent under "clues", next to the
            // installationId.
            body.put("clues", new JSONArray(ClueDAO.serializeToJSON(clues)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        add(authorized(Request.Method.POST, userUrl(userId) + "/clues", body, listener, errorListener));
    }

    /*
     * HELPERS
     */

    private static <T> void add(Request<T> request) {
        // Every request in this class goes through this one queue, and Volley calls each listener
        // back when that request completes.
        ObtetiaApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * For example, userId 42 gives API_URL + "users/42".
     */
    private static String userUrl(long userId) {
        return API_URL + "users/" + userId;
    }

    /**
     * For example, userId 42 and negotiationId 7 give API_URL + "users/42/negotiations/7".
     */
    private static String negotiationUrl(long userId, long negotiationId) {
        return userUrl(userId) + "/negotiations/" + negotiationId;
    }

    /**
     * This accepts a null errorListener, so the wrapping listeners can report an error without
     * checking for one.
     */
    private static void deliverError(Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * A reply holding "response": false means refused.
     */
    private static boolean isRefusal(JSONObject response) {
        // optBoolean defaults to true, so a reply without "response" counts as accepted: {"token":
        // …} gives false here, and {"response": false} gives true.
        return !response.optBoolean("response", true);
    }

    private static Response.Listener<JSONObject> tokenListener(final Response.Listener<AuthorizationToken> listener,
                                                               final Response.ErrorListener errorListener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AuthorizationToken authorizationToken;
                try {
                    // On a refusal the DAO is never called, so a reply with no token fields does
                    // not raise a parse error.
                    authorizationToken = isRefusal(response) ? null : AuthorizationTokenDAO.getAuthorizationToken(response);
                } catch (JSONException e) {
                    // After a ParseError the return keeps the listener from also being called.
                    deliverError(errorListener, new ParseError(e));
                    return;
                }
                // A null token (a refusal) reaches the listener, so callers must check for it.
                listener.onResponse(authorizationToken);
            }
        };
    }

    /**
     * Builds the User of the reply, with its preferences when the reply holds them.
     */
    private static Response.Listener<JSONObject> userListener(final Response.Listener<User> listener,
                                                              final Response.ErrorListener errorListener) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The User stays null when the reply is a refusal.
                User user = null;
                try {
                    if (!isRefusal(response)) {
                        user = UserJSONBuilder.buildUserFromJSON(response);
                        if (response.has("userPreferences")) {
                            // The nested "userPreferences" object is turned back into a string so
                            // Genson can read it; if that value is not an object, getJSONObject
                            // throws, and the result is a ParseError.
                            user.setUserPreferences(new Genson().deserialize(response.getJSONObject("userPreferences").toString(),
                                    UserPreferences.class));
                        }
                    }
                } catch (JSONException e) {
                    deliverError(errorListener, new ParseError(e));
                    return;
                }
                listener.onResponse(user);
            }
        };
    }

    private Map<String, String> authorizationHeaders() {
        // A new map is built on each call, so the token is read again every time.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAuthToken());
        return headers;
    }

    /**
     * A null body sends the request with no content. The headers come from getHeaders each time
     * Volley builds them, never from a copy saved earlier.
     */
    private JsonObjectRequest authorized(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        return new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authorizationHeaders();
            }
        };
    }
}
