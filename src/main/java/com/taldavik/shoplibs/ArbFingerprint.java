/*
 * Checks whether fingerprint login can be used on the device and, if it can, starts a scan and
 * reports its progress. Callers register listeners first and then call excute. The support
 * listener hears yes or no. The message listener gets the system's error and help text. The
 * fingerprint listener gets success or failure together with a string from the app's resources.
 * Any listener left unset is skipped, and exceptions are logged rather than thrown.
 */
package com.taldavik.shoplibs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint reader: tells whether the device can read a fingerprint and reports each scan.
 */
@TargetApi(Build.VERSION_CODES.M)
public class ArbFingerprint {

    /**
     * Receives the system's error or help text for the running scan.
     */
    public interface OnSetMes {
        void onSetMes(String mes);
    }

    /**
     * Receives the outcome of one scan: true with the success text on a match, or false with the
     * failure text for a finger that does not match.
     */
    public interface OnSetFingerprint {
        void onSetFingerprint(boolean isFinish, String mes);
    }

    public interface OnSetSupportFingerprint {
        void onSetSupportFingerprint(boolean isSupport);
    }

    private OnSetMes onSetMes;
    private OnSetFingerprint onSetFingerprint;
    private OnSetSupportFingerprint onSetSupportFingerprint;

    public void setOnSetMes(OnSetMes listener){
        onSetMes = listener;
    }

    public void setOnSetFingerprint(OnSetFingerprint listener){
        onSetFingerprint = listener;
    }

    public void setOnSetSupportFingerprint(OnSetSupportFingerprint listener){
        onSetSupportFingerprint = listener;
    }

    /**
     * Supported means the permission is granted, a sensor is present and a fingerprint is
     * enrolled; only then does it wait for a scan.
     */
    public void excute(final Activity act){
        try{
            FingerprintManager manager = (FingerprintManager) act.getSystemService(Context.FINGERPRINT_SERVICE);
            // The order of the checks matters. A null manager stops the chain before any call is
            // made on it, and the permission check comes before the sensor queries. For example, a
            // device that has a sensor but no enrolled finger reports false and never starts a
            // scan.
            boolean isSupport = manager != null
                    && act.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                    && manager.isHardwareDetected()
                    && manager.hasEnrolledFingerprints();
            if(onSetSupportFingerprint != null){
                onSetSupportFingerprint.onSetSupportFingerprint(isSupport);
            }
            if(!isSupport) return;

            // The call passes no crypto object, flags 0 and no handler, so the scan only tells
            // whether an enrolled finger matched. The cancellation signal is created inline and is
            // not stored.
            manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    setMes(errString);
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    setMes(helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    setFingerprint(true, act.getString(R.string.fingerprint_success));
                }

                @Override
                public void onAuthenticationFailed() {
                    setFingerprint(false, act.getString(R.string.fingerprint_failed));
                }
            }, null);
        }
        catch(Exception ex){
            Global.addError("Error035", ex);
        }
    }

    /**
     * Null text from the system is dropped. Only non-null text is passed on, as a String.
     */
    private void setMes(CharSequence mes){
        try{
            if(onSetMes != null && mes != null){
                onSetMes.onSetMes(mes.toString());
            }
        }
        catch(Exception ex){
            Global.addError("Error048", ex);
        }
    }

    private void setFingerprint(boolean isFinish, String mes){
        try{
            if(onSetFingerprint != null){
                onSetFingerprint.onSetFingerprint(isFinish, mes);
            }
        }
        catch(Exception ex){
            Global.addError("Error082", ex);
        }
    }
}
