package com.zr.minecraft.world;

/**
 * Writes boxes into the caller's vertex, index and uv arrays, each box after the ones already
 * written, until reset() starts again from the beginning of the arrays.
 */
public class BoxMeshBuilder {
	/**
	 * Counts whole vertices, four per face; the vertex array offset is three times this.
	 */
	private int vertexCount;
	private int indexPos;
	private int uvPos;

	/**
	 * The arrays are not cleared; later boxes overwrite from the start, and older data past them
	 * stays.
	 */
	public void reset() {
		vertexCount = 0;
		indexPos = 0;
		uvPos = 0;
	}

	/**
	 * One box of 24 vertices and 36 indices. On each axis it spans offset * size to
	 * (offset + 1) * size; y grows downward, so a negative offset is up. The faces come in the
	 * order front, side, back, side, top, bottom, each face's uvs covering the whole texture.
	 */
	public void addBox(float width, float height, float depth, float offsetX, float offsetY, float offsetZ,
					   float[] vertices, int[] indices, float[] texCoords) {
		// Width 2 with offset -1 spans -2 to 0.
		float x0 = offsetX * width, x1 = x0 + width;
		// yLow is the larger y, the lower edge since y grows downward. Height 3 with offset -2
		// gives yLow -3 and yHigh -6.
		float yLow = (offsetY + 1) * height, yHigh = offsetY * height;
		// Depth 4 with offset 0.5 spans 2 to 6.
		float z0 = offsetZ * depth, z1 = z0 + depth;

		// Each face lists its corners top-left, top-right, bottom-left, bottom-right, as the trunk
		// in WorldModels.buildTreeParts does.
		addFace(x0, yLow, z0, x1, yLow, z0, x0, yHigh, z0, x1, yHigh, z0, vertices, indices, texCoords);
		addFace(x1, yLow, z0, x1, yLow, z1, x1, yHigh, z0, x1, yHigh, z1, vertices, indices, texCoords);
		addFace(x1, yLow, z1, x0, yLow, z1, x1, yHigh, z1, x0, yHigh, z1, vertices, indices, texCoords);
		addFace(x0, yLow, z1, x0, yLow, z0, x0, yHigh, z1, x0, yHigh, z0, vertices, indices, texCoords);
		addFace(x0, yHigh, z0, x1, yHigh, z0, x0, yHigh, z1, x1, yHigh, z1, vertices, indices, texCoords);
		addFace(x0, yLow, z1, x1, yLow, z1, x0, yLow, z0, x1, yLow, z0, vertices, indices, texCoords);
	}

	/**
	 * One whole block, WorldTables.scale on each side, at block position (x, y, z).
	 */
	public void addBlock(int x, int y, int z, float[] vertices, int[] indices, float[] uvs) {
		// A block at position (x, y, z) covers [x, x+1] times scale on each axis.
		float size = WorldTables.scale;
		addBox(size, size, size, x, y, z, vertices, indices, uvs);
	}

	private void addFace(float ax, float ay, float az, float bx, float by, float bz,
						 float cx, float cy, float cz, float dx, float dy, float dz,
						 float[] vertices, int[] indices, float[] uvs) {
		float[] corners = {ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz};
		// Each box needs 72 vertex floats, 36 indices and 48 uv floats past what is already
		// written. Shorter arrays throw ArrayIndexOutOfBoundsException.
		System.arraycopy(corners, 0, vertices, vertexCount * 3, 12);
		// Corners a, b, c, d get uvs (0,1), (1,1), (0,0), (1,0).
		System.arraycopy(new float[] {0, 1, 1, 1, 0, 0, 1, 0}, 0, uvs, uvPos, 8);
		uvPos += 8;
		// triangles (0,3,2) and (0,1,3)
		int[] triangles = {0, 3, 2, 0, 1, 3};
		for (int corner : triangles)
			indices[indexPos++] = vertexCount + corner;
		vertexCount += 4;
	}
}
