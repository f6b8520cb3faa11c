package com.dalvadex.shangm.model;

import com.google.gson.Gson;

/**
 * The one Gson instance that every model parses and writes JSON with.
 */
public class DataGson {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
