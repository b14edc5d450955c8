// Stand-in for the jPCT 3D engine's ready-made shapes: a plane of quads x quads squares.
package com.threed.jpct;

public class Primitives {
	public static Object3D getPlane(int quads, float scale) {
		return new Object3D(quads * quads * 2);
	}
}
