/*
 * Checks keyframe interpolation, and a mob's walk along a landscape row that is edited into a
 * three-cell island.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import animation.model.rig.keyframe.AnimatedModel;
import animation.model.rig.keyframe.Keyframe;
import animation.model.rig.keyframe.KeyframeTrack;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
	private static Keyframe key(int mode, long time, float angle) {
		Keyframe key = new Keyframe();
		key.mode = mode;
		key.time = time;
		key.values = new float[] {angle, 1, 0, 0};
		return key;
	}

	/**
	 * With keys at 0, 200, 600 and 1000 ms, the track loops every 1000 ms. At 100 it is halfway
	 * from 0 to 1, so 0.5. At 599 the mode 0 key at 600 still holds 1. At 800 it is halfway from 3
	 * to 0, so 1.5. 2100 wraps to 100.
	 */
	@Test public void trackInterpolatesIntoModeOneKeysHoldsBeforeModeZeroKeysAndLoops() {
		KeyframeTrack track = new KeyframeTrack();
		track.addKeyframe(key(0, 0, 0));
		track.addKeyframe(key(1, 200, 1));
		track.addKeyframe(key(0, 600, 3));
		track.addKeyframe(key(1, 1000, 0));
		assertEquals(0.5f, track.valuesAt(100)[0], 1e-6);
		assertEquals(1f, track.valuesAt(599)[0], 1e-6);
		assertEquals(3f, track.valuesAt(600)[0], 1e-6);
		assertEquals(1.5f, track.valuesAt(800)[0], 1e-6);
		assertArrayEquals(track.valuesAt(100), track.valuesAt(2100), 1e-6f);
	}

	@Test public void mobWalksAlongItsRowAndTurnsBackBeforeWater() {
		TerrainMesh landscape = new TerrainMesh();
		landscape.save(16, 9, 4.5f, 0.5f, 0.3f, 0.45f, 100, "m.bin", RuntimeEnvironment.getApplication());
		landscape.load("m.bin", RuntimeEnvironment.getApplication());
		int[][] heights = landscape.getHeights();
		// Only columns 5 to 7 are above the level. The rest equal it, and the mob treats that as
		// water, since it needs a height above the level.
		int row = 4, land = landscape.getLevel() + 1;
		for (int x = 0; x < 16; x++)
			heights[x][row] = x >= 5 && x <= 7 ? land : landscape.getLevel();
		// placed on cell 6 as placeMobs does
		SimpleVector pos = new SimpleVector();
		PointF angle = new PointF();
		landscape.getPosition(6, row, pos, angle);
		AnimatedModel model = new AnimatedModel();
		model.setRoot(new Object3D(1));
		model.getRoot().translate(pos);
		MobEntity mob = new MobEntity(model, landscape, angle.y, angle.x);

		// Each 1500 ms update ends exactly one cell on, so the root sits on the cell itself. From
		// 6 it goes to 7, turns before 8, walks to 5, turns before 4 and comes back.
		int[] cells = {7, 6, 5, 6, 7, 6};
		for (int cell : cells) {
			mob.update(1500);
			landscape.getPosition(cell, row, pos, angle);
			SimpleVector at = model.getRoot().getTranslation();
			assertEquals(pos.x, at.x, 1e-4);
			assertEquals(pos.y, at.y, 1e-4);
			assertEquals(pos.z, at.z, 1e-4);
		}
	}
}
