/*
 * Wraps runtime-permission checks for calls, storage, phone state and camera. On Android 6.0 and
 * later CheckPermission checks only the first name; if it is not granted, it requests the whole
 * list with request code 1 and returns false at once, and the answer arrives later through the
 * activity's permission-result callback. Below 6.0 it returns true.
 */
package com.tencent.tmgp.qqx5.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    // 检查打电话权限
    public static boolean CheckCallPhonePermission(Activity activity)
    {
       return CheckPermission(activity,"android.permission.CALL_PHONE");
    }

    // 检查SD卡读写权限
    public static boolean CheckSDCardPermission(Activity activity)
    {

        // Only WRITE_EXTERNAL_STORAGE is checked; READ is requested together with it.
        return CheckPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE");
    }

    // 检查电话权限
    public static boolean CheckPhonePermission(Activity activity)
    {
        return CheckPermission(activity,"android.permission.READ_PHONE_STATE");
    }

    // 检查相机权限
    public static boolean CheckCameraPermission(Activity activity)
    {
        return CheckPermission(activity,"android.permission.CAMERA");
    }

    private static boolean CheckPermission(Activity activity,String... permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //  6.0以上
            if(ContextCompat.checkSelfPermission(activity,permissions[0])!= PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity,permissions,1);
                // false means the request was just made, not that it was denied.
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            // 6.0以下
            return true;
        }
    }





}
