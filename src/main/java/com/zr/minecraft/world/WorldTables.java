package com.zr.minecraft.world;

/**
 * The tables that the saved settings index (see MapSettings).
 */
public class WorldTables {
    // The block size of the current world, set from blockScales when the world is built
    public static float scale = 0.3f;


    // Landscape columns per map size
    public static final int[] mapSizes = {32, 48, 64, 72,100,150};

    // Block size per map size
    public static final float[] blockScales = {0.9f,0.62f,0.39f,0.30f,0.30f,0.2f};

    // Trees per tree count setting
    public static final int[] treeCounts = {2, 4, 8, 15,20,30};

    // Mobs per mob count setting
    public static final int[] mobCounts = {0,2, 4, 8, 16 ,20,30};

   // Terrain height per height setting
    public static final float[] terrainHeights = {0.5f, 1f, 1.5f, 2.5f};
    // Roughening iterations per smoothness setting
    public static final int[] smoothnessIterations = {10, 50, 100, 500, 1000,2000,5000};

    // Globe turn in radians per ms, per rotation speed setting
    public static final float[] rotationSpeeds = {0.00015f, 0.00020f, 0.00025f,0.00030f};




}
