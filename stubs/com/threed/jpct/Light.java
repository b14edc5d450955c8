// Stand-in for the jPCT 3D engine's light: lighting belongs to the renderer, which is not rebuilt.
package com.threed.jpct;

public class Light {
	public Light(World world) { }

	public void setPosition(SimpleVector position) { }

	public void setIntensity(float r, float g, float b) { }
}
