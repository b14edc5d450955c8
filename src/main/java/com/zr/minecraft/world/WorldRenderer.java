package com.zr.minecraft.world;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The plain renderer that an engine holds before its own is set: it only clears the frame.
 */
public class WorldRenderer implements Renderer {
	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport covers the whole surface at each new size.
		gl.glViewport(0, 0, width, height);
	}

	@Override public void onDrawFrame(GL10 gl) {
		// Clears colour and depth each frame and draws nothing.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}
}
