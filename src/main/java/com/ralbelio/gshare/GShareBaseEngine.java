/*
 * Defines a share engine whose default steps do nothing. onCreate, share and onActivityResult are
 * empty and isInstall always reports true, so a subclass overrides only the steps its platform
 * needs.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;

public abstract class GShareBaseEngine {
	
	public void onCreate(Context ctx, GSharePlatformConfig.GSharePlatform platform){
	};
	
    public boolean isInstall() {
        return true;
    }
    
    public void share(Activity activity, GShareBaseMedia arg, GShareListener listener) {
    }
      
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
