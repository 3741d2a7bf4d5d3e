/*
 * Registers a broadcast receiver for the given filter and returns the Intent produced by whichever
 * registration route is taken.
 */
package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.a_2;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import content.ReceiverRegistrar;

public final class zao extends a_2 {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // The ReceiverRegistrar route runs only when zan.zaa() is true, and the flag expression
        // calls zan.zaa() again to choose 2 or 0.
        return zan.zaa() ? ReceiverRegistrar.registerReceiver(context, broadcastReceiver, intentFilter, true != zan.zaa() ? 0 : 2) : context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
