/*
 * Makes sure the push service is running. It first looks for a service with the fixed class name
 * among the running services. Only if none is found there does it search the services declared by
 * installed packages and start the first match, using the action name and that package. Both
 * class-name checks ignore case. The boolean results only decide whether the fallback runs, and
 * the public entry point discards them.
 */
package com.belvatro.sdgpushnotificationservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * GPush服务接口
 */
public class GPushInterfaceExtend {
    //GPush Service Action Name
    public static final String GPUSH_SERVICE_ACTION_NAME = "com.belvatro.sdgpushnotificationservice.ISDGPushService";
    /**
     * Compared case-insensitively with running services' component class names and with declared
     * ServiceInfo names.
     */
    public static final String GPUSH_SERVICE_CLASS_NAME = "com.belvatro.sdgpushnotificationservice.GPushService";
    public static void startGPushService(Context context){
        // A null context returns quietly, since every later step needs it to reach system
        // services.
        if(context == null)
            return;
        startService(context);
    }

    private static boolean startService(Context context){
        // When the service is already running nothing is started; the slower installed-package
        // scan runs only on a miss.
        if(startServiceWithRunningService(context)){
            return true;
        }
        return startServiceFromPackageManager(context);
    }

    //通过扫描正在运行的服务列表查找GPushService，已在运行时不再启动
    private static boolean startServiceWithRunningService(Context context){
        String packageName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            // Integer.MAX_VALUE asks for the whole list, so a match is not cut off by a limit.
            List<ActivityManager.RunningServiceInfo> servicesList = am.getRunningServices(Integer.MAX_VALUE);
            if(servicesList != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : servicesList) {
                    String clsName = serviceInfo.service.getClassName();
                    if (clsName.equalsIgnoreCase(GPUSH_SERVICE_CLASS_NAME)) {
                        packageName = serviceInfo.service.getPackageName();
                        break;
                    }
                }
            }
        }

        //找到服务名
        return packageName != null && !packageName.isEmpty();
    }

    //扫描所有安装的package
    private static  boolean startServiceFromPackageManager(Context context){
        PackageManager pm = context.getPackageManager();
        if(pm == null)
            return false;
        // GET_SERVICES is required, otherwise packageInfo.services stays null and every package is
        // skipped.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_SERVICES);
        if(installedPackages == null)
            return false;
        boolean bHasFound = false;
        Intent intentService = null;
        for(PackageInfo packageInfo : installedPackages){
            ServiceInfo [] serviceInfos = packageInfo.services;
            if(serviceInfos == null)
                continue;
            for(ServiceInfo serviceInfo : serviceInfos){
                if(serviceInfo.name.equalsIgnoreCase(GPUSH_SERVICE_CLASS_NAME)){
                    //找到了
                    bHasFound = true;
                    // Setting the package makes the action intent target the app that declared the
                    // service; the first matching package in list order wins.
                    intentService = new Intent(GPUSH_SERVICE_ACTION_NAME);
                    intentService.setPackage(serviceInfo.packageName);
                    break;
                }
            }
            if(bHasFound)
                break;
        }
        // intentService is only set together with bHasFound, so when no package declares the
        // service nothing is started and false is returned.
        if(intentService != null)
            context.startService(intentService);
        return bHasFound;
    }
}
