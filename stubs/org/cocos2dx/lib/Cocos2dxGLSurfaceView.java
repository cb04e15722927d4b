/* Stand-in for the cocos2d-x engine's GL view: no renderer, and no touch reaches the game here. */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/** No touch reaches the game here, so there is nothing for this setting to change. */
	public void setMultipleTouchEnabled(boolean enabled) {
	}
}
