/*
 * Drives screen recording through static state that every call shares. initRecordService starts
 * and binds RecordService and fetches the MediaProjectionManager. startRecord checks the storage
 * and audio permissions, and the host activity must forward onRequestPermissionsResult and
 * onActivityResult here so the flow can go on to the screen-capture prompt and then to
 * recordService.startRecord. Results reach the GShareRecordListener saved by startRecord, while
 * mStatus follows the recording state. The recording calls dereference recordService, so the
 * asynchronous bind started by initRecordService must have connected first.
 */
package com.ralbelio.gshare.record;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.CamcorderProfile;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralbelio.gshare.GShareInterface;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;

public class GRecordEngine {
    private final static String TAG = "GRecordEngine";
    /**
     * RECORD_REQUEST_CODE tags the capture-consent activity result. The storage and audio codes
     * tag permission requests; when both are asked at once their sum, 0x1c22 + 0x1c23 = 0x3845, is
     * used, which differs from all three single codes.
     */
    private final static int RECORD_REQUEST_CODE  = 0x1c21;
    private final static int STORAGE_REQUEST_CODE = 0x1c22;
    private final static int AUDIO_REQUEST_CODE   = 0x1c23;

    /**
     * Set by initRecordService and replaced on every init; all static methods read them, so only
     * one activity and service are driven at a time.
     */
    static Context           mcontext;
    static Activity          mActivity;
    static MediaProjection   mediaProjection;
    static MediaProjectionManager mediaManager;
    static GShareRecordListener   mListener;
    static RecordService          recordService;
    static RecordStatus            mStatus;
    static ServiceConnection      mConnection;

    /**
     * Returns the enum ordinal: 0 idle, 1 recording, 2 stopping. mStatus is first assigned in
     * initRecordService, so that call must come first.
     */
    public static int getRecordStatus(){
        return mStatus.ordinal();
    }

