// Stand-in for the jPCT 3D engine's rotation matrix: a 3x3 rotation, no rendering behind it.
package com.threed.jpct;

public class Matrix {
	private float[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

	/**
	 * 3x3 only: index 3 throws, unlike jPCT's 4x4 matrix.
	 */
	public float get(int row, int column) {
		return m[row][column];
	}

	public void setTo(Matrix source) {
		for (int i = 0; i < 3; i++)
			m[i] = source.m[i].clone();
	}

	void setIdentity() {
		setTo(new Matrix());
	}

	/**
	 * Appends a turn by angle (radians) about the given axis, so later turns apply after earlier
	 * ones (row vectors times the matrix).
	 */
	void rotateAxis(SimpleVector axis, float angle) {
		float len = axis.length();
		float x = axis.x / len, y = axis.y / len, z = axis.z / len;
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle), t = 1 - c;
		float[][] r = {
			{t * x * x + c, t * x * y + s * z, t * x * z - s * y},
			{t * x * y - s * z, t * y * y + c, t * y * z + s * x},
			{t * x * z + s * y, t * y * z - s * x, t * z * z + c}};
		float[][] p = new float[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				p[i][j] = m[i][0] * r[0][j] + m[i][1] * r[1][j] + m[i][2] * r[2][j];
		m = p;
	}
}
