/*
 * Drives MinecraftGlobeSvc's engine under Robolectric as the host would. Each test writes settings
 * into the default preferences, gives the engine visibility and a surface size, then waits until
 * its reinitializing flag clears before inspecting the world it built. Frames are drawn by hand
 * after advancing Robolectric's clock by a set number of ms. The engine's private fields are read
 * and set by reflection. The world is rebuilt off the test thread, so waits poll with a time
 * limit.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper as Android runs it: the service makes the engine, the GL thread's Renderer
 * callbacks come with a null GL10.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobeEngineTest {
	private MinecraftGlobeSvc service;
	private MinecraftGlobeSvc.GlobeEngine engine;
	private SharedPreferences prefs;
	private File landscapeFile;

	/**
	 * Each test gets a fresh service and engine. The engine's onCreate is called here, as the host
	 * would after onCreateEngine.
	 */
	@Before public void createEngine() {
		service = Robolectric.setupService(MinecraftGlobeSvc.class);
		prefs = PreferenceManager.getDefaultSharedPreferences(service);
		landscapeFile = new File(service.getFilesDir(), "landscape.bin");
		engine = (MinecraftGlobeSvc.GlobeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	@Test public void firstSurfaceSizeBuildsTheWorldTheSettingsAskFor() {
		// Map size, tree count and mob count are indices into the WorldTables arrays. They are
		// saved before buildWorld so the first build uses them.
		setting(R.string.MAP_SIZE_PREF, 0);
		setting(R.string.TREE_COUNT_PREF, 0);
		setting(R.string.MOB_COUNT_PREF, 2);
		setting(R.string.WATER_LEVEL_PREF, 0);
		buildWorld();

		assertTrue(landscapeFile.exists());
		TerrainMesh landscape = field("landscape");
		assertEquals(WorldTables.mapSizes[0], landscape.getColumns());
		assertTrue(landscape.getCliffIndices().length > 0);
		Object3D globe = field("rootObject");
		List<Object3D> objects = this.<World>field("world").getObjects();
		// land, water and cliffs, then a root per tree and per mob
		assertTrue(objects.containsAll(globe.getChildren().subList(0, 3)));
		// each mob attempt counts, placed or not; trees are tried again
		assertTrue(mobs().size() > 0 && mobs().size() <= WorldTables.mobCounts[2]);
		assertEquals(3 + WorldTables.treeCounts[0] + mobs().size(), globe.getChildren().size());
		// each tree adds a root, trunk and leaves; each mob a root and eight parts
		assertEquals(3 + 3 * WorldTables.treeCounts[0] + 9 * mobs().size(), objects.size());
	}

	@Test public void framesTurnTheGlobeAndMoveTheMobsWhileShown() {
		setting(R.string.ROTATION_SPEED_PREF, 3);
		buildWorld();
		Object3D globe = field("rootObject");
		engine.onDrawFrame(null);
		// A first frame sets the baseline, so the next 100 ms frame turns the globe by exactly 100
		// times the speed at index 3.
		float before = angleY(globe.getRotationMatrix());
		List<SimpleVector> places = mobPlaces();
		frame(100);
		assertEquals(100 * WorldTables.rotationSpeeds[3], angleY(globe.getRotationMatrix()) - before, 1e-5);
		assertFalse(mobs().isEmpty());
		List<SimpleVector> moved = mobPlaces();
		// Every mob must have moved sideways, in x or z, after 100 ms.
		for (int i = 0; i < places.size(); i++)
			assertTrue(places.get(i).x != moved.get(i).x || places.get(i).z != moved.get(i).z);

		engine.onVisibilityChanged(false);
		assertEquals(0, (int) field("renderMode"));
		engine.onVisibilityChanged(true);
		assertEquals(1, (int) field("renderMode"));
	}

	@Test public void dragTurnsTheCameraThenItCoastsBackAndSettles() {
		buildWorld();
		float distance = field("cameraDistance");
		// A drag right and up, from (500, 1000) to (800, 800), moves the camera to positive x and
		// y.
		touch(MotionEvent.ACTION_DOWN, 500, 1000);
		touch(MotionEvent.ACTION_MOVE, 800, 800);
		frame(16);
		SimpleVector dragged = camera();
		assertTrue(dragged.x > 0 && dragged.y > 0);

		touch(MotionEvent.ACTION_UP, 800, 800);
		frame(16);
		assertTrue(camera().x < dragged.x);
		// Allows at most 500 frames of 16 ms, 8 s of clock time, for the coast back to end with
		// touchState 0.
		for (int i = 0; i < 500 && (int) field("touchState") != 0; i++)
			frame(16);
		assertEquals(0, (int) field("touchState"));
		assertEquals(0, camera().x, 1e-6);
		assertEquals(0, camera().y, 1e-6);
		assertEquals(distance, camera().z, 1e-6);
	}

	@Test public void savedSettingsRebuildAtOnceWhenShownAndAtTheNextShowWhenHidden() {
		buildWorld();
		// Marks the engine as shown without a visibility callback, so the saved settings rebuild
		// at once.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		final World shownWorld = field("world");
		newSettingsSaved(0);
		await(() -> field("world") != shownWorld && !(boolean) field("reinitializing"));
		assertEquals(WorldTables.mapSizes[0], this.<TerrainMesh>field("landscape").getColumns());

		ReflectionHelpers.setField(engine, "mReportedVisible", false);
		final World hiddenWorld = field("world");
		newSettingsSaved(2);
		// While hidden, the engine keeps its world and only sets needsReinit; the rebuild waits
		// for the next show.
		assertSame(hiddenWorld, field("world"));
		assertTrue(field("needsReinit"));
		engine.onVisibilityChanged(true);
		await(() -> field("world") != hiddenWorld && !(boolean) field("reinitializing"));
		assertEquals(WorldTables.mapSizes[2], this.<TerrainMesh>field("landscape").getColumns());
	}

	@Test public void failedRebuildResetsTheMapSizeAndRebuildsAFreshLandscape() {
		buildWorld();
		assertTrue(landscapeFile.exists());
		// mapSizes.length is one past the last index. The test expects the rebuild with it to
		// reset the saved map size to 0 and to build a landscape of mapSizes[0].
		setting(R.string.MAP_SIZE_PREF, WorldTables.mapSizes.length);
		engine.onSurfaceChanged((GL10) null, 1080, 1920);
		await(() -> this.<TerrainMesh>field("landscape").getColumns() == WorldTables.mapSizes[0]
				&& !(boolean) field("reinitializing"));
		assertEquals(0, prefs.getInt(service.getString(R.string.MAP_SIZE_PREF), -1));
		assertNotNull(field("rootObject"));
	}

	private void buildWorld() {
		engine.onVisibilityChanged(true);
		engine.onSurfaceChanged((GL10) null, 1080, 1920);
		await(() -> !(boolean) field("reinitializing"));
	}

	/** What the settings screen does on Back: new settings, no landscape, and a flip of SET. */
	private void newSettingsSaved(int mapSize) {
		setting(R.string.MAP_SIZE_PREF, mapSize);
		landscapeFile.delete();
		SharedPreferences signal = service.getSharedPreferences(
				service.getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE);
		// SET is inverted from its current value, which defaults to true, so each call changes it.
		signal.edit().putBoolean("SET", !signal.getBoolean("SET", true)).commit();
	}

	private void setting(int key, int value) {
		prefs.edit().putInt(service.getString(key), value).commit();
	}

	private void frame(long elapsed) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(elapsed));
		engine.onDrawFrame(null);
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0, so the event carries only the action and
		// the position.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private SimpleVector camera() {
		return this.<World>field("world").getCamera().getPosition();
	}

	private List<MobEntity> mobs() {
		return field("mobs");
	}

	private List<SimpleVector> mobPlaces() {
		List<SimpleVector> places = new ArrayList<SimpleVector>();
		for (MobEntity mob : mobs())
			places.add(ReflectionHelpers.<animation.model.rig.keyframe.AnimatedModel>getField(mob, "model")
					.getRoot().getTranslation());
		return places;
	}

	private static float angleY(Matrix m) {
		// Gives the Y angle of a matrix turned only about Y, from its sine and cosine entries; the
		// frame test compares two of these.
		return (float) Math.atan2(m.get(2, 0), m.get(0, 0));
	}

	private <T> T field(String name) {
		return ReflectionHelpers.getField(engine, name);
	}

	private static void await(BooleanSupplier condition) {
		// Polls every 20 ms on the wall clock for up to 60 s, then fails with "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(20); }
			catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}
}
