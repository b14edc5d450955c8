package com.zr.minecraft.world;

// ========================================
// WorldTables：世界配置表
// ========================================
public class WorldTables {
    // 基础缩放参数
    public static float scale = 0.3f;


    // 负载半径
    public static final int[] loadRadii = {32, 48, 64, 72,100,150};

    // LOD 层级缩放
    public static final float[] lodScales = {0.9f,0.62f,0.39f,0.30f,0.30f,0.2f};

    // 各等级的更新间隔
    public static final int[] tickIntervals = {2, 4, 8, 15,20,30};

    // 卸载延迟
    public static final int[] unloadDelays = {0,2, 4, 8, 16 ,20,30};

   // 逻辑缩放 (焦距)
    public static final float[] zoomLevels = {0.5f, 1f, 1.5f, 2.5f};
    // 实体数量上限
    public static final int[] entityLimits = {10, 50, 100, 500, 1000,2000,5000};

    // 生成频率
    public static final float[] spawnRates = {0.00015f, 0.00020f, 0.00025f,0.00030f};




}
