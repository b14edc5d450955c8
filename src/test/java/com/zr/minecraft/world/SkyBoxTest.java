/*
 * Checks SkyBox against the shared texture registry, without Robolectric. With only five of the
 * six side textures registered, the box's private world holds no objects, yet render still
 * returns. Once all six exist, the box holds one object, and render after dispose also returns
 * quietly.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.SkyBox;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SkyBoxTest {
	private static final String[] SIDES = {"sb_west", "sb_north", "sb_east", "sb_south", "sb_top", "sb_bottom"};

	private static SkyBox skyBox() {
		return new SkyBox(SIDES[0], SIDES[1], SIDES[2], SIDES[3], SIDES[4], SIDES[5], 40.f);
	}

	@Test public void missingTexturesLeaveAnEmptyBoxThatStillRenders() {
		TextureManager textures = TextureManager.getInstance();
		// The registry is a process-wide singleton, so it is emptied first; textures left by other
		// tests would change the count.
		textures.flush();
		for (int i = 0; i < 5; i++)
			textures.addTexture(SIDES[i], new Texture(null, true));
		SkyBox box = skyBox();
		// The box's world is private and is read by reflection under the field name "world".
		assertEquals(0, ReflectionHelpers.<World>getField(box, "world").getObjects().size());
		box.render(new World(), new FrameBuffer(null, 1, 1));

		textures.addTexture(SIDES[5], new Texture(null, true));
		box = skyBox();
		assertEquals(1, ReflectionHelpers.<World>getField(box, "world").getObjects().size());
		// once disposed, rendering does nothing
		box.dispose();
		box.render(new World(), new FrameBuffer(null, 1, 1));
		// Empties the shared registry again so later tests start without these textures.
		textures.flush();
	}
}
