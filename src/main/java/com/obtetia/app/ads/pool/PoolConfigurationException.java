/*
 * Checked error raised for a null configuration, null weights, or a factory failing to
 * instantiate.
 */
package com.obtetia.app.ads.pool;

public class PoolConfigurationException extends Exception {
    public PoolConfigurationException(String message) {
        super(message);
    }

    public PoolConfigurationException(String message, Throwable throwable) {
        super(message , throwable);
    }
}