    public static void doRecordShare(Activity activity, GShareListener shareListener){
        // The path is read once, when the dialog is built, and the share button later uses that
        // captured value.
        final String videoPath = getRecordFilePath();
        // A one-element array lets the anonymous click listener change the choice. It starts at QQ
        // to match the preselected item.
        final GSharePlatformType[] platformType = {GSharePlatformType.QQ_PLATFORM};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择分享平台");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Index 0 is the first list entry; every other index maps to QQ.
                if(which == 0)platformType[0] = GSharePlatformType.WEIXIN_PLATFORM;
                else          platformType[0] = GSharePlatformType.QQ_PLATFORM;
            }
        };

        // Checked index 1 preselects the second entry, so the default shown matches platformType's
        // initial value.
        builder.setSingleChoiceItems(new String[]{"微信", "QQ"}, 1, listener);

        builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                GShareSystemPrimalVideoMedia media = new GShareSystemPrimalVideoMedia();
                media.setDescription("视频分享.");
                media.addMediaPath(videoPath);
                GShareInterface.doShareWithSystemPrimal(activity, platformType[0], media, shareListener);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){}
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false).show();
    }

    public static int initRecordService(Activity activity){
        // Return codes: 0 bound, -1 SDK below Lollipop (MediaProjection needs API 21), -2
        // exception during setup, -3 no application context, -4 bindService returned false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Log.w(TAG, "initRecordService failed! current SDK version :  " + Build.VERSION.SDK_INT);
            return -1;
        }

        try {
            mActivity = activity;
            mcontext = mActivity.getApplicationContext();
            Intent service = new Intent(mcontext, RecordService.class);
            // Started as well as bound, so the service is not tied to the lifetime of the binding
            // alone.
            mcontext.startService(service);

            mediaManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mStatus = RecordStatus.IDLE;
        }catch (Exception e){
            Log.e(TAG, "initRecordService failed: " + e.getMessage());
            return -2;
        }

        if(mcontext == null){
            Log.e(TAG, "initRecordService param null!");
            return -3;
        }

        // recordService is assigned only in this callback, which arrives asynchronously after
        // bindService returns.
        // A connection made by an earlier init is let go, so each init holds one binding.
        if(mConnection != null) mcontext.unbindService(mConnection);
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                DisplayMetrics metrics = new DisplayMetrics();
                // Only densityDpi is taken from the screen. The frame width and height passed to
                // setConfig come from the high-quality camcorder profile, not from the display
                // size.
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
                recordService = binder.getRecordService();
                recordService.setContext(mcontext);
                CamcorderProfile cmProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                recordService.setConfig(cmProfile.videoFrameWidth, cmProfile.videoFrameHeight, metrics.densityDpi);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {}
        };
        Intent intent = new Intent(mActivity, RecordService.class);
        // Bound through the application context, so the binding does not hold the activity.
        boolean ret = mcontext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "initRecordService bind ret: " + ret);

        if(ret)return 0;
        else   return -4;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only RECORD_REQUEST_CODE is handled and other codes fall through, so the host can
        // forward every activity result here.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mediaProjection = mediaManager.getMediaProjection(resultCode, intent);
            recordService.setMediaProject(mediaProjection);
            if(!recordService.startRecord()){
                if(mListener!=null)
                    mListener.onStartRecordFailed("启动录屏服务失败");
                // A failed start puts the status back to IDLE. A denied consent in the branch
                // below leaves mStatus unchanged.
                mStatus = RecordStatus.IDLE;
                return;
            }

            if(mListener!=null)
                mListener.onStartRecordSuccess();
            mStatus = RecordStatus.RECORDING;
        }else if (requestCode == RECORD_REQUEST_CODE) {
            if(mListener!=null)
                mListener.onStartRecordFailed("录屏权限请求失败，录屏结束");
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Any other request code is ignored, so the host may forward all permission results.
        if (requestCode != STORAGE_REQUEST_CODE && requestCode != AUDIO_REQUEST_CODE
                && requestCode != STORAGE_REQUEST_CODE + AUDIO_REQUEST_CODE) {
            return;
        }
        boolean allGranted  = true;
        // Collects the labels of the denied permissions. With both denied it becomes the storage
        // label, the enumeration comma, then the audio label, before the suffix added in the
        // failure message.
        String failedReasons = "";
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }

            if(TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    failedReasons += "存储权限";
            }else if(TextUtils.equals(permissions[i], Manifest.permission.RECORD_AUDIO)){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // The separator is added only if storage was already listed, so an audio-only
                    // denial has no leading comma.
                    if(failedReasons.length()>0) failedReasons += "、";
                    failedReasons += "录音权限";
                }
            }
        }

        // An empty grantResults array leaves allGranted true and goes on to doStartRecord.
        if (allGranted)
            doStartRecord();
        else{
            if(mListener!=null)
                mListener.onStartRecordFailed(failedReasons + "请求失败，录屏结束");
        }
    }

    /**
     * Replaces any earlier listener and uses the activity saved by initRecordService. Four cases:
     * both granted starts at once, otherwise only the missing permissions are requested, each with
     * its own code.
     */
    public static void startRecord(GShareRecordListener listener){
        mListener = listener;
        boolean storage = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean audio   = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if(storage && audio){
            doStartRecord();
        }else if(!storage && !audio){
            // both permissions missing: combined request code
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO },
                    STORAGE_REQUEST_CODE+AUDIO_REQUEST_CODE);
        }else if(!storage){
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    STORAGE_REQUEST_CODE);
        }else if(!audio){
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{ Manifest.permission.RECORD_AUDIO },
                    AUDIO_REQUEST_CODE);
        }
    }

    /**
     * Acts as a toggle: if the service is already running it stops instead. Otherwise it shows the
     * system capture consent, whose result comes back through onActivityResult.
     */
    private static void doStartRecord(){
        if(recordService.isRunning()){
            stopRecord();
        }else{
            Intent captureIntent = mediaManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
        }
    }

    public static boolean stopRecord(){
        // STOPRECORDING holds only for the length of this call; the status returns to IDLE whether
        // or not stopping succeeded.
        mStatus = RecordStatus.STOPRECORDING;
        boolean ret = recordService.stopRecord();
        if(ret){
            // Read after stopping, so the listener gets the path of the finished file.
            String filepath = getRecordFilePath();
            if(mListener!=null)
                mListener.onEndRecordSuccess(filepath);
        }else{
            if(mListener!=null)
                mListener.onEndRecordFailed("录屏结束失败");
        }
        mStatus = RecordStatus.IDLE;
        return ret;
    }

    /**
     * Applies the recorder settings to the service first, so the permission and consent flow that
     * follows starts recording with them.
     */
    private static void startCustomRecord(int videoSource, int videoEncoder, String filePath, String savePath, GShareRecordListener listener){
        recordService.setRecorderConfig(videoSource, videoEncoder, filePath, savePath);
        startRecord(listener);
    }

    /**
     * Delegates to the bound service, so recordService must already be connected.
     */
    public static String getRecordFilePath(){
        return recordService.getRecordFilePath();
    }
}
