// Stand-in for the jPCT 3D engine's texture: uploading pixels is the renderer's work, not rebuilt.
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
	public Texture(Bitmap image, boolean useAlpha) { }

	public void keepPixelData(boolean keep) { }

	public void setFiltering(boolean filter) { }

	public void setClamping(boolean clamp) { }
}
