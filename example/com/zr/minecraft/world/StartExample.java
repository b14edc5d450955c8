// The start example: plays the host's part (Android; here Robolectric) and prints what the app
// then holds. Run it with the README's start command.
package com.zr.minecraft.world;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.threed.jpct.Object3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs under Robolectric, so the activities, the service and SharedPreferences are Android's as
 * the framework simulates them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test public void run() throws Exception {
		// The launcher starts MainActivity, which opens the wallpaper chooser.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity does not open the chooser itself here; it only records the started intent,
		// which this reads back.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		System.out.println("Launcher: " + chooser.getAction() + " for "
				+ chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
				+ ", finishing: " + main.isFinishing());

		// The chooser creates the service and its engine; the GL thread hands the engine a
		// surface size, then frames (no EGL here: a null GL10).
		MinecraftGlobeSvc service = Robolectric.setupService(MinecraftGlobeSvc.class);
		MinecraftGlobeSvc.GlobeEngine engine = (MinecraftGlobeSvc.GlobeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onSurfaceChanged((GL10) null, 1080, 1920);
		// Frames are drawn only once the engine's reinitializing field reads false, as
		// GlobeEngineTest.buildWorld also waits for.
		while (ReflectionHelpers.<Boolean>getField(engine, "reinitializing"))
			Thread.sleep(20);
		for (int i = 0; i < 3; i++) {
			// The shadow clock moves only when advanced, so each frame sees exactly 16 ms pass.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			engine.onDrawFrame(null);
		}
		TerrainMesh landscape = ReflectionHelpers.getField(engine, "landscape");
		Object3D globe = ReflectionHelpers.getField(engine, "rootObject");
		List<?> mobs = ReflectionHelpers.getField(engine, "mobs");
		System.out.println("World: landscape " + landscape.getColumns() + " x " + landscape.getRows()
				+ ", " + (globe.getChildren().size() - 3 - mobs.size()) + " trees, " + mobs.size() + " mobs");

		// The chooser's Settings button opens the settings screen; Back saves and generates.
		MinecraftGlobeSettingsActivity settings =
				Robolectric.buildActivity(MinecraftGlobeSettingsActivity.class).setup().get();
		settings.onBackPressed();
		// Idling runs the work posted to the main looper, and the sleep lets other threads post
		// more, until the activity finishes.
		while (!settings.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		File file = new File(settings.getFilesDir(), "landscape.bin");
		System.out.println("Settings saved: " + PreferenceManager.getDefaultSharedPreferences(settings).getAll());
		System.out.println("Landscape written: " + file.getName() + ", " + file.length() + " bytes");
	}
}
