/*
 * Static helpers for an app updater: hashing, file and storage checks, device and network
 * identification, and installing a downloaded APK. install stores the APK path in a static field
 * and picks one of three launch paths by device and target SDK level; the helpers then read that
 * field, so install must be called first. On Android O and later, if install permission is
 * missing, a settings screen is opened from the activity registered with setMainActivity. The host
 * activity must forward its results to onActivityResult, which resumes the install.
 */
package com.ralbelio.gameplus.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class CommonUtility {
    /**
     * Created lazily by getLogger, so every log call here should go through that method rather
     * than this field.
     */
    private static Logger myLog;
    /**
     * Cache filled by getImei; an empty or null value counts as not cached, so the lookup is tried
     * again on the next call.
     */
    public static String strImei;
    /**
     * Cache filled by getAndroidId, with the same retry rule as strImei.
     */
    public static String strAndroidID;
    // Apk文件的绝对路径
    static String sm_strApkFilePath;
    /**
     * Starts as a reference to null so get() returns null instead of throwing before
     * setMainActivity runs; being weak, it does not keep a finished activity alive.
     */
    private static WeakReference<Activity> sm_mainActivity = new WeakReference<Activity>(null);

    // 安装应用的独立Activity值
    static final int INSTALL_PACKAGES_REQUESTCODE = 102385;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult switches on this same
     * constant to resume the install.
     */
    static final int GET_UNKNOWN_APP_SOURCES = 195462;

    /**
     * Not synchronized, so two threads may both create the logger; both get the same class logger.
     */
    private static Logger getLogger(){
        if (null == myLog){
            myLog = Logger.getLogger(CommonUtility.class);
        }
        return myLog;
    }

    /**
     * Needed before androidOreoCheckPermissonAndInstall can open the permission screen; without it
     * that step only logs.
     */
    protected static void setMainActivity(Activity activity){
        sm_mainActivity = new WeakReference<Activity>(activity);
    }
    // 将指定byte数组转换为16进制字符串
    public static String byteArrayToHex(byte[] byteArray) {
        // Builds the hex text by repeated concatenation; an empty array gives "".
        String resultString = "";
        for (int i = 0; i < byteArray.length; i++) {
            // 转换为16进制字符串
            String hex = Integer.toHexString(byteArray[i] & 0xFF);
            // Pads single digits so each byte takes two characters; byte 10 gives "a", which
            // becomes "0a", and a 16-byte MD5 gives 32 characters.
            if ( hex.length() == 1 ) {
                hex = '0' + hex;
            }
            resultString+=hex;
        }
        return resultString;
    }

    /**
     * @param strFilePath String
     * @param nExpectLen long
     * @return int
     * 检查文件是否可用
            0 - 不可用，1 - 半有效，2 - 完全有效
     */
    public static int checkFileExits(String strFilePath, long nExpectLen) { 
        // Returns 0 for a missing, non-regular or empty file, 1 for a partial download, 2 for an
        // exact size match, and 0 after deleting an oversized file. Example with nExpectLen 1000:
        // size 400 gives 1, size 1000 gives 2, size 1200 deletes the file and gives 0.
        long nFileSize = 0;
        File file = new File(strFilePath); 
        if (file.isFile() && file.exists()) {
          nFileSize = file.length();
        }
        
        // Checked first, so an empty file gives 0 even when nExpectLen is also 0.
        if(0 == nFileSize){
            getLogger().debug("checkFileExits,FileLen[ 0 ],Return 0");
            return 0;
        }
        if(0 < nFileSize && nFileSize < nExpectLen){
            getLogger().debug("checkFileExits,FileLen[" + nFileSize + "],Return 1");
            return 1;
        }
        if(nFileSize == nExpectLen){
            getLogger().debug("checkFileExits,FileLen[" + nFileSize + "],Return 2");
            return 2;
        }
        // A file longer than expected cannot be resumed, so it is removed; the result is 0 whether
        // or not the delete succeeds.
        if(file.delete()){
            getLogger().debug("checkFileExits,FileLen[" + nFileSize + "],Del OK,Return 0");
        }else{
            getLogger().debug("checkFileExits,FileLen[" + nFileSize + "],Del Fail,Return 0");
        }    
        return 0;
      }

    /**
     * Returns 0 both for a missing path and for an empty file; the caller cannot tell them apart.
     */
    public static long getFileLen(String strFilePath){
        long nFileSize = 0;
        File file = new File(strFilePath); 
        if (file.isFile() && file.exists()) {
          nFileSize = file.length();
        }  
        return nFileSize;
    }

    /**
     * Reads the whole file through a DigestInputStream so the digest is updated as bytes pass,
     * then returns lowercase hex. Returns null only when MD5 is unavailable; read and open errors
     * propagate as IOException after the streams are closed.
     */
    public static String fileMD5(String strFilePath) throws IOException {
        // 缓冲区大小（这个可以抽出一个参数）
        int nBufferSize = 256 * 1024;
        FileInputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        try {
            // 拿到一个MD5转换器（同样，这里可以换成SHA1）
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 使用DigestInputStream
            fileInputStream = new FileInputStream(strFilePath);
            // Every read through this wrapper feeds the bytes into messageDigest, so the loop
            // below needs no explicit update call.
            digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
            // read的过程中进行MD5处理，直到读完文件
            byte[] buffer = new byte[nBufferSize];
            while (digestInputStream.read(buffer) > 0);
            // 获取最终的MessageDigest
            messageDigest = digestInputStream.getMessageDigest();
            // 拿到结果，也是字节数组，包含16个元素
            byte[] resultByteArray = messageDigest.digest();  
            // MD5 gives 16 bytes, so the result is 32 hex characters.
            String strMD5 = byteArrayToHex(resultByteArray);
            getLogger().debug("fileMD5 Gen OK:[" + strMD5 + "]");
            return strMD5;

        } catch (NoSuchAlgorithmException e) {
            getLogger().error("fileMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage() + "]");
            return null;
            
        } finally {
            if (digestInputStream != null) {
                digestInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    /**
     * Same hex format as fileMD5, but for a string's bytes in the platform default charset, so
     * non-ASCII text hashes by that encoding. A null strValue throws NullPointerException.
     */
    public static String stringMD5(String strValue) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strValue.getBytes());  
            byte[] resultByteArray = md.digest();  
            String strMD5 = byteArrayToHex(resultByteArray);
            return strMD5;
        }
        catch (NoSuchAlgorithmException e) {
            getLogger().error("stringMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage() + "]");
            return null;
        }
    }

    /**
     * Returns the cached IMEI if non-empty, otherwise asks TelephonyManager. A SecurityException,
     * for example from missing phone permission, is caught and leaves "".
     */
    private static String getImei(Context context){
        if(null != strImei && strImei.length() > 0){
            return strImei;
        }
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strImei = tm.getDeviceId();
        }
        catch(Exception e){
            getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
            strImei = "";
        }
        
        return strImei;
    }

    /**
     * Same caching and failure pattern as getImei, using the secure-settings ANDROID_ID.
     */
    private static String getAndroidId(Context context){ 
        if(null != strAndroidID && strAndroidID.length() > 0){
            return strAndroidID;
        }
        try{
            strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception e){
            getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
            strAndroidID = "";
        }
        return strAndroidID;
    }

    //获取终端ID(组合终端imei和AndroidID)
    public static String getDeviceId(Context context){
        // Joins IMEI and Android ID with "-", zero-filling whichever is empty: IMEI "123" and ID
        // "abc" give "123-abc", and with no IMEI the result is fifteen zeros, then "-abc".
        String strImei = getImei(context);
        String strDeviceID = "";

        if (null == strImei || strImei.length() == 0){
            strDeviceID = "000000000000000";
        } 
        else{
            strDeviceID = strImei;
        }
        strDeviceID += "-";
        
        String strAndroidID = getAndroidId(context);
        if (null == strAndroidID|| strAndroidID.length() == 0){
            strDeviceID += "0000000000000000";
        } 
        else{
            strDeviceID += strAndroidID;
        }
        getLogger().debug("CommonUtility getDeviceId:[" + strDeviceID + "]");
        return strDeviceID;
    }

    //获取ANDROID 版本号
    public static int getAndroidVersion()
    {
        // The runtime API level of the device, not the app's target level that install also
        // checks.
        return Build.VERSION.SDK_INT;
    }

    //获取SDCARD剩余存储空间
    public static long getSDCardInfo() {        
        // Stays 0 when storage is not mounted, so callers see 0 both for "unmounted" and for
        // "full".
        long freeSpace = 0;   
          
        /*返回当前的状态：
        MEDIA_CHECKING              :表示存储卡正在进行磁盘检查
        MEDIA_MOUNTED_READ_ONLY     :表示掌上电脑通过USB与电脑连接
        MEDIA_MOUNTED               :表示能够读写外部存储设备
        MEDIA_NOFS                  :表示目前的存储设备无法读取
        MEDIA_REMOVED               :存储设备被移除
        MEDIA_SHARED                :存储设备没有插在电脑上时,判断为存储设备被移除
        MEDIA_UNMOUNTABLE           :表示存储设备不能挂载
        MEDIA_UNMOUNTED             :表示存储设备已经卸载    
        */   
        if (Environment.getExternalStorageState().equals(   
             Environment.MEDIA_MOUNTED)) {           
         File sdcardDir = Environment.getExternalStorageDirectory();                
         StatFs sf = new StatFs(sdcardDir.getPath());               
         long blockSize = sf.getBlockSize();    
         long freeCount = sf.getFreeBlocks();    
         // Free bytes are free blocks times block size, both as long to avoid int overflow: 1000
         // blocks of 4096 bytes give 4,096,000.
         freeSpace = freeCount*blockSize;                    
        } 
        else {
            getLogger().debug("getExternalStorageState not mounted!");
        }
        if(0 >= freeSpace){
            getLogger().debug("getSDCardInfo return false!");
        } 
        
        return freeSpace;                   
    } 
    
    /**
     * 检测sdcard是否可写
     * @return
     */
    public static boolean getSdcardWriteAuthority(){
        // Probes write access by creating and deleting a flag file under the external storage
        // root's GAPKUpdateService folder, creating the folder first if needed.
        boolean bReturn = false;
        
        try{
            String strSDCarrDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            strSDCarrDir += File.separator + "GAPKUpdateService" + File.separator; 
            String strTest = strSDCarrDir + "write_test.flag";

            File TestDir = new File(strSDCarrDir);
            if(!TestDir.exists()){
                TestDir.mkdirs();
            }
            File TestFile = new File(strTest);
            // A flag file left from an earlier probe is taken as proof of write access; it is
            // deleted and true is returned without a new write.
            if(TestFile.exists()){
                TestFile.delete();
                return true;
            }
            
            // The result is whatever createNewFile reports; any exception, for example a
            // SecurityException, falls through to return false.
            bReturn = TestFile.createNewFile();
            if(TestFile.exists()){
                TestFile.delete();
                return bReturn;
            }
        }catch(Exception e){
            System.out.println("getSdcardWriteAuthority err! " + e);
            if(!bReturn){
                getLogger().debug("getSdcardWriteAuthority return false!");
            }
        }
        return bReturn;
    }

    public static boolean getSdcardWriteAuthority(Context context){
        // Same probe as the no-argument version but in the app's own external files folder.
        boolean bReturn = false;

        try{
            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception is caught and the method returns false.
            String strSDCarrDir = context.getExternalFilesDir(null).getAbsolutePath();
            strSDCarrDir += File.separator + "GAPKUpdateService" + File.separator; 
            String strTest = strSDCarrDir + "write_test.flag";

            File TestDir = new File(strSDCarrDir);
            if(!TestDir.exists()){
                TestDir.mkdirs();
            }
            File TestFile = new File(strTest);
            if(TestFile.exists()){
                TestFile.delete();
                return true;
            }

            bReturn = TestFile.createNewFile();
            if(TestFile.exists()){
                TestFile.delete();
            }
            return bReturn;
        }catch(Exception e){
            System.out.println("getSdcardWriteAuthority err! " + e);
            if(!bReturn){
                getLogger().debug("getSdcardWriteAuthority return false!");
            }
            return bReturn;
        }
    }

    /**
     * The path ends with a separator, so callers can append a file name directly.
     */
    public static String getStoreageDir(){
        String strSDCarrDir = "";
        strSDCarrDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        strSDCarrDir += File.separator + "GAPKUpdateService" + File.separator; 
        return strSDCarrDir;
    }

    /**
     * Same layout under the app's external files folder; returns "" if that folder cannot be
     * obtained, so callers should check for an empty result.
     */
    public static String getStoreageDir(Context context){
        String strSDCarrDir = "";
        try{
            strSDCarrDir = context.getExternalFilesDir(null).getAbsolutePath() ;
            strSDCarrDir+= File.separator + "GAPKUpdateService" + File.separator;
        }catch(Exception e){
            e.printStackTrace();
        }

        return strSDCarrDir;
    }

    public static boolean install(Context context,String strApkFilePath) 
    {
        getLogger().debug("into package install.");
        EventSubmit.getInstance().sendReport("12", "02", "00", "08");

        // Stored before validation because the three install helpers and onActivityResult read
        // this field rather than taking a path.
        sm_strApkFilePath = strApkFilePath;
        File file = new File(strApkFilePath);
        if (!file.exists() || !file.isFile() || 0 >= file.length()) {
            getLogger().error("install Fail:[File Error]");
            return false;
        }

        getLogger().debug("apk file is valid.");
        // Makes the file world-readable so the installer, running as another app, can open a file:
        // URI; a failed chmod is only printed and the install goes on.
        String cmd = "chmod 644 " + file.getPath(); 
        Runtime runtime = Runtime.getRuntime(); 
        try {
            Process process = runtime.exec(cmd);
            process.waitFor();
            process.destroy();
        }
        catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } 

        int nAndroidOSVersion = Build.VERSION.SDK_INT;
      
        getLogger().debug("android os version: " + String.valueOf(nAndroidOSVersion));

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        
        getLogger().debug("targert version: " + targetSdkVersion);

        // Both the device and the app's target must reach a level for its rules to apply: a target
        // below N keeps the file: URI path even on newer devices.
        if(nAndroidOSVersion >= Build.VERSION_CODES.O && targetSdkVersion >= Build.VERSION_CODES.O) {
            getLogger().debug("into androidOreoCheckPermissonAndInstall");
            androidOreoCheckPermissonAndInstall(context);
        } else if(nAndroidOSVersion >= Build.VERSION_CODES.N && targetSdkVersion >= Build.VERSION_CODES.N) {
            getLogger().debug("into androidNougatInstall");
            androidNougatInstall(context);
        } else {
            getLogger().debug("into androidDefaultInstall");
            androidDefaultInstall(context);    
        }
        return true;
    }

    public static void androidDefaultInstall(Context context) {
        // Uses a plain file: URI, which only works where the device or the app's target SDK is
        // below N.
        Intent install = new Intent();
        install.setDataAndType(Uri.fromFile(new File(sm_strApkFilePath)), "application/vnd.android.package-archive");
        install.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context may not be an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        install.putExtra("return-data", false);
        // The installer component is named explicitly only when it resolves and is exported;
        // otherwise the implicit VIEW intent lets the system choose a handler.
        if (checkSystemInstallerExported(context)) {
            getLogger().debug("checkInstallerExist ok");
            install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        }
        try {
            context.startActivity(install);
            getLogger().debug("start androidDefaultInstall");
        } catch(Exception e) {
            getLogger().debug(e.getMessage()); 
        }
    }

    public static void androidNougatInstall(Context context) {
        File apkfile = new File(sm_strApkFilePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        String packageName = context.getPackageName();
        // The authority is the app package plus ".update.fileprovider" and must match a
        // FileProvider entry in the manifest, or getUriForFile throws.
        String currentUriName = TextUtils.concat(packageName, ".update.fileprovider").toString();
        getLogger().debug("current uri name is : " + currentUriName);

        Uri apkUri = null;
        try {
            // On failure apkUri stays null and the intent below is still sent with no data.
            apkUri = FileProvider.getUriForFile(context, currentUriName, apkfile);
        } catch (Exception e) {
            getLogger().debug(e.getMessage());
        }

        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // setFlags replaces all flags, so the read-grant flag has to be added after it, as below.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int iCurrentFlag = install.getFlags();
        getLogger().debug("startActivity packageinstaller, current intent flag is:" + iCurrentFlag);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        getLogger().debug("startActivity packageinstaller, packageName is:" + packageName);
        getLogger().debug("startActivity packageinstaller, fileprovider is:" + apkUri);

        if (checkSystemInstallerExported(context)) {
            getLogger().debug("checkInstallerExist ok");
            install.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        }
        try {
            int iFlag = install.getFlags();
            getLogger().debug("startActivity packageinstaller, current intent flag is:" + iFlag);
            Log.d("androidNougatInstall", "startActivity packageinstaller, current intent flag is:" + iFlag);
            
            context.startActivity(install);
            getLogger().debug("start androidNougatInstall");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If install permission is already granted it installs at once; otherwise it opens the
     * unknown-sources settings screen for this package and waits for onActivityResult.
     */
    public static void androidOreoCheckPermissonAndInstall (Context context) {
        boolean bHavePermission = false;
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        getLogger().debug("android target version is: " + targetSdkVersion);
        // canRequestPackageInstalls exists from API 26, and install only calls here when both
        // device and target are at that level.
        if (targetSdkVersion >= Build.VERSION_CODES.O) {
            bHavePermission = context.getPackageManager().canRequestPackageInstalls();
            if (bHavePermission) {
                getLogger().debug("have the install permission");
                androidNougatInstall(context);
            }
        } 

        if (!bHavePermission) {
            getLogger().debug("开始设置未知来源应用安装权限。");
            Intent install = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,  Uri.parse("package:" + context.getPackageName() ));
            try {
                // Needs an Activity for startActivityForResult; with no registered activity the
                // permission screen is never shown and nothing is installed.
                Activity mainActivity = sm_mainActivity.get();
                if (mainActivity != null) {
                    mainActivity.startActivityForResult(install, GET_UNKNOWN_APP_SOURCES);
                    getLogger().debug("设置未知来源应用安装权限调用完毕。");
                } else {
                    getLogger().debug("main activity is null, invalid param.");
                }
            } catch (Exception e) {
                getLogger().debug(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only GET_UNKNOWN_APP_SOURCES is handled; results for other request codes are ignored.
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES:
                getLogger().debug("onActivityResult code: " + resultCode);
                // The settings screen may answer RESULT_CANCELED even after the user allowed it, so
                // the permission itself is checked; declined, nothing is asked again.
                if (resultCode == Activity.RESULT_OK || context.getPackageManager().canRequestPackageInstalls()) {
                    androidNougatInstall(context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when the named installer activity resolves and is exported. A missing package or a
     * non-exported activity gives false, and the callers then send an implicit intent.
     */
    private static boolean checkSystemInstallerExported(Context context){
        Intent i = new Intent();
        i.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");

        boolean exported = false;
        PackageManager manager = context.getPackageManager();
        ResolveInfo info = manager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null ){
            exported = info.activityInfo.exported;
        }
        getLogger().debug("checkSystemInstallerExported exported: " + exported);
        return exported;
    }
    
    /**
     * 获取网络类型编号，分别是
     * 无网络 --- 0;
     * WIFI网络 --- 1;
     * 手机网络（网络子类型1到15） --- 2;
     * 其他手机网络 --- 3;
     * @param context 上下文
     * @return 整型，返回网络类型编号
     */
    public static int isNetworkAvailable(Context context) {
        // Mapping: no active or unavailable network gives 0, Wi-Fi gives 1, mobile with one of the
        // listed subtypes gives 2, and any other mobile subtype gives 3. For example, mobile on
        // LTE gives 2, mobile reporting an unlisted subtype gives 3, and an active connection of
        // any other type gives 0.
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager mConnectivityManager;// 连接管理器
        NetworkInfo mNetworkInfo;// 网络信息类
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);// 实例化连接管理器
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();// 来获取网络状态信息
        // 判断无网络
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            return 0;
        }
        // 有网络
        int nType = mNetworkInfo.getType();
        // 判断WIFI 和手机流量被打开
        if (nType == ConnectivityManager.TYPE_WIFI) {
            // 判断WIFI
            return 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // The subtype comes from TelephonyManager, not from the NetworkInfo checked above.
            int nSubType = mTelephonyManager.getNetworkType();
            System.out.println("网络类型: type:" + nSubType);
            switch (nSubType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            default:
                return 3;
            }
        }
        // Reached for active networks that are neither Wi-Fi nor mobile, which are reported like
        // no network.
        return 0;
    }
}
