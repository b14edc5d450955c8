// Stand-in for the jPCT 3D engine's settings.
package com.threed.jpct;

public class Config {
	public static boolean useVBO = true;
}
