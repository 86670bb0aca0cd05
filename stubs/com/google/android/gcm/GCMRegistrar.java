package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for Google's old GCM client (not served here). No push service exists here: the device
 * is never registered and register starts nothing.
 */
public final class GCMRegistrar {
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    /**
     * Does nothing, unlike the GCM client, which requests registration.
     */
    public static void register(Context context, String... senderIds) {
    }
}
