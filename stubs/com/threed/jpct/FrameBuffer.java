// Stand-in for the jPCT 3D engine's frame buffer: drawing is the device's GL, not rebuilt here.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {
	public FrameBuffer(GL10 gl, int width, int height) { }

	public void clear() { }

	public void display() { }

	public void freeMemory() { }

	public void dispose() { }
}
