// Stand-in for the Belbelix SDK's DynamicConfiguration, an ad service that no registry serves here.
package com.belbelix.androidsdk.common;

import org.json.JSONObject;

/**
 * Keeps the dynamic configuration of the last ad server answer.
 */
public final class DynamicConfiguration {
    private static JSONObject configuration;

    private DynamicConfiguration() {
    }

    public static void update(AdResponse response) {
        configuration = response.getDynamicConfiguration();
    }
}
