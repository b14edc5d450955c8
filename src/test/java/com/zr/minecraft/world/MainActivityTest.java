/*
 * Checks under Robolectric that the launcher screen, once set up, hands the system's
 * live-wallpaper chooser an intent naming this app's wallpaper service and then finishes. When no
 * activity can take that intent, it shows a toast and stays open.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test public void opensTheChooserWithThisWallpaperAndFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedActivity returns the first intent the activity passed to startActivity
		// during setup().
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName("com.zr.minecraft.world", "com.zr.minecraft.world.MinecraftGlobeSvc"),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The screen finishes right after starting the chooser, so nothing of it stays on screen.
		assertTrue(activity.isFinishing());
	}

	@Test public void withoutAChooserItTellsTheManualWay() {
		// No activity answers the chooser's intent: startActivity throws.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to set wallpaper"));
		// After the failure the screen stays open, so the toast can be read.
		assertFalse(activity.isFinishing());
	}
}
