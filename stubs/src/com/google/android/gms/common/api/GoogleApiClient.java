// Stand-in for Google Play services' GoogleApiClient, a client of the Play services app that is absent here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client connection to the sign-in service. Connecting succeeds at once, with the profile set for
 * this machine (see Plus), and tells every connection callback.
 */
public abstract class GoogleApiClient {

    public abstract void connect();

    public abstract void disconnect();

    public abstract void reconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Connections here never fail, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new ProfileClient(connectionCallbacks);
        }
    }

    /**
     * Connects at once; a client that is already connected stays as it is.
     */
    private static final class ProfileClient extends GoogleApiClient {
        private final List<ConnectionCallbacks> connectionCallbacks;
        private boolean connected;

        ProfileClient(List<ConnectionCallbacks> connectionCallbacks) {
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect() {
            if (!connected) {
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }
    }
}
