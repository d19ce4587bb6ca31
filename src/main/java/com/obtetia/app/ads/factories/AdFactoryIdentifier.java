/*
 * Names the ad sources that AdFactoryMaker.createFactory can build.
 */
package com.obtetia.app.ads.factories;

public enum AdFactoryIdentifier {
    BELBELIX,
    MOBFOX
}
