/*
 * Application class that keeps a static application context plus shared MediaPlayer and
 * TrustedTimeClient holders for the rest of the app. At startup it registers receivers for low
 * battery, low storage, shutdown and the app's own "ACTION_UPDATE" broadcast. It then starts a
 * device link chosen by the configured hardware type and requests a trusted-time client
 * asynchronously. Static helpers read these fields and recursively delete the cache directory.
 */
package utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;

import com.google.android.gms.time.TrustedTime;
import com.google.android.gms.time.TrustedTimeClient;
import com.pt.sdk.Sdk;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import java.io.File;

import receivers.HosLinkUpdateReceiver;
import receivers.ShutdownReceiver;
import receivers.UtilReceiver;

import services.ApolloLogger;

public final class MyApplication extends Application {
    /**
     * Null until onCreate runs, so GetAppContext returns null before then.
     */
    private static Context context; // Don't use 'final' here, since we need to create this in onCreate();

    private Boolean suntechConnected = false;
    /**
     * Stays null until the asynchronous request in onCreate succeeds, and stays null if it fails.
     */
    private static TrustedTimeClient trustedTimeClient;
    private static MediaPlayer mediaPlayer;

    //It's a Static Method
    public static Context GetAppContext() {
        return context;
    }

    /**
     * Removes the cache directory and everything in it; any exception, such as a null context
     * before onCreate, is caught and discarded.
     */
    public static void clearCache() {
        try {
            deleteDir(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory: for cache/a/b.txt it
     * removes b.txt, then a, then cache; a null path or one that is neither file nor directory is
     * left alone.
     */
    public static void deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
            dir.delete();
        } else if (dir != null && dir.isFile()) {
            dir.delete();
        }
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static TrustedTimeClient getTrustedTimeClient() {
        return trustedTimeClient;
    }

    public static void setMediaPlayer(MediaPlayer sourceMediaPlayer) {
        mediaPlayer = sourceMediaPlayer;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Set first because later steps, including the trusted-time request, use this static
            // context.
            context = getApplicationContext();
            ForegroundActivityTracker.INSTANCE.init(this);

            IntentFilter batteryLowFilter = new IntentFilter();
            batteryLowFilter.addAction(Intent.ACTION_BATTERY_LOW);
            batteryLowFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);

            // The system-broadcast receivers are registered exported, while the app's own update
            // receiver below uses RECEIVER_NOT_EXPORTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(new UtilReceiver(), batteryLowFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(new UtilReceiver(), batteryLowFilter);
            }

            IntentFilter shutdownDeviceFilter = new IntentFilter();
            shutdownDeviceFilter.addAction(Intent.ACTION_SHUTDOWN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(new ShutdownReceiver(), shutdownDeviceFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(new ShutdownReceiver(), shutdownDeviceFilter);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(new HosLinkUpdateReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(new HosLinkUpdateReceiver(), filter);
            }


            // Config checks run in order and at most one branch runs: Bluetooth, then FleetillaLX,
            // then Suntech; with none of them set, no device link is started.
            if (Utils.isBluetoothConfig()) {
                IntentFilter filterBk = new IntentFilter();
                filterBk.addAction(BluetoothDevice.ACTION_FOUND);
                filterBk.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                filterBk.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filterBk.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filterBk.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                filterBk.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filterBk.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filterBk.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The receiver object is owned by the BluetoothConnectionManager singleton and
                    // is only registered here.
                    registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, filterBk, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(BluetoothConnectionManager.getInstance().bluetoothListenerReceiver, filterBk);
                }

                Sdk.getInstance().initialize(this);
                Sdk.getInstance().setApiKey("YOUR_PT_SDK_API_KEY");
            } else if (Utils.isFleetillaLXConfig()) {
                Utils.StartBluetoothService();
            } else if (Utils.isSuntechConfig()) {
                // The flag starts false on each new application instance, so the first onCreate
                // sets it and asks ConnectionManager to connect.
                if (!suntechConnected) {
                    suntechConnected = true;
                    ConnectionManager.getInstance().connectDevice();
                } else {
                    suntechConnected = false;
                }
            }

            // Obtain the trusted time client
            TrustedTime.createClient(context).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    trustedTimeClient = task.getResult();
                } else {
                    task.getException();
                }
            });

            ApolloLogger.getInstance().e("MyApplication", "onCreate Complete");
        } catch (Exception e) {
            // One try block wraps the whole startup, so a failure in any step skips every step
            // after it, such as the trusted-time request.
            Utils.SendErrorToFirebaseCrashlytics("MyApplication.onCreate: ", e.getMessage());
            ApolloLogger.getInstance().e("MyApplication", "Exception", e);
        }
    }
}
