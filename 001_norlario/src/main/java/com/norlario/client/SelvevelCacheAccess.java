package com.norlario.client;

/**
 * Accessor for the SelvevelTileCache attached to the implementing object.
 */
public interface SelvevelCacheAccess {
    SelvevelTileCache norlario$tileCache();
}
