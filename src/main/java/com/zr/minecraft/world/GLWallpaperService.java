/*
 * Runs each wallpaper engine's drawing on a GL thread of its own. The engine starts the thread
 * when its surface is created, passes new sizes and render-mode changes to it, and stops and joins
 * it when the surface or the engine is destroyed. The thread sets up EGL and calls the Renderer's
 * onSurfaceCreated once. It then loops, calling onSurfaceChanged after each new size and
 * onDrawFrame followed by a buffer swap. The size and the done and sizeChanged flags are shared
 * under the thread's lock, while the renderer and the render mode are volatile engine fields that
 * the thread reads.
 */
package com.zr.minecraft.world;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private volatile Renderer	renderer;
		/** 1 draws continuously, 0 draws only when a new size asks for a frame. */
		private volatile int		renderMode = 1;
		private GLThread			glThread;

		/**
		 * The renderer set last is the one that the GL thread calls.
		 */
		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		/**
		 * Waking the thread makes it check the mode again: a switch to 1 ends its wait at once.
		 * Before the surface exists, the mode is only stored.
		 */
		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
			if (glThread != null)
				glThread.wake();
		}

		@Override public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// Each new surface gets a fresh thread. A size reported before this point is not
			// passed on, because glThread is still null.
			glThread = new GLThread(holder);
			glThread.start();
		}

		@Override public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (glThread != null)
				glThread.resize(width, height);
		}

		@Override public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The thread is stopped and joined before the superclass handles the destruction, so
			// the EGL teardown in run's finally block has finished first.
			stopGLThread();
			super.onSurfaceDestroyed(holder);
		}

		@Override public void onDestroy() {
			stopGLThread();
			super.onDestroy();
		}

		private void stopGLThread() {
			if (glThread == null)
				return;
			glThread.finish();
			try { glThread.join(); }
			catch (InterruptedException e) { }
			glThread = null;
		}

		/**
		 * Sets up EGL on the engine's surface and calls the renderer until the surface goes.
		 */
		private class GLThread extends Thread {
			private final SurfaceHolder holder;
			private boolean	done, sizeChanged;
			private int		width, height;

			GLThread(SurfaceHolder holder) {
				this.holder = holder;
			}

			synchronized void resize(int width, int height) {
				this.width = width;
				this.height = height;
				sizeChanged = true;
				notifyAll();
			}

			synchronized void wake() {
				notifyAll();
			}

			synchronized void finish() {
				done = true;
				notifyAll();
			}

			@Override public void run() {
				EGL10 egl = (EGL10) EGLContext.getEGL();
				EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
				egl.eglInitialize(display, new int[2]);
				EGLConfig config = new BaseConfigChooser.DepthConfigChooser(true).chooseConfig(egl, display);
				EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
				EGLSurface surface = egl.eglCreateWindowSurface(display, config, holder, null);
				egl.eglMakeCurrent(display, surface, surface, context);
				GL10 gl = (GL10) context.getGL();
				try {
					renderer.onSurfaceCreated(gl, config);
					while (true) {
						boolean resized;
						int w, h;
						synchronized (this) {
							// Mode 1 never waits, so frames run back to back. In mode 0 only a
							// resize or finish ends the wait; a wake alone just checks the
							// condition again.
							while (!done && !sizeChanged && renderMode != 1)
								wait();
							if (done)
								break;
							// The size is copied under the lock so that the renderer is called
							// outside it, and resize can keep writing while a frame draws.
							resized = sizeChanged;
							sizeChanged = false;
							w = width;
							h = height;
						}
						if (resized)
							renderer.onSurfaceChanged(gl, w, h);
						renderer.onDrawFrame(gl);
						egl.eglSwapBuffers(display, surface);
					}
				}
				catch (InterruptedException e) { }
				finally {
					egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					egl.eglDestroySurface(display, surface);
					egl.eglDestroyContext(display, context);
					egl.eglTerminate(display);
				}
			}
		}
	}
}
