package com.ralbelio.gshare.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks on the other apps that sharing goes to.
 */
public class GShareUtils
{
    /**
     * True when the package of the component is installed on the device; the class name is not
     * looked at, so a component with an empty class name checks only its package.
     */
    public static boolean isInstalled(Context context, ComponentName componentName)
    {
        if (context == null || componentName == null)
        {
            return false;
        }

        try
        {
            context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
