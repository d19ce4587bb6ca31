/*
 * Carries the settings an ad pool is built from, a weight per ad factory and a minimum pool size,
 * storing them as given without checks.
 */
package com.obtetia.app.ads.pool;

import com.obtetia.app.ads.factories.AdFactoryIdentifier;

import java.util.Map;

public class PoolConfiguration {
    /**
     * A null map makes the pool constructor throw, as the no-argument constructor leaves it; a
     * zero weight keeps that factory out of weighted picks.
     */
    private Map<AdFactoryIdentifier, Integer> factoriesWeights;
    private int poolMinimumSize;

    public PoolConfiguration() {

    }

    public PoolConfiguration(Map<AdFactoryIdentifier, Integer> factoriesDistribution, int poolMinimumSize) throws PoolConfigurationException {
        this.factoriesWeights = factoriesDistribution;
        this.poolMinimumSize = poolMinimumSize;
    }

    public Map<AdFactoryIdentifier, Integer> getFactoriesWeights() {
        return this.factoriesWeights;
    }

    public void setFactoriesWeights(Map<AdFactoryIdentifier, Integer> adFactoriesWeights) {
        this.factoriesWeights = adFactoriesWeights;
    }

    public int getPoolMinimumSize() {
        return this.poolMinimumSize;
    }

    public void setPoolMinimumSize(int minSize) {
        this.poolMinimumSize = minSize;
    }
}
