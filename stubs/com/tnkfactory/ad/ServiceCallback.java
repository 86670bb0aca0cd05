package com.tnkfactory.ad;

import android.content.Context;

/** Stand-in for Tnk's offerwall SDK: receives the answer of a point query or purchase. */
public abstract class ServiceCallback {
    public abstract void onReturn(Context context, Object data);
}
