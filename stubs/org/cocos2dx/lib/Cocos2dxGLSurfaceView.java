/*
 * Stand-in for the Cocos2d-x engine's GL view (org.cocos2dx.lib), which no package serves: the view
 * that the game draws into, without a renderer. getInstance() gives the last one made.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		// The game view takes key input, so it can hold the focus.
		setFocusableInTouchMode(true);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance()
	{
		return sInstance;
	}
}
