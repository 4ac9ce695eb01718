/*
 * Verifies that the app holds READ_PHONE_STATE and CALL_PHONE, throwing a SecurityException whose
 * message names the first missing one.
 */
package com.eltavia.ringcaptcha.ringflashsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Permission checker
 */
public class RingFlashPermissionChecker {

    private Context context;

    /**
     * Stores the context first because the private checks read it from the field; both permissions
     * are checked before throwing, and READ_PHONE_STATE is reported when both are missing.
     */
    public void performSecurityCheck(Context context) throws SecurityException{

        this.context = context;
        boolean hasPermissionForReadPhoneState = checkPermissionForReadPhoneState();
        boolean hasPermissionForCallPhone = checkPermissionForCallPhone();

        if (!hasPermissionForReadPhoneState) {
            throw new SecurityException("Application has no READ_PHONE_STATE permission! Please, ask user to provide it.");
        }
        if (!hasPermissionForCallPhone) {
            throw new SecurityException("Application has no CALL_PHONE permission! Please, ask user to provide it.");
        }

    }


    private boolean checkPermissionForReadPhoneState(){
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }
    private boolean checkPermissionForCallPhone(){
        return checkPermission(Manifest.permission.CALL_PHONE);
    }

    /**
     * Checks this process, as Context.checkSelfPermission does from API 23 on, on every API level.
     */
    private boolean checkPermission(String requestedPermission){
        // Any result other than PERMISSION_GRANTED counts as missing.
        return context.checkPermission(requestedPermission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }



}
