package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the store plug-in's helper: reads an answer's JSON into a Response. */
public class ConverterFactory {
    private static final ConverterFactory converter = new ConverterFactory();

    public static ConverterFactory getConverter() {
        return converter;
    }

    /** Gives null for text that is not a JSON object with a result object. */
    public Response fromJson(String json) {
        try {
            JSONObject result = new JSONObject(json).getJSONObject("result");
            Response response = new Response();
            response.result.code = result.getString("code");
            response.result.message = result.optString("message");
            return response;
        } catch (JSONException e) {
            return null;
        }
    }
}
