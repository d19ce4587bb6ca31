/*
 * Builds url + "?" followed by key=value pairs joined with "&", in the map's iteration order.
 * Values are URL-encoded as UTF-8, while keys are appended as given. An empty map leaves a
 * trailing "?".
 */
package com.obtetia.app.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLBuilder {
	public static String URLStringBuilder(String url,
			Map<String, String> params) {
		StringBuilder urlString = new StringBuilder();
        urlString.append(url+"?");
        boolean firstEntry = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if(!firstEntry)
            	urlString.append("&");
            else
            	firstEntry = false;
            urlString.append(param.getKey()+"=");
            try {
				urlString.append(URLEncoder.encode(param.getValue(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				// An encoding failure discards the whole URL and returns an empty string.
				return "";
			}
        }
        return urlString.toString();
	}
}
