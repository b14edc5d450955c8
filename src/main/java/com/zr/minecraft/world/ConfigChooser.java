package com.zr.minecraft.world;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config that the GL thread creates its context and surface with.
 */
public interface ConfigChooser {
	/**
	 * May throw when no config fits, as DepthConfigChooser does with IllegalArgumentException.
	 */
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
