// Stand-in for the jPCT 3D engine's vector type (the engine is not served by any registry here).
package com.threed.jpct;

public class SimpleVector {
	public float x, y, z;

	public SimpleVector() { }

	public SimpleVector(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public float calcDot(SimpleVector v) {
		return x * v.x + y * v.y + z * v.z;
	}
}
