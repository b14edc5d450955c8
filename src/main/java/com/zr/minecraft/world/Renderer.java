package com.zr.minecraft.world;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Called on the GL thread of GLWallpaperService: onSurfaceCreated once, onSurfaceChanged at each
 * new size, onDrawFrame for each frame.
 */
public interface Renderer {
	void onSurfaceCreated(GL10 gl, EGLConfig config);
	void onSurfaceChanged(GL10 gl, int width, int height);
	/**
	 * All three run on the GL thread while its EGL context is current.
	 */
	void onDrawFrame(GL10 gl);
}
