/*
 * Tests DepthConfigChooser against a fake EGL whose configs have known colour, alpha, depth and
 * stencil sizes. The chooser must return the config it prefers among those with a depth buffer,
 * and must throw IllegalArgumentException when there is none.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BaseConfigChooserTest {
	/**
	 * An EGL that offers configs of the given red, green, blue, alpha, depth and stencil sizes.
	 * (A class of its own: EGL10's constants load the device's EGL.)
	 */
	private static class FakeEgl implements EGL10 {
		/**
		 * The attribute order matches the columns of each sizes row, so an attribute's index here
		 * picks its size.
		 */
		private static final int[] ATTRIBUTES = {EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE,
				EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE};
		private final EGLConfig[] configs;
		private final int[][] sizes;

		/**
		 * Each sizes row gets its own config object, and eglGetConfigAttrib maps a config back to
		 * its row by its place in configs.
		 */
		FakeEgl(int[]... sizes) {
			this.sizes = sizes;
			configs = new EGLConfig[sizes.length];
			for (int i = 0; i < sizes.length; i++)
				configs[i] = new EGLConfig() { };
		}

		/**
		 * Ignores the requested spec and offers every config. With a null array it reports only
		 * the count, so a chooser can first ask how many configs there are and then fetch them.
		 */
		@Override public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] num) {
			if (out != null)
				System.arraycopy(configs, 0, out, 0, configs.length);
			num[0] = configs.length;
			return true;
		}

		/**
		 * Attributes outside the six leave value untouched, and the call reports success every
		 * time.
		 */
		@Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			for (int i = 0; i < ATTRIBUTES.length; i++)
				if (ATTRIBUTES[i] == attribute)
					value[0] = sizes[Arrays.asList(configs).indexOf(config)][i];
			return true;
		}

		/**
		 * The remaining calls only satisfy the interface, returning null, false or 0.
		 */
		@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		@Override public EGLContext eglGetCurrentContext() { return null; }
		@Override public EGLDisplay eglGetCurrentDisplay() { return null; }
		@Override public EGLSurface eglGetCurrentSurface(int readDraw) { return null; }
		@Override public EGLDisplay eglGetDisplay(Object display) { return null; }
		@Override public int eglGetError() { return 0; }
		@Override public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
		@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		@Override public String eglQueryString(EGLDisplay d, int name) { return null; }
		@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		@Override public boolean eglReleaseThread() { return false; }
		@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		@Override public boolean eglTerminate(EGLDisplay d) { return false; }
		@Override public boolean eglWaitGL() { return false; }
		@Override public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
	}

	@Test public void picksTheClosestColourAmongConfigsWithTheDepthNeeded() {
		// Rows are red, green, blue, alpha, depth, stencil. The second config has no depth. Of the
		// other three, the chooser must pick the last, 5-6-5 with 24-bit depth and 8-bit stencil,
		// over 8-8-8-8 and 4-4-4-4 with 16-bit depth.
		FakeEgl egl = new FakeEgl(new int[] {8, 8, 8, 8, 16, 0}, new int[] {5, 6, 5, 0, 0, 0},
				new int[] {4, 4, 4, 4, 16, 0}, new int[] {5, 6, 5, 0, 24, 8});
		// configs is private to FakeEgl but readable from the enclosing test class. The display is
		// null because the fake ignores it.
		assertSame(egl.configs[3], new BaseConfigChooser.DepthConfigChooser(true).chooseConfig(egl, null));
	}

	@Test public void throwsWhenEglOffersNoConfigOrNoneHasTheDepth() {
		// An EGL with no configs at all, and one whose only config lacks depth, must both throw.
		EGL10[] egls = {new FakeEgl(), new FakeEgl(new int[] {5, 6, 5, 0, 0, 0})};
		for (EGL10 egl : egls) {
			try {
				new BaseConfigChooser.DepthConfigChooser(true).chooseConfig(egl, null);
				fail();
			}
			catch (IllegalArgumentException expected) { }
		}
	}
}
