/*
 * Builds a full-window dialog whose only content is a frame-by-frame animation, and ties the
 * animation to the dialog's visibility. The constructor resolves the theme and the animation by
 * resource name, sizes an ImageView from the screen width and attaches it. show() starts the
 * animation, dismiss() stops it, and the back key cannot close the dialog.
 */
package com.calvotor.dcs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * カスタムプログレスダイアログクラス
 */
public class CustomProgressDialog extends Dialog {

    private AnimationDrawable mAniDrawable = null;
    private Point mDisplaySize;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private FrameLayout mFrameLayout;

    /**
     * コンストラクタ
     * @param activity 呼び出し側のActivity
     */
    public CustomProgressDialog(Activity activity) {
		// Resources are looked up by name at run time; if the style is missing, getIdentifier
		// returns 0 and the dialog falls back to its default theme.
		super(activity, activity.getResources().getIdentifier("ThemeCustomProgressDialog", "style", activity.getPackageName()));

        int id = activity.getResources().getIdentifier("custom_progress_dialog_animation", "anim", activity.getPackageName());
        mFrameLayout = new FrameLayout(activity);

        WindowManager wm = activity.getWindowManager();
        Display disp = wm.getDefaultDisplay();
        int width = disp.getWidth();
        Log.d("MyApp", "width:" + width);
        mDisplaySize = new Point();

        // Scales a base of 128 px on a 1080 px wide screen and then doubles it: width 1080 gives
        // 256 px wide by 512 px high, and width 720 gives (int)85.33 = 85, so 170 by 340.
        int imageWidthSize = (int)(width/1080f*128)*2;
        mImageView = new ImageView(activity);
        mImageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidthSize, imageWidthSize*2));
        mImageView.setBackgroundResource(id);
        // Holds only if the named anim resource is an animation-list; any other drawable makes
        // this cast throw ClassCastException.
        mAniDrawable = (AnimationDrawable)mImageView.getBackground();
        
        mFrameLayout.addView(mImageView);    
        setContentView(mFrameLayout);
        setCanceledOnTouchOutside(false);

        // ダイアログを画面全体に広げる
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public void show() {
        super.show();
        mAniDrawable.start();
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public void dismiss() {
		Log.d("MyApp", "w=" + mImageView.getWidth());
        // Stops the animation before the window goes away; show() starts it again the next time
        // the dialog appears.
        mAniDrawable.stop();
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back-key down events are consumed here, so they never reach Dialog's own back
        // handling; every other key, and the back-key up, still goes to Dialog.
        switch(event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            }
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    public String hello() {
        return "HaiHo";
    }
}
