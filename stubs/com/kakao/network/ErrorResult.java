package com.kakao.network;

/** Stand-in for Kakao's SDK: why a request failed. */
public class ErrorResult {
    private final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + message + "}";
    }
}
