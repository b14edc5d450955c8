/*
 * On API 16 and newer, opens the system live-wallpaper chooser with this package's
 * MinecraftGlobeSvc preselected and finishes at once; older versions only show the main_activity
 * layout. Any exception in either branch shows a toast explaining how to choose the wallpaper by
 * hand.
 */
package com.zr.minecraft.world;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			if (Build.VERSION.SDK_INT < 16)
				setContentView(R.layout.main_activity);
			else{
				ComponentName c = new ComponentName(getPackageName(), 
						getPackageName() + ".MinecraftGlobeSvc");
				Intent intent = new Intent(
						WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,c);
				startActivity(intent);
				finish();
			}
		} catch (Exception e){
			Toast.makeText(this,"Unable to set wallpaper. "
					+ "Long touch your home screen and select "
					+ "Wallpaper->Live Wallpapers from menu",Toast.LENGTH_LONG)
					.show();
		}
	}
}
