/*
 * Binds to the Google Play services advertising-id service, waits for its binder, and reads the id
 * and the limit-ad-tracking flag with two raw binder transactions, returning both in an AdInfo.
 * getAdInfo waits up to 10 s on a queue that onServiceConnected fills; that callback comes on the
 * main thread, which a call from the main thread would itself be blocking. Once a bind succeeds,
 * the connection is unbound on every path, whether the transactions return or throw.
 */
package com.fennora.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.fennora.sdk.utils.SenLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the platform's advertising-id service (provided by Google Play services) for the id and the
 * limit-ad-tracking flag, over its binder. Must not run on the main thread.
 */
public class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * null when no advertising-id service answers (not installed, not bindable, or silent for
     * 10 s); the ids then stay empty.
     */
    public static AdInfo getAdInfo(Context context) throws RemoteException, InterruptedException {
        try {
            // Only checks that the package is installed; a missing package throws, and null comes
            // back before any bind is tried.
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (Exception e) {
            SenLogger.d(TAG, "no advertising id service");
            return null;
        }
        // Capacity 1 with a non-blocking offer: only the first binder is kept, and a repeated
        // onServiceConnected is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // setPackage makes the intent explicit, as bindService requires.
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Blocks this thread until onServiceConnected offers the binder, or for 10 s at most.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            // The id is read first, then the flag; a RemoteException from either goes to the
            // caller after the finally unbinds.
            return new AdInfo((String) call(binder, 1), (Boolean) call(binder, 2));
        } finally {
            context.unbindService(connection);
        }
    }

    // Transaction 1 is getId(), 2 is isLimitAdTrackingEnabled(true).
    private static Object call(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Only transaction 2 takes an argument; a Parcel carries a boolean as an int, so 1
            // here means true.
            if (code == 2) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the result is read.
            reply.readException();
            // Any non-zero int reads as true.
            return code == 1 ? reply.readString() : (Object) (reply.readInt() != 0);
        } finally {
            // Both parcels go back to the pool on every path, including a throwing transact.
            data.recycle();
            reply.recycle();
        }
    }
}
