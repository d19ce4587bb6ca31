// Stand-in for Simple Facebook's Profile, a sign-in service that no registry serves here.
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A Facebook user's profile.
 */
public class Profile {
    private final String id;
    private final String email;

    /**
     * Made by SimpleFacebook from this machine's profile.
     */
    public Profile(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The profile fields asked for.
     */
    public static class Properties {
        private final List<String> properties;

        private Properties(List<String> properties) {
            this.properties = properties;
        }

        public static class Builder {
            private final List<String> properties = new ArrayList<String>();

            public Builder() {
            }

            public Builder add(String property) {
                properties.add(property);
                return this;
            }

            public Properties build() {
                return new Properties(properties);
            }
        }
    }
}
