/*
 * Reacts to recording events with feedback on the given activity. A successful start and either
 * failure show a short toast, while a successful end opens a dialog offering WeChat or QQ.
 * Confirming the dialog wraps the recorded file in a GShareSystemPrimalVideoMedia and passes it to
 * GShareInterface.doShareWithSystemPrimal, together with the listener given to the constructor.
 * MyShareListener toasts each share outcome along with the platform name.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;

public class GShareRecordCallback implements GShareRecordListener{
	
	private Activity myActivity = null;
	private GShareListener myShareListener = null;
	
	public GShareRecordCallback(Activity activity, GShareListener shareListener){
		myShareListener = shareListener;
		myActivity = activity;
	}
	
	@Override
	public void onEndRecordFailed(String strErrorMsg) {
		Toast.makeText(myActivity, strErrorMsg,Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void onEndRecordSuccess(final String strVideoFullPath) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setTitle("请选择分享平台");
        
        // A one-element array lets the anonymous click listeners update the choice, since they can
        // only capture final locals. It starts as QQ to match the item preselected at index 1,
        // because the choice listener runs only when the user taps an item.
        final GSharePlatformType[] platformType = new GSharePlatformType[1];
        platformType[0] = GSharePlatformType.QQ_PLATFORM;
        
        DialogInterface.OnClickListener choiceListener =  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "微信" in items, and any other index maps to QQ.
                if(which == 0){
                	platformType[0] = GSharePlatformType.WEIXIN_PLATFORM;
                }else{
                	platformType[0] = GSharePlatformType.QQ_PLATFORM;	
                }
            }
        };
        
        final String[] items = new String[]{"微信", "QQ"};
        builder.setSingleChoiceItems(items, 1, choiceListener);//默认选中QQ
        
        builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
				GShareSystemPrimalVideoMedia videoMedia = new GShareSystemPrimalVideoMedia();
				videoMedia.setDescription("视频分享.");
				videoMedia.addMediaPath(strVideoFullPath);
				// platformType[0] is read when the share button is pressed, so the last item
				// tapped wins.
				GShareInterface.doShareWithSystemPrimal(myActivity, platformType[0], videoMedia, myShareListener);
					   
            }
        });
        
        // The handler is empty; pressing the button simply closes the dialog without sharing.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        
        // Because the dialog is not cancelable, back or an outside touch does not close it, and
        // only the two buttons do.
        builder.setCancelable(false).show();
	}

	@Override
	public void onStartRecordFailed(String strErrorMsg) {
		Toast.makeText(myActivity, strErrorMsg,Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void onStartRecordSuccess() {
		Toast.makeText(myActivity, "开始录制",Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * As a non-static inner class, it needs an outer GShareRecordCallback instance and uses that
	 * instance's myActivity for its toasts.
	 */
	public class MyShareListener implements GShareListener{
		@Override
		public void onCancel(GSharePlatformType platformType) {
			Toast.makeText(myActivity, platformType+" share onCancel", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(GSharePlatformType platformType) {
			Toast.makeText(myActivity, platformType+" share onComplete", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(GSharePlatformType platformType, String errorMsg) {
			Toast.makeText(myActivity, platformType+" share onError:"+errorMsg, Toast.LENGTH_SHORT).show();
		}		
	}
}
