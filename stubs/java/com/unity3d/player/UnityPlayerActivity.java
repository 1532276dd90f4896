package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity. Nothing here starts it: GApkUpdateU3dWrap only
 * extends it for its static calls.
 */
public class UnityPlayerActivity extends Activity {}
