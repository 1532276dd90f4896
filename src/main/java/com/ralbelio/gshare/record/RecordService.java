package com.ralbelio.gshare.record;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * Records the screen shared by a MediaProjection into an MP4 file: a virtual display mirrors the
 * screen onto the input surface of a MediaRecorder, which also records the microphone. GRecordEngine
 * binds it, hands it the projection and starts and stops each recording.
 */
public class RecordService extends Service {
    private final static String TAG = "RecordService";
    private final static String RECORD_DIR_NAME = "GShareRecord";

    private final RecordBinder binder = new RecordBinder();

    private Context context;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running = false;

    private int width = 720;
    private int height = 1280;
    private int dpi = 320;

    private int videoSource = MediaRecorder.VideoSource.SURFACE;
    private int videoEncoder = MediaRecorder.VideoEncoder.H264;
    // file name (or full path) of the next recording, and the folder it is saved in; null picks a default.
    private String filePath = null;
    private String savePath = null;
    private String recordFilePath = null;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // the user or the system ended the capture: close the file that is being written.
            if (running) {
                Log.i(TAG, "media projection stopped, stopping the recording.");
                stopRecord();
            }
        }
    };

    /**
     * Binder that gives the bound client this service.
     */
    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running) {
            stopRecord();
        }
        super.onDestroy();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void setMediaProject(MediaProjection projection) {
        mediaProjection = projection;
    }

    /**
     * @param videoSource  MediaRecorder.VideoSource value
     * @param videoEncoder MediaRecorder.VideoEncoder value
     * @param filePath     file name of the recording (an absolute path is used as it is)
     * @param savePath     folder the recording is saved in
     */
    public void setRecorderConfig(int videoSource, int videoEncoder, String filePath, String savePath) {
        this.videoSource = videoSource;
        this.videoEncoder = videoEncoder;
        this.filePath = filePath;
        this.savePath = savePath;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return the file of the recording running now or of the last one; null before any recording.
     */
    public String getRecordFilePath() {
        return recordFilePath;
    }

    public boolean startRecord() {
        if (mediaProjection == null || running) {
            Log.e(TAG, "startRecord failed, projection: " + mediaProjection + ", running: " + running);
            return false;
        }

        File file = buildRecordFile();
        if (file == null) {
            return false;
        }

        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(videoSource);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(videoEncoder);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();

            mediaProjection.registerCallback(projectionCallback, null);
            virtualDisplay = mediaProjection.createVirtualDisplay("GShareRecord", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "startRecord failed: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        recordFilePath = file.getAbsolutePath();
        running = true;
        Log.i(TAG, "recording to " + recordFilePath);
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        running = false;

        boolean ret = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when no frame was written; the file is then unusable.
            Log.e(TAG, "stopRecord failed: " + e.getMessage());
            ret = false;
        }
        releaseRecorder();
        return ret;
    }

    private void releaseRecorder() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // each recording asks for consent again, so the projection is used only once.
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    private File buildRecordFile() {
        Context ctx = (context != null) ? context : this;
        File dir;
        if (savePath != null && !savePath.isEmpty()) {
            dir = new File(savePath);
        } else {
            File base = ctx.getExternalFilesDir(null);
            dir = new File(base != null ? base : ctx.getFilesDir(), RECORD_DIR_NAME);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not create the record folder " + dir);
            return null;
        }

        String name = filePath;
        if (name == null || name.isEmpty()) {
            name = "record_" + System.currentTimeMillis() + ".mp4";
        } else if (new File(name).isAbsolute()) {
            return new File(name);
        }
        return new File(dir, name);
    }
}
