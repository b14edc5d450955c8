/*
 * Builds a terrain with save, reads it back with load, and checks the loaded grid against counts
 * worked out from its own heights. Those checks cover surface vertices and indices, radii at whole
 * height steps, cliff quads per height step to lower neighbours, and water quads per cell at or
 * below the level. It also checks that save and load throw on an unwritable or truncated file, and
 * that SphereMesh.buildSphere gives the expected array sizes.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import com.threed.jpct.SimpleVector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TerrainMeshTest {
	private TerrainMesh landscape = new TerrainMesh();
	private int[][] heights;

	/**
	 * Runs before every test: a 16-column, 9-row terrain is written to t.bin and loaded into the
	 * shared landscape.
	 */
	@Before public void saveAndLoad() {
		new TerrainMesh().save(16, 9, 4.5f, 0.5f, 0.3f, 0.45f, 200, "t.bin", RuntimeEnvironment.getApplication());
		landscape.load("t.bin", RuntimeEnvironment.getApplication());
		heights = landscape.getHeights();
	}

	@Test public void fileRoundTripGivesTheGridAndSurfaceAtWholeHeightSteps() {
		assertEquals(16, landscape.getColumns());
		assertEquals(9, landscape.getRows());
		// Only 8 bands of cells lie between 9 rows: 16 × 8 cells × 4 vertices × 3 floats is 1536
		// floats, and two triangles per cell give 768 indices.
		assertEquals(16 * 8 * 4 * 3, landscape.getVertices().length);
		assertEquals(16 * 8 * 6, landscape.getIndices().length);
		SimpleVector pos = new SimpleVector();
		PointF angle = new PointF();
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 8; y++) {
				// the sphere of radius top - bottom, pushed out by up to bottom (0.5) of itself,
				// in steps of the file's third float
				assertTrue(heights[x][y] * 0.3f >= 3.7f && heights[x][y] * 0.3f <= 6f);
				landscape.getPosition(x, y, pos, angle);
				assertEquals(heights[x][y] * 0.3f, pos.length(), 1e-4);
				// the cell's first vertex lies on the same radius
				int v = (y * 16 + x) * 12;
				assertEquals(heights[x][y] * 0.3f, new SimpleVector(landscape.getVertices()[v],
						landscape.getVertices()[v + 1], landscape.getVertices()[v + 2]).length(), 1e-4);
			}
	}

	@Test public void cliffsStepDownToEachLowerNeighbourAndWaterCoversCellsAtTheLevel() {
		int cliffs = 0, water = 0;
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++) {
				int h = heights[x][y];
				// Columns wrap around, so column 0's left neighbour is column 15, while rows do
				// not wrap. Each whole step down to a lower neighbour counts as one cliff quad.
				cliffs += Math.max(0, h - heights[(x + 15) % 16][y]) + Math.max(0, h - heights[(x + 1) % 16][y]);
				if (y > 0)
					cliffs += Math.max(0, h - heights[x][y - 1]);
				if (y < 7)
					cliffs += Math.max(0, h - heights[x][y + 1]);
				// A cell at or below the water level counts as one water quad.
				if (h <= landscape.getLevel())
					water++;
			}
		// Guards against a degenerate terrain, where zero counts would make the size checks below
		// pass without testing anything.
		assertTrue(cliffs > 0 && water > 0 && water < 16 * 8);
		// Each cliff quad has 6 indices and 4 vertices of 3 floats; each water quad has 6 indices
		// and 4 texture pairs.
		assertEquals(cliffs * 6, landscape.getCliffIndices().length);
		assertEquals(cliffs * 4 * 3, landscape.getCliffVertices().length);
		assertEquals(water * 6, landscape.getLevelIndices().length);
		assertEquals(water * 4 * 2, landscape.getLevelTexCoords().length);
	}

	@Test public void aFileThatCannotBeWrittenOrIsCutShortFailsSaveAndLoad() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// A directory named dir.bin makes opening that name for writing fail, and save must
		// surface this as a RuntimeException.
		new File(context.getFilesDir(), "dir.bin").mkdir();
		assertThrows(RuntimeException.class, () ->
				new TerrainMesh().save(16, 9, 4.5f, 0.5f, 0.3f, 0.45f, 10, "dir.bin", context));

		byte[] whole = Files.readAllBytes(new File(context.getFilesDir(), "t.bin").toPath());
		FileOutputStream cut = context.openFileOutput("cut.bin", Context.MODE_PRIVATE);
		// Keeps only the first half of t.bin's bytes, so load runs out of data partway through.
		cut.write(whole, 0, whole.length / 2);
		cut.close();
		assertThrows(RuntimeException.class, () -> new TerrainMesh().load("cut.bin", context));
	}

	@Test public void theSphereKeepsItsTrianglesAndTextureCoordinates() {
		SphereMesh.MeshData sphere = SphereMesh.buildSphere(4, 3, 1f);
		// 48 indices form 16 triangles, and every index must fall below 12 = 4 × 3.
		assertEquals(48, sphere.indices.length);
		for (int index : sphere.indices)
			assertTrue(index >= 0 && index < 12);
		// 24 floats are one u,v pair for each of the 12 vertices; the third float, the second
		// vertex's u, must be 0.25.
		assertEquals(24, sphere.uvs.length);
		assertEquals(0.25f, sphere.uvs[2], 0);
	}
}
