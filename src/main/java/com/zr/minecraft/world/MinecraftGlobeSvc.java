/*
 * Live wallpaper that draws a terrain globe with trees and animated mobs using jPCT. The globe
 * spins every frame, and the user can drag the camera around it, with inertia after release. A
 * rebuild runs on a background thread: it reads preferences, generates or loads a saved landscape
 * file and recreates the world. It runs after a surface change, on a "SET" signal in the
 * signalling preferences, or on becoming visible after a signal that arrived while hidden. The
 * application's worldLock serialises rebuilds, drawing and touch updates, and the reinitializing
 * flag makes drawing and touch skip work during a rebuild.
 */
package com.zr.minecraft.world;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.SkyBox;

import animation.model.rig.keyframe.AnimatedModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MinecraftGlobeSvc extends GLWallpaperService {
	public MinecraftGlobeSvc() { }
	
	@Override public Engine onCreateEngine() { return new GlobeEngine(); }
	
	public class GlobeEngine extends GLEngine
						implements Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
		private long		lastFrameTime;
		private FrameBuffer	frameBuffer;
		private World		world;
		private Object3D	rootObject;
		private TerrainMesh	landscape;
		private SkyBox skyBox;
		private boolean		surfaceReady, reinitializing, needsReinit;
		private float		cameraDistance;
		private float		rotationSpeed;
		/**
		 * 0 is idle, 1 is a finger drag and 2 is the glide after release.
		 */
		private int			touchState;
		private PointF		touchDown, touchCurrent;
		/**
		 * rotation holds the camera's yaw (x) and pitch (y) around the origin in radians;
		 * lastRotation is the previous frame's value during the glide, and dragVelocity is the
		 * unit direction at release.
		 */
		private	PointF		touchScale, rotation, lastRotation, dragVelocity;
		private SimpleVector lookTarget = new SimpleVector();
		private boolean		xSettled, ySettled;
		private ArrayList<MobEntity> mobs;
		private ReentrantLock reinitLock;
		
		@Override public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			touchScale 		= new PointF();
			touchDown 		= new PointF();
			touchCurrent 	= new PointF();
			dragVelocity = new PointF();
			rotation = new PointF(); 
			lastRotation = new PointF();
			mobs = new ArrayList<MobEntity>();
			// Fair lock, so waiting threads acquire it in arrival order.
			reinitLock = new ReentrantLock(true);
			setRenderer(new WorldRenderer());
			setRenderer(this);
			// Listens on a separate signalling preferences file; only the "SET" key triggers a
			// rebuild.
			getApplicationContext().getSharedPreferences(getString(R.string.SIGNALING_PREFS_NAME), Context.MODE_PRIVATE).
									registerOnSharedPreferenceChangeListener(this);
		}
		
		@Override public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// Renders continuously while shown (1) and only on request while hidden (0),
				// matching GLSurfaceView's render modes.
				setRenderMode(1);
				// Runs a rebuild that was deferred because the signal arrived while hidden.
				if (needsReinit) {
					needsReinit = false;
					new Thread(new Runnable() {
						@Override public void run() {
							Log.i("Craft", "Reinitialize DIRTY");
							reinitialize();
						}
					}).start();
				}
			} 
			else {
				setRenderMode(0);
			}
		}
		
		@Override public void onSurfaceCreated(GL10 unused, EGLConfig config) { }
		@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
			Config.useVBO = false;
			if (reinitializing || surfaceReady)
				return;
			
			MinecraftWorldApplication app = (MinecraftWorldApplication) getApplication();
			
			Log.i("Craft", "Surface changed");
			app.worldLock.lock();
			TextureManager.getInstance().flush();
			Log.i("Craft", "Surface changed locked");
			// Set before the rebuild thread starts, so onDrawFrame stops drawing the old world at
			// once.
			reinitializing = true;
			// Wider screens push the camera further back: 1920x1080 gives about 1.78*6+10 = 20.7,
			// while 1080x1920 gives 13.375.
			cameraDistance = ((float) width / height) * 6.f + 10.f;
			// a drag across the whole screen turns the globe by 0.7 * PI
			touchScale.x = 2.1991148f / width;
			touchScale.y = 2.1991148f / height;
			if (frameBuffer != null) {
				frameBuffer.freeMemory();
				frameBuffer.dispose();
			}
			frameBuffer = new FrameBuffer(gl, width, height);
			// The thread's reinitialize blocks on worldLock until this method unlocks it below.
			new Thread(new Runnable() {
				@Override public void run() {
					Log.i("Craft", "Surface changed new thread REINIT");
					reinitialize();
				}
			}).start();
			app.worldLock.unlock();
			surfaceReady = false;
			Log.i("Craft", "Surface changed unlocked");
		}
		
		@Override public void onDrawFrame(GL10 unused) {
			MinecraftWorldApplication app = (MinecraftWorldApplication) getApplication();
			long 	current = SystemClock.elapsedRealtime(), 
					elapsed = current - lastFrameTime;
			
			// Updated even while a rebuild is running, so the first frame after a rebuild does not
			// count the whole rebuild time.
			lastFrameTime = current;
			if (reinitializing)
				return;
			
			// Caps the step at 400 ms, so the very first frame (lastFrameTime 0) or a long pause
			// cannot make the mobs or the globe jump.
			if (elapsed > 400)
				elapsed = 400;
			app.worldLock.lock();
			updateMobs(elapsed);
			switch (touchState) {
			case 2: applyInertia(elapsed); break;
			case 1: updateDragCamera(); break;
			}
			
			frameBuffer.clear();
			// rootObject is the parent of the terrain, trees and mobs, so this one call spins the
			// whole globe by an angle proportional to elapsed time.
			rootObject.rotateY(elapsed * rotationSpeed);
        	skyBox.render(world, frameBuffer);
        	world.renderScene(frameBuffer);
        	world.draw(frameBuffer);
        	frameBuffer.display();
        	app.worldLock.unlock();
		}
		
		@Override public void onTouchEvent(MotionEvent event) {
			if (reinitializing)
				return;
			MinecraftWorldApplication app = (MinecraftWorldApplication) getApplication();

			// Each handled action takes worldLock, so touch state never changes in the middle of a
			// frame; unhandled actions return before locking, so the shared unlock below runs only
			// when the lock is held.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				app.worldLock.lock();
				touchDown.x = event.getX();
				touchCurrent.x = event.getX();
				touchDown.y = event.getY();
				touchCurrent.y = event.getY();
				touchState = 1;
				break;
			case MotionEvent.ACTION_UP:
				app.worldLock.lock();
				float dragModule;
				
				xSettled = ySettled = false;
				// The glide direction is the current drag offset scaled to unit length; a zero
				// offset, such as a tap without movement, goes straight back to idle.
				dragVelocity.x = rotation.x;
				dragVelocity.y = rotation.y;
				dragModule = (float) Math.sqrt(dragVelocity.x * dragVelocity.x + dragVelocity.y * dragVelocity.y);
				if (dragModule != 0) {
					dragVelocity.x /= dragModule;
					dragVelocity.y /= dragModule;
					lastRotation.x = rotation.x;
					lastRotation.y = rotation.y;
					touchState = 2;
				}
				else touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				app.worldLock.lock();
				touchCurrent.y = event.getY();
				touchCurrent.x = event.getX();
				break;
			default:
				return;
			}
			app.worldLock.unlock();
		}
		
		@Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (!"SET".equals(key))
				return;
			
			if (!reinitializing) {
				// When hidden, the rebuild is deferred to onVisibilityChanged through needsReinit.
				if (isVisible()) {
					Log.i("Craft", "Shared pref changed");
					new Thread(new Runnable() {
						@Override public void run() {
							Log.i("Craft", "Shared pref initializing");
							reinitialize();
						}
					}).start();
				}
				else 
					needsReinit = true;
			}
		}
		
		/**
		 * Frees textures, the old world and framebuffer memory, then builds the light, camera, sky
		 * box and the three terrain meshes before scattering trees and mobs. The landscape file is
		 * generated only when it is absent, so changed terrain settings take effect only after the
		 * file is deleted, for example by resetLandscape.
		 */
		private void rebuildWorld() {
			TextureManager texMgr = TextureManager.getInstance();
			Object3D landObj, cliffObj, waterObj;
			
			texMgr.flush();
			if (world != null)
				world.dispose();
			frameBuffer.freeMemory();
			
			world = new World();
			world.setAmbientLight(80, 80, 80);
			Light light = new Light(world);
			light.setPosition(new SimpleVector(-3, -3, 11.f));
			light.setIntensity(255, 255, 255);
			Camera camera = world.getCamera();
			camera.setPosition(0, 0, cameraDistance);
			camera.lookAt(new SimpleVector(0, 0, 0));
			camera.setFOV(1);
			
			MapSettings 	config = readSettings();
			WorldModels		models;
			
			// Settings are indices into the WorldTables arrays; a stored value out of range throws
			// here and reaches reinitialize's recovery path.
			WorldTables.scale = WorldTables.blockScales[config.mapSize];
			rotationSpeed = WorldTables.rotationSpeeds[config.rotationSpeed];
			models = new WorldModels(getApplicationContext());
			skyBox = new SkyBox("sb_west", "sb_north", "sb_east", "sb_south", "sb_top", "sb_bottom", 40.f);
			
			landscape = new TerrainMesh();
			String path = getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(path + "/landscape.bin");
			if (!f.exists()) {
				int columns = WorldTables.mapSizes[config.mapSize];
				// For example, 64 columns give 33 rows.
				int rows = (columns / 2) + 1;
				// The default water level of 5 gives a height of about 0.45.
				float waterHeight = config.waterLevel * 0.089999996f;
				
				landscape.save(	columns, rows, 4.5f,
								WorldTables.terrainHeights[config.heightLevel], WorldTables.scale,
								waterHeight,
								WorldTables.smoothnessIterations[config.smoothness],
								"landscape.bin", getApplicationContext());
			}
			landscape.load("landscape.bin", getApplicationContext());
			rootObject  = Object3D.createDummyObj();
			landObj 	= new Object3D(	landscape.getVertices(), 
										landscape.getTexCoords(),
										landscape.getIndices(), 0);
			waterObj 	= new Object3D(	landscape.getLevelVertices(), landscape.getLevelTexCoords(), 
										landscape.getLevelIndices(), 0);
			cliffObj 	= new Object3D(	landscape.getCliffVertices(), landscape.getCliffTexCoords(), 
										landscape.getCliffIndices(), 0);
			landObj.setTexture("grass1_tx");
			cliffObj.setTexture("grass2_tx");
			waterObj.setTexture("water_tx");
			waterObj.setTransparency(12);
			
			// Each mesh is added to the world for rendering and also made a child of rootObject,
			// so all three turn together.
			world.addObject(landObj);
			world.addObject(cliffObj);
			world.addObject(waterObj);
			rootObject.addChild(landObj);
			rootObject.addChild(waterObj);
			rootObject.addChild(cliffObj);
			placeTrees(models, rootObject, config);
			placeMobs(models, rootObject, config);
		}
		
		/**
		 * Stores map size 0, deletes the saved landscape and starts a thread that rebuilds two
		 * seconds later. When called from reinitialize, that thread waits on worldLock until the
		 * failed rebuild releases it. If the file is absent, only the preference write happens.
		 */
		private void resetLandscape() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
		            getApplicationContext());

			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt(getString(R.string.MAP_SIZE_PREF), 0);
			ed.commit();
			
			String path = getApplicationContext().getFilesDir().getAbsolutePath();
			File f = new File(path + "/landscape.bin");
			if (f.exists()) {
				try {
					f.delete();
					needsReinit = true;
				}
				catch (Exception e) { }
				new Thread(new Runnable() {
					@Override public void run() {
						SystemClock.sleep(2000);
						reinitialize();
					}
				}).start();
			}
		}
		
		/**
		 * The default index for each setting applies when its key has never been stored.
		 */
		private MapSettings readSettings() {
			SharedPreferences 	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			MapSettings 		config = new MapSettings();
			
			config.mapSize 		= prefs.getInt(getString(R.string.MAP_SIZE_PREF), 1);
			config.heightLevel 	= prefs.getInt(getString(R.string.HEIGHT_LEVEL_PREF), 2);
			config.mobCount 	= prefs.getInt(getString(R.string.MOB_COUNT_PREF), 3);
			config.smoothness 	= prefs.getInt(getString(R.string.SMOOTHNESS_PREF), 4);
			config.treeCount 	= prefs.getInt(getString(R.string.TREE_COUNT_PREF), 1);
			config.waterLevel 	= prefs.getInt(getString(R.string.WATER_LEVEL_PREF), 5);
			config.rotationSpeed = prefs.getInt(getString(R.string.ROTATION_SPEED_PREF), 1);
			return config;
		}
		
		private void placeTrees(WorldModels models, Object3D base, MapSettings config) {
			SimpleVector 	pos = new SimpleVector();
			PointF 			angle = new PointF();
			Object3D 		tree;
			Random 			rand = new Random(SystemClock.elapsedRealtime()); 
			int[][] 		heightMap = landscape.getHeights();
			int 			waterLevel = landscape.getLevel();
			int 			count = WorldTables.treeCounts[config.treeCount];
			int 			i = 0, j, x, y;
			
			while (i < count) {
				j = 0;
				do {
					x = rand.nextInt(landscape.getColumns());
					// Rows are drawn from 4 to rows-5, which needs more than 8 rows.
					y = rand.nextInt(landscape.getRows() - 8) + 4;
					j++;
					// j counts every draw, including a successful one, so an 11th draw for a
					// single tree ends all tree placement.
					if (j > 10)
						return;
				} while (heightMap[x][y] <= waterLevel);
				
				tree = models.createTree(world);
				landscape.getPosition(x, y, pos, angle);
				tree.rotateX((float) Math.PI - angle.x);
				tree.rotateY(angle.y);
				tree.translate(pos);
				base.addChild(tree);
				// Sets the cell to -1, so later draws see it as at or below water whenever the
				// level is -1 or higher, which keeps two trees off one cell.
				heightMap[x][y] = -1;
				i++;
			}
		}
		
		private void placeMobs(WorldModels models, Object3D base, MapSettings config) {
			SimpleVector 	pos = new SimpleVector();
			PointF 			angle = new PointF();
			AnimatedModel	mob;
			Random 			rand = new Random(SystemClock.elapsedRealtime()); 
			int[][] 		heightMap = landscape.getHeights();
			int 			waterLevel = landscape.getLevel();
			int 			count = WorldTables.mobCounts[config.mobCount];
			int 			i = 0, x, y, fails = 0;
			
			// every attempt counts towards the total, placed or not
			while (i < count) {
				x = rand.nextInt(landscape.getColumns());
				// Rows are drawn from 5 to rows-3.
				y = rand.nextInt(landscape.getRows() - 7) + 5;
				
				if (heightMap[x][y] <= waterLevel) {
					fails++;
					// Placement stops after 11 dry-land misses in a row.
					if (fails > 10)
						return;
				}
				else {
					fails = 0;
					// The choice goes by attempt index, so with count 5, attempts 0 and 1 can
					// yield endermen and attempts 2 to 4 creepers.
					if (i < count / 2)
						mob = models.createEnderman(world);
					else
						mob = models.createCreeper(world);
					landscape.getPosition(x, y, pos, angle);
					mob.getRoot().rotateX((float) Math.PI - angle.x);
					mob.getRoot().rotateY(angle.y);
					mob.getRoot().translate(pos);
					base.addChild(mob.getRoot());
					// Each MobEntity gets the terrain and its starting angles so that update can
					// move it every frame.
					mobs.add(new MobEntity(mob, landscape, angle.y, angle.x));
				}
				i++;
			}
		}
		
		/**
		 * Each frame moves both angles back toward zero along the release direction, by 0.0006 rad
		 * per millisecond times that axis's component; a purely horizontal release moves 0.0096
		 * rad in a 16 ms frame. An axis settles once its magnitude grows again, which means it has
		 * crossed zero. When both axes have settled, the camera snaps to the front and the state
		 * returns to idle.
		 */
		private void applyInertia(long elapsed) {
			float xVelStep = (0.0006f * dragVelocity.x) * elapsed;
			float yVelStep = (0.0006f * dragVelocity.y) * elapsed;
			float xOffset, yOffset;
			float cameraPlane;
			
			if (!xSettled) {
				rotation.x -= xVelStep;
				if (Math.abs(lastRotation.x) < Math.abs(rotation.x))
					xSettled = true;
			}
			if (!ySettled) {
				rotation.y -= yVelStep;
				if (Math.abs(lastRotation.y) < Math.abs(rotation.y))
					ySettled = true;
			}
			if (xSettled && ySettled) {
				rotation.x = rotation.y = 0;
				touchState = 0;
			}
			lastRotation.x = rotation.x;
			lastRotation.y = rotation.y;
			// Puts the camera on a sphere of radius cameraDistance around the origin: pitch sets
			// the height, and yaw splits the remaining horizontal distance between x and z.
			cameraPlane = cameraDistance * (float) Math.cos(rotation.y);
			yOffset = cameraDistance * (float) Math.sin(rotation.y);
			xOffset = cameraPlane * (float) Math.sin(rotation.x);
			cameraPlane = cameraPlane * (float) Math.cos(rotation.x);
			Camera camera = world.getCamera();
			camera.setPosition(xOffset, yOffset, cameraPlane);
			camera.lookAt(lookTarget);
		}
		
		/**
		 * Rotation follows the finger's offset from the touch-down point, so dragging right gives
		 * positive yaw and dragging up gives positive pitch; the camera is then placed as in
		 * applyInertia.
		 */
		private void updateDragCamera() {
			float cameraPlane;
			float xOffset, yOffset;
			
			rotation.x = -(touchDown.x - touchCurrent.x) * touchScale.x;
			rotation.y = (touchDown.y - touchCurrent.y) * touchScale.y;
			cameraPlane = cameraDistance * (float) Math.cos(rotation.y);
			yOffset = cameraDistance * (float) Math.sin(rotation.y);
			xOffset = cameraPlane * (float) Math.sin(rotation.x);
			cameraPlane = cameraPlane * (float) Math.cos(rotation.x);
			Camera camera = world.getCamera();
			camera.setPosition(xOffset, yOffset, cameraPlane);
			camera.lookAt(lookTarget);
		}
		
		private void updateMobs(long elapsed) {
			for (MobEntity mob : mobs)
				mob.update(elapsed);
		}
		
		/**
		 * Holds worldLock for the whole rebuild, so drawing and touch wait. Any exception or
		 * OutOfMemoryError from rebuildWorld leads to resetLandscape, which clears the saved
		 * terrain and schedules another attempt.
		 */
		private void reinitialize() {
			Log.e("Craft", "Reinit procedure enter");
			MinecraftWorldApplication app = (MinecraftWorldApplication) getApplication();
			app.worldLock.lock();
			Log.e("Craft", "Reinit procedure start");
			reinitializing = true;
			reinitLock.lock();
			// Cleared first because placeMobs only appends to the list.
			mobs.clear();
			try { rebuildWorld(); }
			catch (Exception e) { resetLandscape(); }
			catch (OutOfMemoryError e) { resetLandscape(); }
			reinitLock.unlock();
			reinitializing = false;
			app.worldLock.unlock();
			Log.e("Craft", "Reinit procedure end");
		}
	}
}
