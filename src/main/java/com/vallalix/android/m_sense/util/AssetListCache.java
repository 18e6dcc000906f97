/*
 * Caches the file names of asset folders in a static map keyed by folder path, so repeated lookups
 * skip AssetManager.list. cacheAssetList fills an entry ahead of time, and containsAsset fills one
 * on its first miss and then checks membership in the cached list.
 */
package com.vallalix.android.m_sense.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetListCache {


    /**
     * Entries are never removed or refreshed once stored, so later lookups use the listing taken
     * at first access.
     */
    static Map<String, List> assetListCache = new HashMap<>();

    public static void cacheAssetList(Context context, String path){
        AssetManager assetManager = context.getResources().getAssets();
        try {
            assetListCache.put(path, Arrays.asList(assetManager.list(path)));
        } catch (IOException e) {
            //listing failed, nothing is cached for this path
        }
    }

    public static boolean containsAsset(Context context, String path, String filename){

        if(!assetListCache.containsKey(path))
        {
            AssetManager assetManager = context.getResources().getAssets();
            try {
                assetListCache.put(path, Arrays.asList(assetManager.list(path)));
            } catch (IOException e) {
                // A failed listing stores nothing, so the next call for the same path tries the
                // listing again.
                return false;
            }
        }

        return assetListCache.get(path).contains(filename);
    }

}
