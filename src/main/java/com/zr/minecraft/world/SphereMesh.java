/*
 * Builds a sphere mesh as flat arrays: stacks rings from the +y pole to the -y pole, each holding
 * sectors points, joined by two triangles per cell between neighbouring rings. Vertices (x,y,z)
 * and uvs (u,v) are both stored ring after ring, which the index formulas rely on.
 */
package com.zr.minecraft.world;

public class SphereMesh {

    public static class MeshData {
        public float[] vertices;
        public int[] indices;
        public float[] uvs;
    }


    public static MeshData buildSphere(int sectors, int stacks, float radius) {
        int vertexCount = sectors * stacks;
        float[] vertices = new float[vertexCount * 3];

        // Each of the stacks-1 bands has sectors cells of six indices, e.g. 8 sectors and 5 stacks
        // give 8*6*4 = 192; stacks must be at least 2.
        int indexCount = sectors * 6 * (stacks - 1);
        int[] indices = new int[indexCount];

        // UV 数组：每个顶点两个分量
        float[] uvs = new float[vertexCount * 2];

        float sectorStep = (float) (2 * Math.PI / sectors);
        // Dividing by stacks-1 puts the last ring exactly at angle π, where every point of the
        // ring sits at the pole.
        float stackStep = (float) Math.PI / (stacks - 1);

        int vptr = 0;
        int uptr = 0;

        // 纬度角从 0 累加到 π
        float stackAngle = 0.0f;
        for (int i = 0; i < stacks; i++) {
            float ringRadius = (float) Math.sin(stackAngle) * radius;
            float sectorAngle = 0.0f;

            for (int j = 0; j < sectors; j++) {
                // 计算空间球面坐标
                float y = (float) Math.cos(stackAngle) * radius;
                float x = (float) Math.sin(sectorAngle) * ringRadius;
                float z = (float) Math.cos(sectorAngle) * ringRadius;
                vertices[vptr++] = x;
                vertices[vptr++] = y;
                vertices[vptr++] = z;

                // 计算 UV 映射坐标 (经纬度映射到 0~1 的平面)
                uvs[uptr++] = (float) j / sectors; // U: 经度
                uvs[uptr++] = (float) i / (stacks - 1);  // V: 纬度

                sectorAngle += sectorStep;
            }
            stackAngle += stackStep;
        }

        // 生成三角形索引
        int iptr = 0;
        for (int i = 0; i < stacks - 1; i++) {
            for (int j = 0; j < sectors; j++) {
                int p1 = i * sectors + j;
                // The modulo joins the last sector to sector 0, e.g. with 8 sectors j=7 links to
                // column 0.
                int p2 = (i + 1) * sectors + (j + 1) % sectors;
                int p3 = i * sectors + (j + 1) % sectors;
                int p4 = (i + 1) * sectors + j;
                indices[iptr++] = p1; indices[iptr++] = p2; indices[iptr++] = p3;
                indices[iptr++] = p1; indices[iptr++] = p4; indices[iptr++] = p2;
            }
        }

        MeshData data = new MeshData();
        data.vertices = vertices;
        data.indices = indices;
        data.uvs = uvs;
        return data;
    }
}
