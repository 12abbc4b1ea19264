/*
 * Static helpers that forward to Context.registerReceiver with a flags argument, one overload each
 * for MainActivity and QrDisplayActivity; MainActivity calls it on API 33 and later with
 * RECEIVER_NOT_EXPORTED.
 */
package sk.meldelor.qrpay;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import sk.meldelor.qrpay_lib.QrDisplayActivity;

public final class ReceiverRegistrar {

    private ReceiverRegistrar() {

    }

    public static Intent registerReceiver(MainActivity context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(QrDisplayActivity context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }
}
