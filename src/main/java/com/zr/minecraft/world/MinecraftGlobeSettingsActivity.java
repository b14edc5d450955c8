/*
 * Lets the user edit terrain generation settings through spinners and a seek bar, then regenerates
 * the landscape when Back is pressed. onCreate fills the controls from preferences. Back deletes
 * the old landscape.bin, writes the control positions back, flips a signalling flag and starts a
 * worker thread that reads the settings, maps them through WorldTables and saves a new mesh while
 * a progress dialog tracks it. Progress and completion are posted to the main thread. The
 * generator is parked in the Application across recreation, so those updates reach the current
 * activity. Banner and interstitial ads are set up alongside.
 */
package com.zr.minecraft.world;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MinecraftGlobeSettingsActivity extends FragmentActivity 
	implements TerrainMesh.ProgressListener{

	/**
	 * Assigned when generation starts, but later code finds the dialog by its "ProgressDlg" tag,
	 * because a recreated activity gets a new fragment instance.
	 */
	private ProgressDlg progressDlg;
	/**
	 * Default shared preferences, set in onCreate before populateSpinners reads them and before
	 * saveSettings writes them.
	 */
	private SharedPreferences prefs;
	/**
	 * Created in onCreate on the main thread; the worker thread and the listeners post UI work
	 * through it.
	 */
	private Handler handler;

	/**
	 * Null until Back starts a generation or onRestoreInstanceState takes one back from the
	 * Application.
	 */
	private TerrainMesh landscapeGenerator;
	
	private InterstitialAd interstitialAd;
	/**
	 * Set when an interstitial closes, fails to load or leaves the app, or when b(String) runs;
	 * once set, no interstitial is requested or shown. Reset to false in each onCreate.
	 */
	private boolean adClosed;
		
	private Chartboost chartboost;
	/**
	 * Only two callbacks act: a(String, c) requests an interstitial unless adClosed is set, and
	 * b(String) sets adClosed. The others do nothing or return fixed values.
	 */
	private ChartboostDelegate chartboostListener=new ChartboostDelegate(){
		@Override
		public void a(com.chartboost.sdk.d.a_2.c error) { }

		@Override
		public void a(String location) { }

		@Override
		public void a(String location, com.chartboost.sdk.d.a_2.b_2 error) { }

		@Override
		public void a(String location, com.chartboost.sdk.d.a_2.c error) {
			// Once an ad has closed, no further interstitial is loaded.
			if (adClosed) return;
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}

		@Override
		public boolean a() { return true; }

		@Override
		public boolean a(Chartboost.d callback) {
			return false;
		}

		@Override
		public void b() { }

		@Override
		public void b(String location) {
			adClosed = true;
		}

		@Override
		public boolean c() { return true; }

		@Override
		public boolean c(String location) { return true; }

		@Override
		public void d() { }

		@Override
		public void d(String location) { }

		@Override
		public void e(String location) { }

		@Override
		public boolean e() { return true; }

		@Override
		public void f() { }

		@Override
		public void f(String location) { }

		@Override
		public void g() { }

		@Override
		public boolean g(String location) { return true; }

		@Override
		public void h() { }

		@Override
		public boolean i() { return true; }
	};
	
	/**
	 * The dialog is shown and a fresh generator is bound to this activity before the worker
	 * starts. The mesh is built off the UI thread. The activity finishes only after the save
	 * returns.
	 */
	private void startGeneration(){
		progressDlg = ProgressDlg.newInstance(this);
		progressDlg.show(getSupportFragmentManager(), "ProgressDlg");
		// Set before the worker starts, so onSaveInstanceState always hands it on.
		landscapeGenerator = new TerrainMesh();
		landscapeGenerator.setProgressListener(
				MinecraftGlobeSettingsActivity.this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// saveSettings committed these values just before this method ran from
				// onBackPressed, so the new choices are read here.
				final MapSettings settings=readSettings();
				// Each setting is a spinner position used as an index: mapSize indexes both
				// mapSizes and blockScales, and the others index their own tables. Every table
				// must have an entry for each position its spinner offers.
				int columns=WorldTables.mapSizes[settings.mapSize];
				// For example, 64 columns give 33 rows.
				int rows=columns/2+1;

				// The seek bar runs from 0 to 10, so the default of 5 gives about 0.45 and the
				// maximum gives about 0.9.
				float waterLevel=settings.waterLevel*0.089999996f;
				// Called on the worker thread; the completion runnable below is posted only after
				// this call returns.
				landscapeGenerator.save(columns, rows,
						4.5f, WorldTables.terrainHeights[settings.heightLevel],
						WorldTables.blockScales[settings.mapSize],waterLevel,
						WorldTables.smoothnessIterations[settings.smoothness], 
						"landscape.bin", 
						MinecraftGlobeSettingsActivity.this);
				// The dialog is looked up by tag because the instance shown earlier may have been
				// recreated with the activity. The generator's listener is the activity showing now.
				handler.post(new Runnable() {
					@Override
					public void run() {
						MinecraftGlobeSettingsActivity activity=(MinecraftGlobeSettingsActivity)
								landscapeGenerator.getProgressListener();
						ProgressDlg pd=(ProgressDlg)activity.getSupportFragmentManager().findFragmentByTag(
								"ProgressDlg");
						if (pd!=null)
							pd.dismiss();
						// The activity finishes only here, after generation; onBackPressed itself
						// does not finish it.
						activity.finish();
					}
				});	
			}
		}).start();
	}

	/**
	 * When a key is missing, these defaults apply: map size 1, height 2, mobs 3, smoothness 4,
	 * trees 1, water 5, rotation speed 1.
	 */
	private MapSettings readSettings(){
		MapSettings settings=new MapSettings();
		SharedPreferences prefs=PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		settings.mapSize=prefs.getInt(getString(
				R.string.MAP_SIZE_PREF), 1);
		settings.heightLevel=prefs.getInt(getString(
				R.string.HEIGHT_LEVEL_PREF), 2);
		settings.mobCount=prefs.getInt(getString(
				R.string.MOB_COUNT_PREF), 3);
		settings.smoothness=prefs.getInt(getString(
				R.string.SMOOTHNESS_PREF), 4);
		settings.treeCount=prefs.getInt(getString(
				R.string.TREE_COUNT_PREF), 1);
		settings.waterLevel=prefs.getInt(getString(
				R.string.WATER_LEVEL_PREF), 5);
		settings.rotationSpeed=prefs.getInt(getString(
				R.string.ROTATION_SPEED_PREF), 1);
		return settings;
	}
	
	/**
	 * Fills each spinner and the seek bar, then restores the saved position. What is stored is the
	 * selected position, not the label shown.
	 */
	private void populateSpinners(){
		ArrayAdapter<String> spinnerArrayAdapter= 
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		spinnerArrayAdapter.add(getString(R.string.low));
		spinnerArrayAdapter.add(getString(R.string.med));
		spinnerArrayAdapter.add(getString(R.string.big));
		spinnerArrayAdapter.add(getString(R.string.large));
		spinnerArrayAdapter.add(getString(R.string.xlarge));
		spinnerArrayAdapter.add(getString(R.string.insane_large));
		
		Spinner spinner = (Spinner) findViewById(R.id.spinMapSize);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.MAP_SIZE_PREF), 1));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 5 is the last map-size entry, and picking it shows a memory warning.
				// Android also reports the initial selection here, so the warning appears on
				// opening if that size was saved.
				switch (position) {
				case 5:
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MinecraftGlobeSettingsActivity.this, 
									"Selecting so large map might cause "
									+ "OUT OF MEMORY !", 
									Toast.LENGTH_LONG).show();
						}
					});
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});
		
		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerArrayAdapter.add(getString(R.string.low));
		spinnerArrayAdapter.add(getString(R.string.med));
		spinnerArrayAdapter.add(getString(R.string.big));
		spinnerArrayAdapter.add(getString(R.string.large));
		spinner = (Spinner) findViewById(R.id.spinTerrainHeight);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.HEIGHT_LEVEL_PREF), 2));
		
		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// One label per smoothnessIterations entry, so the saved position indexes that same table
		// in startGeneration.
		for (int i=0;i<WorldTables.smoothnessIterations.length;i++)
			spinnerArrayAdapter.add(Integer.toString(WorldTables.smoothnessIterations[i]));
		spinner = (Spinner) findViewById(R.id.spinTerrainSmoothness);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.SMOOTHNESS_PREF), 4));
		
		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The labels show the treeCounts values, but the position is what gets saved.
		for (int i=0;i<WorldTables.treeCounts.length;i++)
			spinnerArrayAdapter.add(Integer.toString(WorldTables.treeCounts[i]));
		spinner = (Spinner) findViewById(R.id.spinMaxTrees);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.TREE_COUNT_PREF), 1));
		
		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i=0;i<WorldTables.mobCounts.length;i++)
			spinnerArrayAdapter.add(Integer.toString(WorldTables.mobCounts[i]));
		spinner = (Spinner) findViewById(R.id.spinMobs);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.MOB_COUNT_PREF), 3));
		
		SeekBar sb = (SeekBar) findViewById(R.id.sbWaterLevel);
		// The water level is stored as the raw progress value, from 0 to 10.
		sb.setMax(10);
		sb.setProgress(prefs.getInt(getString(
				R.string.WATER_LEVEL_PREF), 5));

		spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The labels are 1..n, one per rotationSpeeds entry, and the saved value is the position.
		for (int i=0;i<WorldTables.rotationSpeeds.length;i++)
			spinnerArrayAdapter.add(Integer.toString(1+i));
		spinner = (Spinner) findViewById(R.id.spinRotationSpeed);
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setSelection(prefs.getInt(getString(
				R.string.ROTATION_SPEED_PREF), 2));
	}
	
	/**
	 * Commits synchronously, so readSettings on the worker thread sees the new values.
	 */
	private void saveSettings(){
		SharedPreferences.Editor edit=prefs.edit();
		Spinner sp = (Spinner) findViewById(R.id.spinMapSize);
		edit.putInt(getString(
				R.string.MAP_SIZE_PREF), 
				sp.getSelectedItemPosition());
		sp = (Spinner) findViewById(R.id.spinTerrainHeight);
		edit.putInt(getString(
				R.string.HEIGHT_LEVEL_PREF), 
				sp.getSelectedItemPosition());
		sp = (Spinner) findViewById(R.id.spinTerrainSmoothness);
		edit.putInt(getString(
				R.string.SMOOTHNESS_PREF), 
				sp.getSelectedItemPosition());
		sp = (Spinner) findViewById(R.id.spinMaxTrees);
		edit.putInt(getString(
				R.string.TREE_COUNT_PREF), 
				sp.getSelectedItemPosition());
		SeekBar sb = (SeekBar) findViewById(R.id.sbWaterLevel);
		edit.putInt(getString(
				R.string.WATER_LEVEL_PREF), 
				sb.getProgress());
		sp = (Spinner) findViewById(R.id.spinRotationSpeed);
		edit.putInt(getString(
				R.string.ROTATION_SPEED_PREF), 
				sp.getSelectedItemPosition());
		sp = (Spinner) findViewById(R.id.spinMobs);
		edit.putInt(getString(
				R.string.MOB_COUNT_PREF), 
				sp.getSelectedItemPosition());
		edit.commit();
		
		SharedPreferences prefs= getApplicationContext()
			.getSharedPreferences(getString(R.string.SIGNALING_PREFS_NAME),
			Context.MODE_PRIVATE);
		boolean settingsChanged=prefs.getBoolean(
				"SET", true);
		
		// The flag is flipped rather than set, so its value changes on every save. With no stored
		// value, the default true makes the first save write false.
		settingsChanged = !settingsChanged;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SET", settingsChanged);
		editor.commit();		
	}
	
	@Override
	public void onProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDlg pd=(ProgressDlg)getSupportFragmentManager().findFragmentByTag("ProgressDlg");
				if (pd!=null)
					pd.setProgress(progress);
			}
		});
	}
	
	/**
	 * Back does not call super, so the activity stays open until generation completes.
	 */
	@Override
	public void onBackPressed() {
		// When j() returns true, the press does nothing else: no file is deleted and no generation
		// starts.
		if (chartboost.j()) return;
		
		// The old landscape.bin is removed before regenerating; a failed delete is ignored.
		String dir=getApplicationContext().getFilesDir().getAbsolutePath();
		File landscape=new File(dir+"/landscape.bin");
		if (landscape.exists()) {
			try {
				landscape.delete();
			} catch (Exception e){
			}
		}
		
		// Settings must be committed before startGeneration, because its thread reads them back.
		saveSettings();
		startGeneration();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first, because the listeners set up below and in populateSpinners post through
		// it.
		handler=new Handler();
		
		adClosed = false;		
		chartboost = Chartboost.q();
		chartboost.onCreate(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", chartboostListener);

		setContentView(R.layout.settings_activity);

		AdView adView=(AdView)
				findViewById(R.id.adView2);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    // The interstitial is not requested here. A delegate callback loads it, and onAdLoaded
	    // shows it.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    // A close, a failure or leaving the app sets adClosed. When the ad loads it is shown only
	    // if no ad has closed yet.
	    interstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdClosed() {
	    	  super.onAdClosed();
	    	  adClosed=true;
	      }

	      @Override
	      public void onAdLoaded() {
	        super.onAdLoaded();
	        if (!adClosed) {
	          interstitialAd.show();
	        }
	      }
	      
	      @Override
	      public void onAdFailedToLoad(int errorCode){
	    	  super.onAdFailedToLoad(errorCode);
	    	  adClosed=true;
	      }
	      
	      @Override
	      public void onAdLeftApplication(){
	    	  adClosed=true;
	    	  super.onAdLeftApplication();
	      }
	    });    
		
		// Must be set before populateSpinners, which reads the saved positions from it.
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		populateSpinners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chartboost.c(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The generator is kept in the Application across recreation, so a running generation
		// reports progress and completion to the new activity.
		TerrainMesh tm=((MinecraftWorldApplication)getApplicationContext()).landscape;
		// When no generator was stored, nothing is restored and landscapeGenerator stays null.
		if (tm==null) return;
		landscapeGenerator=tm;
		landscapeGenerator.setProgressListener(
				MinecraftGlobeSettingsActivity.this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores the generator in the Application, or null if no generation has started, so the
		// recreated activity's onRestoreInstanceState can take it back.
		super.onSaveInstanceState(savedInstanceState);
		((MinecraftWorldApplication)getApplicationContext()).landscape=landscapeGenerator;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        chartboost.d(this);
        chartboost.l();
        chartboost.k();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        chartboost.e(this);
    }
}
