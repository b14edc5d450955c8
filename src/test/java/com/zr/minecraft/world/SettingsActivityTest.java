/*
 * Checks the settings screen under Robolectric from both directions. Saved integer preferences
 * must come back as spinner positions and seek bar progress, and picking map size 5 must raise a
 * memory warning. Pressing back must store the choices, write false under SET in the signaling
 * preferences, and generate landscape.bin while a ProgressDlg fragment shows. The screen then
 * finishes, and a screen recreated mid-generation must also finish and leave no dialog.
 */
package com.zr.minecraft.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * SPINNERS and KEYS run in parallel: the position of the spinner at index i is stored under
	 * the preference key at index i.
	 */
	private static final int[] SPINNERS = {R.id.spinMapSize, R.id.spinTerrainHeight,
			R.id.spinTerrainSmoothness, R.id.spinMaxTrees, R.id.spinMobs, R.id.spinRotationSpeed};
	private static final int[] KEYS = {R.string.MAP_SIZE_PREF, R.string.HEIGHT_LEVEL_PREF,
			R.string.SMOOTHNESS_PREF, R.string.TREE_COUNT_PREF, R.string.MOB_COUNT_PREF,
			R.string.ROTATION_SPEED_PREF};
	private Context context;
	private SharedPreferences prefs;

	@Before public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test public void showsTheSavedSettingsAndWarnsOfTheLargestMap() {
		// One saved position per key in KEYS order, so the map size is position 2 and rotation
		// speed is position 0.
		int[] saved = {2, 1, 3, 4, 5, 0};
		for (int i = 0; i < KEYS.length; i++)
			prefs.edit().putInt(context.getString(KEYS[i]), saved[i]).commit();
		prefs.edit().putInt(context.getString(R.string.WATER_LEVEL_PREF), 7).commit();
		MinecraftGlobeSettingsActivity activity =
				Robolectric.buildActivity(MinecraftGlobeSettingsActivity.class).setup().get();
		for (int i = 0; i < SPINNERS.length; i++)
			assertEquals(saved[i], ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItemPosition());
		assertEquals(7, ((SeekBar) activity.findViewById(R.id.sbWaterLevel)).getProgress());

		((Spinner) activity.findViewById(R.id.spinMapSize)).setSelection(5);
		// A spinner reports a new selection through a posted callback, so the main looper is
		// drained before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("OUT OF MEMORY"));
	}

	@Test public void backSavesFlipsSetAndGeneratesALandscapeUnderTheProgressDialog() throws Exception {
		MinecraftGlobeSettingsActivity activity =
				Robolectric.buildActivity(MinecraftGlobeSettingsActivity.class).setup().get();
		int[] chosen = {0, 3, 2, 5, 1, 3};
		for (int i = 0; i < SPINNERS.length; i++)
			((Spinner) activity.findViewById(SPINNERS[i])).setSelection(chosen[i]);
		((SeekBar) activity.findViewById(R.id.sbWaterLevel)).setProgress(2);
		// An empty landscape.bin already exists, so the final read passes only if generation
		// writes over it; reading an int from an empty file throws EOFException.
		File landscape = new File(context.getFilesDir(), "landscape.bin");
		landscape.createNewFile();

		activity.onBackPressed();
		// Commits the dialog fragment's pending transaction now, so findFragmentByTag can see it.
		activity.getSupportFragmentManager().executePendingTransactions();
		ProgressDlg dialog = (ProgressDlg) activity.getSupportFragmentManager().findFragmentByTag("ProgressDlg");
		assertTrue(dialog.getDialog().isShowing());
		// Polls for at most 3000 rounds of 10 ms, about 30 seconds. Each round sleeps, then runs
		// whatever has been posted to the main looper, until the screen finishes.
		for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		// The dialog must be removed, not just hidden, when generation ends.
		assertFalse(dialog.isAdded());

		for (int i = 0; i < KEYS.length; i++)
			assertEquals(chosen[i], prefs.getInt(context.getString(KEYS[i]), -1));
		assertEquals(2, prefs.getInt(context.getString(R.string.WATER_LEVEL_PREF), -1));
		// The default here is true, so this passes only when SET was actually stored as false; a
		// missing key would read true.
		assertFalse(context.getSharedPreferences(context.getString(R.string.SIGNALING_PREFS_NAME),
				Context.MODE_PRIVATE).getBoolean("SET", true));
		DataInputStream in = new DataInputStream(new FileInputStream(landscape));
		// Map size position 0 was chosen, so the file's first int must be the first entry of
		// mapSizes.
		assertEquals(WorldTables.mapSizes[0], in.readInt());
		in.close();
	}

	@Test public void aScreenRecreatedWhileGeneratingClosesItsDialogAndFinishes() throws Exception {
		ActivityController<MinecraftGlobeSettingsActivity> controller =
				Robolectric.buildActivity(MinecraftGlobeSettingsActivity.class).setup();
		controller.get().onBackPressed();
		// Destroys the screen and builds a new instance while generation is still running; the new
		// instance must take over finishing and dismissing the dialog.
		controller.recreate();
		MinecraftGlobeSettingsActivity recreated = controller.get();
		for (int i = 0; i < 3000 && !recreated.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(recreated.isFinishing());
		// Flushes any dismissal still queued, so the null check sees the final fragment state.
		recreated.getSupportFragmentManager().executePendingTransactions();
		assertNull(recreated.getSupportFragmentManager().findFragmentByTag("ProgressDlg"));
	}
}
