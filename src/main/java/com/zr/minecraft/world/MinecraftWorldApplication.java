/*
 * Application object holding the fair lock that the wallpaper engine takes around each rebuild,
 * draw and touch update.
 */
package com.zr.minecraft.world;

import android.app.Application;

import java.util.concurrent.locks.ReentrantLock;

public class MinecraftWorldApplication extends Application {
	public 	TerrainMesh 	landscape;
	public	ReentrantLock	worldLock;
	
	public MinecraftWorldApplication() {
		super();
		worldLock = new ReentrantLock(true);
	}
}
