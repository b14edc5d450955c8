package com.zr.minecraft.world;

/**
 * The saved settings. Each value is a position in its spinner and an index into a WorldTables
 * array, except waterLevel, the seek bar's 0..10.
 */
public class MapSettings {
	public int mapSize;
	public int heightLevel;
	public int mobCount;
	public int smoothness;
	public int treeCount;
	/**
	 * The only field that is not used as an array index.
	 */
	public int waterLevel;
	public int rotationSpeed;
}
