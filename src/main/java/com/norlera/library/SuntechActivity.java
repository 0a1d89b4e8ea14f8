/*
 * Abstract base activity that sets up a StConnection only after the phone-state and
 * external-storage permissions are granted. On start or a new intent, it checks those permissions
 * and either initializes directly or requests them, retrying through a dialog when one is refused.
 * Initializing reads the package name, version name and device id, then either creates the
 * connection or reuses the existing one with the current listener. Subclasses must call
 * setMessageListener and setWriteLogsToFile before onStart, because initialize reads those fields.
 * The last sent command is captured in onPause and kept across recreation in the saved state.
 */
package com.norlera.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.R;

import com.norlera.library.infrastructure.communication.ftdi.IUsbConnection;
import com.norlera.library.infrastructure.communication.ftdi.StConnection;

public abstract class SuntechActivity extends AppCompatActivity {

    private String mAppName,  mAppVersion, mImei;
    private IUsbConnection.MessageListener mMessageListener;
    private String mLastSentCommand;
    /**
     * Each request increments this value before using it, starting from 2, so
     * onRequestPermissionsResult acts only on the most recent request.
     */
    private int mPermissionRequestCode = 1;
    protected StConnection mStConnection;
    private boolean mWriteLogsToFile = true;

    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initialize();
        } else {
            mPermissionRequestCode = mPermissionRequestCode + 1;
            // The permissions are requested in this order, so index 2 of grantResults refers to
            // READ_PHONE_STATE.
            ActivityCompat.requestPermissions
                    (this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE}, mPermissionRequestCode);
        }
    }

    /**
     * initialize is reached only after all three permissions are granted, which is why the lint
     * checks can be suppressed. If the package lookup fails, the exception skips the telephony
     * lookup, so mAppVersion and mImei can stay null while the connection is still built.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void initialize() {
        mAppName = getPackageName();
        try {
            mAppVersion = getPackageManager().getPackageInfo(mAppName, 0).versionName;
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                mImei = telephonyManager.getDeviceId();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // After onStop has closed the connection, a later onStart or onNewIntent reaches this
        // else-branch and reuses the same StConnection object.
        if (mStConnection == null)
            mStConnection = new StConnection(this, mMessageListener, mAppName, mAppVersion, mImei, mWriteLogsToFile, 2);
        else
            mStConnection.getConnection(mMessageListener, mWriteLogsToFile);
    }

    public IUsbConnection.MessageListener getMessageListener() {
        return mMessageListener;
    }

    public boolean isWriteLogsToFile() {
        return mWriteLogsToFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mLastSentCommand = savedInstanceState.getString("last send command");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPermissions();
    }

    @Override
    public void onPause() {
        if (mStConnection != null) {
            // Taken before super.onPause so that the following onSaveInstanceState can store the
            // latest value.
            mLastSentCommand = mStConnection.getLastSentCommand();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The indices follow the request order in checkPermissions, and the checks run in
        // sequence. If phone state is refused, its message replaces the storage message.
        if (requestCode == mPermissionRequestCode && grantResults.length > 0){
            String permissionErrorMessage = null;
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionErrorMessage = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);
            }
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                permissionErrorMessage = getString(R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION);
            }
            if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {

                permissionErrorMessage = getString(R.string.READ_PERMISSION_EXPLANATION);
            }
            if (permissionErrorMessage == null) {
                initialize();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(permissionErrorMessage)
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK starts a new request with a higher code, so the
                                // prompt repeats until every permission is granted.
                                checkPermissions();
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mLastSentCommand = savedInstanceState.getString("last send command");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLastSentCommand != null) {
            outState.putString("last send command", mLastSentCommand);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkPermissions();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters receivers and closes the connection but keeps the object, so the next start
        // can reuse it.
        if (mStConnection != null) {
            mStConnection.unregisterReceivers();
            mStConnection.closeConnection(false);
        }
    }

    public void setMessageListener(IUsbConnection.MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public void setWriteLogsToFile(boolean writeLogsToFile) {
        this.mWriteLogsToFile = writeLogsToFile;
    }
}
