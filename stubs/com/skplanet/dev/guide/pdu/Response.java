package com.skplanet.dev.guide.pdu;

/** Stand-in for the store plug-in: an answer with its result code and message. */
public class Response {
    public static class Result {
        public String code;
        public String message;
    }

    public Result result = new Result();

    @Override
    public String toString() {
        return "result code:" + result.code + " message:" + result.message;
    }
}
