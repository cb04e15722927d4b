/*
 * Stand-in for the cocos2d-x engine's activity: it loads the game's native library that the manifest's
 * meta-data android.app.lib_name names, and shows a GL view. The engine's renderer is not rebuilt: nothing is drawn.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private final Handler mGLHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			System.loadLibrary(info.metaData.getString("android.app.lib_name"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("activity not in the manifest", e);
		}
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	/** Runs the runnable after the current event, in order, as the engine's GL thread does. */
	public void runOnGLThread(Runnable runnable) {
		// This runs on the main thread, unlike cocos2d-x, which queues it on the GL view's render
		// thread.
		mGLHandler.post(runnable);
	}
}
