/*
 * Checks a box's extents, the index offset of a second box and the restart after reset.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoxMeshBuilderTest {
	@Test public void boxSpansItsOffsetsInItsOwnSizeAndASecondBoxFollowsTheFirst() {
		// Room for exactly two boxes: 2 × 24 vertices × 3 floats, 2 × 36 indices and 2 × 6 faces ×
		// 8 uvs.
		float[] vertices = new float[144], uvs = new float[96];
		int[] indices = new int[72];
		BoxMeshBuilder builder = new BoxMeshBuilder();
		builder.addBox(2, 3, 4, -1, -2, 0.5f, vertices, indices, uvs);
		builder.addBox(1, 1, 1, 0, 0, 0, vertices, indices, uvs);

		float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int i = 0; i < 72; i++) {
			min[i % 3] = Math.min(min[i % 3], vertices[i]);
			max[i % 3] = Math.max(max[i % 3], vertices[i]);
		}
		// These are the first box's 72 floats: x runs from -1 × 2 to 0, y from -2 × 3 to (-2 + 1)
		// × 3, and z from 0.5 × 4 to 6.
		assertEquals(-2, min[0], 0);
		assertEquals(0, max[0], 0);
		assertEquals(-6, min[1], 0);
		assertEquals(-3, max[1], 0);
		assertEquals(2, min[2], 0);
		assertEquals(6, max[2], 0);
		// the first face's triangles (0,3,2) and (0,1,3), then the second box's offset by 24
		int[] first = {0, 3, 2, 0, 1, 3};
		for (int i = 0; i < 6; i++) {
			assertEquals(first[i], indices[i]);
			assertEquals(first[i] + 24, indices[36 + i]);
		}
		// The first box's last index is its sixth face's base, 20, plus 3. vertices[75] is the
		// second box's second corner x, which is x1 = 1.
		assertEquals(23, indices[35]);
		assertEquals(1, vertices[72 + 3], 0);
		builder.reset();
		builder.addBox(1, 1, 1, 0, 0, 0, vertices, indices, uvs);
		assertEquals(0, indices[0]);
		assertEquals(1, vertices[3], 0);
	}
}
