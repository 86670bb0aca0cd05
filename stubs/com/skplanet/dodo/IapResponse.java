package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

/** Stand-in for the store plug-in: the JSON text of an answer. */
public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }
}
