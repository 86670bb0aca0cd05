package com.skplanet.dev.guide.helper;

/** Stand-in for the store plug-in's helper: joins parameters as "k=v&k=v". */
public class ParamsBuilder {
    private final StringBuilder params = new StringBuilder();

    public ParamsBuilder put(String key, String value) {
        if (params.length() > 0) params.append('&');
        params.append(key).append('=').append(value);
        return this;
    }

    public String build() {
        return params.toString();
    }
}
