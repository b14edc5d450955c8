/*
 * Builds a stepped, sphere-shaped terrain and its render meshes from a randomly displaced sphere
 * kept in app-private storage. save makes the sphere through SphereMesh, pushes vertices outward
 * with roughenVertices and writes a small header followed by every vertex float. load reads that
 * file back and drives everything else. It turns each grid cell's average corner distance from the
 * origin into an integer height in heightScale steps and emits the surface quads, then calls
 * buildCliffMesh and buildLevelMesh, which read the heights, latStep, lonStep, minHeight and
 * maxHeight that load has just set. The mesh getters return what load produced, so their arrays
 * are null and their numbers zero until load has run.
 */
package com.zr.minecraft.world;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;

import com.threed.jpct.SimpleVector;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class TerrainMesh
{
    /**************************** SUB CLASSES ********************************/
    private class NeighborDiffs
    {
        /**
         * Differences are in whole height steps: the cell's own height minus the neighbor's. A
         * positive value means this cell stands higher, and emitCliffs draws that many wall quads
         * on that side; zero or negative values draw nothing.
         */
        public int westDiff;
        public int eastDiff;
        public int southDiff;
        public int northDiff;
    }
    /**
     * Receives percent progress from roughenVertices while save runs.
     */
    public interface ProgressListener
    {
        /**
         * Called with a strictly rising value from 1 up to at most 99, and only when the truncated
         * percentage rises; 0 and 100 are never reported. With 200 iterations the calls are 1, 2,
         * ..., 99, made at iterations 2, 4, ..., 198.
         */
        void onProgress(int nProgress);
    }
    /**
     * Write position shared across successive emitQuad or emitCliffs calls, so one pass can append
     * quads into exactly sized arrays; a fresh cursor starts every field at zero.
     */
    private class BuildCursor
    {
        /**
         * Next free slot in the index array; advances by 6 per quad.
         */
        public int indexPos;
        /**
         * Next free float in the vertex array; advances by 12 per quad, four xyz vertices.
         */
        public int vertexPos;
        /**
         * Next free float in the texture array; advances by 8 per quad, four uv pairs.
         */
        public int texPos;
        /**
         * Count of vertices written so far, used as the first index of the next quad so its six
         * indices point at its own four vertices.
         */
        public int vertexBase;
    }

    /*********************** PRIVATE PROPERTIES ******************************/
    private float[] vertices;
    /**
     * Surface mesh arrays, filled by load through addSurfaceQuad with one quad per cell of the
     * (rows - 1) by columns grid, laid out row by row.
     */
    private float[] texCoords;
    private int[]   indices;
    /**
     * Flat level-layer mesh built by buildLevelMesh, with one quad per cell whose height is at or
     * below level.
     */
    private float   levelVertices[];
    private int     levelIndices[];
    private float   levelTexCoords[];
    /**
     * Wall mesh built by buildCliffMesh, with one quad per height step of drop between a cell and
     * a lower neighbor.
     */
    private float   cliffVertices[];
    private int     cliffIndices[];
    private float   cliffTexCoords[];
    /**
     * Quantized cell heights indexed [column][row], with row running from 0 to rows - 2; a value n
     * means a ground radius of n times heightScale.
     */
    private int     heights[][];
    private int     columns;
    private int     rows;
    /**
     * Height step index of the level layer, derived in buildLevelMesh.
     */
    private int     level;
    /**
     * Size of one height step in world units; every quantized radius is a multiple of it.
     */
    private float   heightScale;
    /**
     * Polar angle spanned by one row, pi / (rows - 1), measured from the +Y axis, so row 0 starts
     * at the pole.
     */
    private float   latStep;
    /**
     * Longitude spanned by one column, 2 pi / columns, so the columns close the full circle.
     */
    private float   lonStep;
    /**
     * Lowest and highest quantized cell radius seen in load; buildLevelMesh places the level layer
     * between them.
     */
    private float   minHeight;
    private float   maxHeight;
    private ProgressListener  progressListener;
    /**
     * Reused by averageVectorLength for each length calculation instead of allocating a vector per
     * corner.
     */
    SimpleVector    scratch = new SimpleVector();

    /*************************** METHODS *************************************/
    private float averageVectorLength(final float vertices[], final int columns, final int rows,
                                      final int column, final int row)
    {
        int     index;
        float   len1, len2, len3, len4;

        // Vertices are read as a row-major grid of columns points per row, three floats each. The
        // four corners of cell (column, row) lie on rows row and row + 1, so row must stay below
        // rows - 1.
        index = (row * columns + column) * 3;
        scratch.set(vertices[index], vertices[index + 1], vertices[index + 2]);
        len1 = scratch.length();
        // The right-hand column wraps with modulo, so the last column of a row pairs with column
        // 0; with 8 columns, column 7 uses columns 7 and 0.
        index = (row * columns + (column + 1) % columns) * 3;
        scratch.set(vertices[index], vertices[index + 1], vertices[index + 2]);
        len2 = scratch.length();
        index = ((row+1) * columns + column) * 3;
        scratch.set(vertices[index], vertices[index + 1], vertices[index + 2]);
        len3 = scratch.length();
        index = ((row + 1) * columns + (column + 1) % columns) * 3;
        scratch.set(vertices[index], vertices[index + 1], vertices[index + 2]);
        len4 = scratch.length();
        // Returns the mean distance of the four corners from the origin, which load treats as the
        // cell's radial height.
        return (len1 + len2 + len3 + len4) / 4.0f;
    }

    /**
     * Writes one surface quad for cell (column, row) at fixed offsets chosen by the caller,
     * placing its corners on a sphere of the given radius: x = sin(lon) sin(polar) r, y =
     * cos(polar) r, z = cos(lon) sin(polar) r. Here polar = latStep times row and lon = lonStep
     * times column; corners at row + 1 are the top ones. Each quad maps the whole texture, with v
     * = 1 on the bottom edge and v = 0 on the top.
     */
    private void addSurfaceQuad(final float radius, final int column, final int row, final int vertexPos,
                                final int indexPos, final int texPos, final int columns)
    {
        int   index;
        float finalRadius, rot1, rot2;

        //Bottom left
        rot1 = latStep * row;
        rot2 = lonStep * column;
        // At row 0 the polar angle is 0, so finalRadius is 0 and both bottom corners land on the
        // pole at (0, radius, 0).
        finalRadius = (float) Math.sin(rot1) * radius;
        vertices[vertexPos] = (float) Math.sin(rot2)*finalRadius;
        vertices[vertexPos + 1] = (float) Math.cos(rot1) * radius;
        vertices[vertexPos + 2] = (float) Math.cos(rot2) * finalRadius;
        
        //Bottom right
        rot2 += lonStep;
        vertices[vertexPos + 3] = (float) Math.sin(rot2) * finalRadius;
        vertices[vertexPos + 4] = (float) Math.cos(rot1) * radius;
        vertices[vertexPos + 5] = (float) Math.cos(rot2)*finalRadius;

        //Top left
        rot1 += latStep;
        rot2 = lonStep * column;
        finalRadius = (float) Math.sin(rot1) * radius;
        vertices[vertexPos + 6] = (float) Math.sin(rot2)*finalRadius;
        vertices[vertexPos + 7] = (float) Math.cos(rot1) * radius;
        vertices[vertexPos + 8] = (float) Math.cos(rot2) * finalRadius;
        
        //Top right
        rot2 += lonStep;
        finalRadius = (float) Math.sin(rot1) * radius;
        vertices[vertexPos + 9] = (float) Math.sin(rot2) * finalRadius;
        vertices[vertexPos + 10] = (float) Math.cos(rot1) * radius;
        vertices[vertexPos + 11] = (float) Math.cos(rot2)*finalRadius;
        
        //Indices for triangles
        index = row*columns + column;
        // The index base assumes quads are written in row-major order at vertexPos = cell index
        // times 12, so cell index times 4 is the quad's first vertex number; with 8 columns, cell
        // (2, 1) is index 10 and owns vertices 40 to 43. The two triangles share the diagonal from
        // vertex 0 to vertex 3.
        indices[indexPos] = index * 4;
        indices[indexPos + 1] = index * 4 + 3;
        indices[indexPos + 2] = index * 4 + 1;
        indices[indexPos + 3] = index * 4;
        indices[indexPos + 4] = index * 4 + 2;
        indices[indexPos + 5] = index * 4 + 3;
        
        //Texture coordinates
        //Bottom left
        texCoords[texPos] = 0.0f;
        texCoords[texPos + 1] = 1.0f;
        
        //Bottom right
        texCoords[texPos + 2] = 1.0f;
        texCoords[texPos + 3] = 1.0f;
        
        //Top left
        texCoords[texPos + 4] = 0.0f;
        texCoords[texPos + 5] = 0.0f;

        //Top right
        texCoords[texPos + 6] = 1.0f;
        texCoords[texPos + 7] = 0.0f;
    }

    /**
     * Uses the same geometry, triangle order and texture mapping as addSurfaceQuad, but appends to
     * the given arrays at the cursor's positions and advances the cursor. This lets it fill
     * compacted arrays in which only some cells get a quad.
     */
    private void emitQuad(final float radius, final int column, final int row, BuildCursor buildCursor,
                          final int columns, final float vertices[], final float texCoords[], int []indices)
    {
        float finalRadius, rot1, rot2;

        //Bottom left
        rot1 = latStep * row;
        rot2 = lonStep * column;
        finalRadius = (float) Math.sin(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
        
        //Bottom right
        rot2 += lonStep;
        vertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;

        //Top left
        rot1 += latStep;
        rot2 = lonStep * column;
        finalRadius = (float) Math.sin(rot1)*radius;
        vertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
        
        //Top right
        rot2 += lonStep;
        finalRadius = (float) Math.sin(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot1) * radius;
        vertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
        
        //Indices for triangles
        indices[buildCursor.indexPos++] = buildCursor.vertexBase;
        indices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
        indices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
        indices[buildCursor.indexPos++] = buildCursor.vertexBase;
        indices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
        indices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
        // Indices are relative to the cursor's vertex count, not to the cell index, because
        // skipped cells leave no gap in these arrays.
        buildCursor.vertexBase += 4;
        
        //Texture coordinates
        //Bottom left
        texCoords[buildCursor.texPos++] = 0.0f;
        texCoords[buildCursor.texPos++] = 1.0f;
        
        //Bottom right
        texCoords[buildCursor.texPos++] = 1.0f;
        texCoords[buildCursor.texPos++] = 1.0f;
        
        //Top left
        texCoords[buildCursor.texPos++] = 0.0f;
        texCoords[buildCursor.texPos++] = 0.0f;

        //Top right
        texCoords[buildCursor.texPos++] = 1.0f;
        texCoords[buildCursor.texPos++] = 0.0f;
    }
    
    /**
     * Builds the level layer in two passes: the first counts qualifying cells so the arrays are
     * sized exactly, and the second emits them. Both passes must apply the same test, or the
     * cursor will run past the arrays or stop short of their end.
     */
    private void buildLevelMesh(int columns, int rows, float top, float bottom, float levelPercentage)
    {
        float     levelHeight;
        BuildCursor  buildCursor;

        // The level lies levelPercentage of the way from minHeight to maxHeight, truncated to a
        // step index; minHeight 10, maxHeight 14, heightScale 1 and levelPercentage 0.5 give 12.
        level = (int)((minHeight + (maxHeight - minHeight)*levelPercentage)/heightScale);
        int quadCount = 0;
        // Rows stop at rows - 2 because heights has only rows - 1 row entries.
        for(int row = 0; row < rows - 1; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                // Cells at or below the layer's step get a quad.
                if(heights[column][row] <= level)
                {
                    quadCount++;
                }
            }
        }
        levelVertices = new float[quadCount*4*3];
        levelIndices = new int[quadCount*6];
        levelTexCoords = new float[quadCount*4*2];
        // The layer sits half a step below the level's radius; with level 12 and heightScale 1 it
        // is drawn at radius 11.5.
        levelHeight = level*heightScale - heightScale * 0.5f;
        buildCursor = new BuildCursor();
        // Second pass over the same cells in the same order, filling the arrays through one
        // cursor.
        for(int row = 0; row < rows - 1; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                if(heights[column][row] <= level)
                {
                    emitQuad(levelHeight, column, row, buildCursor, columns, levelVertices, levelTexCoords, levelIndices);
                }
            }
        }
    }

    /**
     * Emits the wall quads for one cell, one quad per step of positive difference on each side, in
     * the order west, east, north, south, appending through the shared cursor. Each wall starts at
     * the cell's own radius and drops one heightScale per quad. A cell at height 7 beside a west
     * neighbor at 4 gets three west quads, whose tops sit at steps 7, 6 and 5 and whose lowest
     * edge reaches step 4.
     */
    private void emitCliffs(NeighborDiffs neighborDiff, final int column, final int row, BuildCursor buildCursor)
    {
        // The wall top starts at the cell's quantized radius.
        float radius = heights[column][row] * heightScale;
        float finalRadius, rot1, rot2;
        float leftY, rightY, leftBottomY, rightBottomY;

        //Emit raw west cliff
        for(int x = 0; x < neighborDiff.westDiff; x++)
        {
            // The west wall lies along the cell's starting longitude and spans its polar range
            // from row to row + 1.
            rot1 = latStep * row;
            rot2 = lonStep * column;
            //********* Emit the top vertices ****************
            //Emit top left
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit top right
            rot1 += latStep;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            rightY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            // Lowering the radius here makes this quad's bottom edge equal the next quad's top
            // edge, so stacked quads meet without gaps.
            radius -= heightScale;
            //************** Emit the bottom vertices *****************
            rot1 = latStep * row;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit bottom right
            rot1 += latStep;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            rightBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit the indices for the triangles
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            // The west and north walls use triangles (0, 2, 1) and (1, 2, 3), the reverse winding
            // of the east and south walls, which face the other way. Layers after the first map u
            // from 0.5 down to 0, so a wall of any height repeats the same half of the texture.
            buildCursor.vertexBase += 4;
            //Generate texture coordinates, the first layer uses the upper half of the texture
            if(x == 0)
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
            else
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
        }

        // Each side restarts from the cell's full radius, because the previous loop lowered it.
        radius = heights[column][row] * heightScale;
        //Emit raw east cliff
        for(int x = 0; x < neighborDiff.eastDiff; x++)
        {
            rot1 = latStep * row;
            rot2 = lonStep * column;
            //********* Emit the top vertices ****************
            //Emit top left
            finalRadius = (float) Math.sin(rot1) * radius;
            // The east wall uses the next longitude, lonStep times (column + 1), on the cell's
            // other side.
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2 + lonStep) * finalRadius;
            leftY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2 + lonStep) * finalRadius;
            //Emit top right
            rot1 += latStep;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2 + lonStep) * finalRadius;
            rightY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2 + lonStep) * finalRadius;
            radius -= heightScale;
            //************** Emit the bottom vertices *****************
            rot1 = latStep * row;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2 + lonStep) * finalRadius;
            leftBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2 + lonStep) * finalRadius;
            //Emit bottom right
            rot1 += latStep;
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2 + lonStep) * finalRadius;
            rightBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2 + lonStep) * finalRadius;
            //Emit the indices for the triangles
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            // The east wall uses triangles (0, 1, 3) and (0, 3, 2); its texture layers follow the
            // same first-layer and later-layer split as the west wall.
            buildCursor.vertexBase += 4;
            //Generate texture coordinates
            if(x == 0)
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
            else
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
        }
        
        // The north wall starts again from the cell's full radius.
        radius = heights[column][row] * heightScale;
        //Emit raw north cliff
        for(int x = 0; x < neighborDiff.northDiff; x++)
        {
            rot1 = latStep * row;
            rot2 = lonStep * column;
            //********* Emit the top vertices ****************
            //Emit top left
            float top = rot1 + latStep;
            finalRadius = (float) Math.sin(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftY = (float) Math.cos(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit top right
            finalRadius = (float) Math.sin(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2+lonStep) * finalRadius;
            rightY = (float) Math.cos(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2+lonStep) * finalRadius;
            radius -= heightScale;
            //************** Emit the bottom vertices *****************
            finalRadius = (float) Math.sin(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftBottomY = (float) Math.cos(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit bottom right
            finalRadius = (float) Math.sin(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2+lonStep) * finalRadius;
            rightBottomY = (float) Math.cos(top) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2+lonStep) * finalRadius;
            //Emit the indices for the triangles
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            buildCursor.vertexBase += 4;
            //Generate texture coordinates
            if(x == 0)
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
            else
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
            }
        }

        // The south wall starts again from the cell's full radius.
        radius = heights[column][row] * heightScale;
        //Emit raw south cliff
        for(int x = 0; x < neighborDiff.southDiff; x++)
        {
            // The south wall lies on the polar edge at row, shared with the row - 1 neighbor. Its
            // top corners share one polar angle, so the top right corner reuses finalRadius. Its v
            // coordinates run 0 to 1 from left to right, mirrored against the other three walls.
            rot1 = latStep * row;
            rot2 = lonStep * column;
            //********* Emit the top vertices ****************
            //Emit top left
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit top right
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2+lonStep) * finalRadius;
            rightY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2+lonStep) * finalRadius;
            radius -= heightScale;
            //************** Emit the bottom vertices *****************
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2) * finalRadius;
            leftBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = leftBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2) * finalRadius;
            //Emit bottom right
            finalRadius = (float) Math.sin(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.sin(rot2+lonStep) * finalRadius;
            rightBottomY = (float) Math.cos(rot1) * radius;
            cliffVertices[buildCursor.vertexPos++] = rightBottomY;
            cliffVertices[buildCursor.vertexPos++] = (float) Math.cos(rot2+lonStep) * finalRadius;
            //Emit the indices for the triangles
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 1;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 3;
            cliffIndices[buildCursor.indexPos++] = buildCursor.vertexBase + 2;
            buildCursor.vertexBase += 4;
            //Generate texture coordinates
            if(x == 0)
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
            }
            else
            {
                //Emit top left
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit top right
                cliffTexCoords[buildCursor.texPos++] = 0.5f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;

                //Emit bottom left
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 0.0f;

                //Emit bottom right
                cliffTexCoords[buildCursor.texPos++] = 0.0f;
                cliffTexCoords[buildCursor.texPos++] = 1.0f;
            }
        }
    }
    /**
     * Displaces vertices outward by random half-space voting. Each iteration picks a random plane
     * through the origin and a random sign; every vertex on the positive side of the plane gains
     * that sign in its counter, and every other vertex loses it. Afterwards the counters are
     * stretched to 0..1, and each vertex is scaled by 1 plus percent times its fraction, so the
     * most raised vertex grows by percent of its length and the least raised stays put. The cost
     * is iterations times vertexCount dot products.
     */
    private void roughenVertices(float vertices[], int iterations, float percent)
    {
        Random          random;
        SimpleVector    randomAxis;
        int             counters[];
        float           dot;
        int             minValue, maxValue, offset;
        int             axisLeg;
        int             vertexCount;
        SimpleVector    vertex;
        int             lastProgress;

        lastProgress = 0;
        vertex = new SimpleVector();
        // Seeded from uptime, so each save produces different terrain.
        random = new Random(SystemClock.uptimeMillis());
        randomAxis = new SimpleVector();
        vertexCount = vertices.length/3;
        counters = new int[vertexCount];
        for(int i = 0; i < counters.length; i++)
        {
            // The start value cancels out in the min-max normalization below; only differences
            // between counters matter.
            counters[i] = 1000;
        }
        for(int i = 0; i < iterations; i++)
        {
            //Emit progress update
            int pValue = (int)(((float)i/(float)iterations) * 100);
            // Progress is the truncated share of iterations done, and lastProgress suppresses
            // repeats, so a listener set before save receives each percent at most once.
            if(pValue > lastProgress)
            {
                if(progressListener != null)
                {
                    progressListener.onProgress(pValue);
                }
                lastProgress = pValue;
            }
            // Components are uniform in [-1, 1). The axis is not normalized because only the sign
            // of the dot product is used.
            randomAxis.x =  (random.nextFloat() * 2.0f - 1.0f);
            randomAxis.y =  (random.nextFloat() * 2.0f - 1.0f);
            randomAxis.z =  (random.nextFloat() * 2.0f - 1.0f);
            // The random sign decides whether this round raises or lowers the positive half-space.
            axisLeg = random.nextBoolean()?1:-1;
            for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++)
            {
                vertex.set(vertices[vertexIndex * 3], vertices[vertexIndex*3+1], vertices[vertexIndex *3+2]);
                dot = randomAxis.calcDot(vertex);
                // A vertex exactly on the plane, with dot 0, falls into the else branch.
                if(dot > 0.0f)
                {
                    counters[vertexIndex] += axisLeg;
                }
                else
                {
                    counters[vertexIndex] -= axisLeg;
                }
            }
        }
        //Find min and max values
        minValue = counters[0];
        maxValue = counters[0];
        for(int i = 1; i < counters.length; i++)
        {
            if(counters[i] < minValue)
            {
                minValue = counters[i];
            }
            if(counters[i] > maxValue)
            {
                maxValue = counters[i];
            }
        }
        offset = maxValue - minValue;
        for(int vertexIndex = 0; vertexIndex < vertexCount; vertexIndex++)
        {
            float   range;

            // With counters from 990 to 1010, a vertex at 1005 and percent 0.2: (1005 - 990) / 20
            // = 0.75, and times 0.2 that gives 0.15, so the vertex ends at 1.15 times its length.
            range = (float)(counters[vertexIndex] - minValue)/(float)offset;
            range *= percent;
            // Adding the coordinate times range scales the vertex along its own direction from the
            // origin, keeping it on the same ray.
            vertices[vertexIndex*3] += vertices[vertexIndex*3] * range;
            vertices[vertexIndex*3+1] += vertices[vertexIndex*3+1] * range;
            vertices[vertexIndex*3+2] += vertices[vertexIndex*3+2] * range;
        }
    }
    /**
     * Sizes the cliff arrays by summing every positive difference over the grid, then emits the
     * walls cell by cell through one cursor. The count and emitCliffs both act only on positive
     * differences, so the cursor ends exactly at each array's length.
     */
    private void buildCliffMesh(int columns, int rows)
    {
        BuildCursor     buildCursor;
        NeighborDiffs   neighborDiff[][];

        neighborDiff = computeNeighborDiffs(columns, rows);
        int quadCount = 0;
        for(int row = 0; row < rows - 1; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                // Negative differences are skipped because the higher neighbor draws that wall, so
                // each step between two cells becomes one set of quads, not two.
                if(neighborDiff[column][row].eastDiff > 0)
                {
                    quadCount += neighborDiff[column][row].eastDiff;
                }
                if(neighborDiff[column][row].westDiff > 0)
                {
                    quadCount += neighborDiff[column][row].westDiff;
                }
                if(neighborDiff[column][row].southDiff > 0)
                {
                    quadCount += neighborDiff[column][row].southDiff;
                }
                if(neighborDiff[column][row].northDiff > 0)
                {
                    quadCount += neighborDiff[column][row].northDiff;
                }
            }
        }
        cliffVertices = new float[quadCount * 4 * 3];
        cliffIndices = new int[quadCount * 6];
        cliffTexCoords = new float[quadCount*4*2];
        buildCursor = new BuildCursor();
        buildCursor.indexPos = 0;
        buildCursor.vertexPos = 0;
        buildCursor.texPos = 0;
        buildCursor.vertexBase = 0;
        // Cells are visited in the same loops as the count; the order affects only where quads
        // fall in the arrays, not how many there are.
        for(int row = 0; row < rows - 1; row++)
        {
            for(int column = 0; column < columns; column++)
            {
                emitCliffs(neighborDiff[column][row], column, row, buildCursor);
            }
        }
    }
    /**
     * Compares each cell with its four grid neighbors and returns a [column][row] table with the
     * same shape as heights.
     */
    private NeighborDiffs[][] computeNeighborDiffs(int columns, int rows)
    {
        NeighborDiffs neighborDiff[][];

        // The table has rows - 1 rows, matching the cells that load fills.
        neighborDiff = new NeighborDiffs[columns][rows - 1];

        //Compute the neighbor differences
        for(int y = 0; y < rows - 1; y++)
        {
            for(int x = 0; x < columns; x++)
            {
                NeighborDiffs   record;
                int             height;

                record = new NeighborDiffs();
                height = heights[x][y];
                //Calculate west neighbor diff
                if(x == 0)
                {
                    // Longitude wraps: column 0's west neighbor is the last column.
                    record.westDiff = height - heights[columns -1][y];
                }
                else
                {
                    record.westDiff = height - heights[x - 1][y];
                }

                //Calculate East Neighbor Diff
                if(x == columns - 1)
                {
                    // Likewise, the last column's east neighbor is column 0.
                    record.eastDiff = height - heights[0][y];
                }
                else
                {
                    record.eastDiff = height -heights[x + 1][y];
                }

                //Calculate South Neighbor Diff
                if(y == 0)
                {
                    // The first and last rows touch the poles and have no row beyond them, so
                    // their outer differences are 0 and no wall is built there.
                    record.southDiff = 0;
                }
                else
                {
                    record.southDiff = height - heights[x][y - 1];
                }

                //Calculate north neighbor diff
                if(y == rows - 2)
                {
                    record.northDiff = 0;
                }
                else
                {
                    record.northDiff = height - heights[x][y + 1];
                }
                neighborDiff[x][y] = record;
            }
        }
        return neighborDiff;
    }
    /**
     * Returns the step count for column x and row y; x must be below columns and y below rows - 1,
     * or the array access throws.
     */
    public int getHeight(int x, int y)
    {
        return heights[x][y];
    }
    /**
     * Generates a displaced sphere and writes it to the named private file in the layout load
     * expects. Only the file is written; no mesh fields on this object are set.
     */
    public void save(int columns, int rows, float top, float bottom, float heightScale, float waterLevel, int displacementIterations, String fileName, Context context)
    {
        float radius;
        SphereMesh.MeshData mesh;
        DataOutputStream outputStream = null;

        try
        {
            // The sphere radius is top minus bottom, and bottom is passed as roughenVertices'
            // fraction, so a vertex grows by up to bottom times its length. heightScale and
            // waterLevel are only stored here, for load to use.
            radius = top - bottom;
            mesh = SphereMesh.buildSphere(columns, rows, radius);
            roughenVertices(mesh.vertices, displacementIterations, bottom);
            // MODE_PRIVATE replaces any existing file of the same name in the app's private
            // storage.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            outputStream = new DataOutputStream(fileOutputStream);
            // Header layout: columns, rows, top, bottom, heightScale, waterLevel, followed by
            // every vertex float in array order.
            outputStream.writeInt(columns);
            outputStream.writeInt(rows);
            outputStream.writeFloat(top);
            outputStream.writeFloat(bottom);
            outputStream.writeFloat(heightScale);
            outputStream.writeFloat(waterLevel);
            for(float vertex : mesh.vertices)
            {
                outputStream.writeFloat(vertex);
            }
            outputStream.close();
        }
        catch(Exception e)
        {
            // On failure the stream is closed without masking the original error, which is
            // rethrown unchecked; a partly written file may remain.
            closeQuietly(outputStream);
            throw new RuntimeException(e);
        }
    }
    /**
     * Closes the stream if it is non-null and discards any exception from close, so the caller's
     * original exception is the one that propagates.
     */
    private static void closeQuietly(Closeable stream)
    {
        try
        {
            if(stream != null)
            {
                stream.close();
            }
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Gives the world position of the grid corner at polar edge row + 1 and longitude column,
     * placed at the cell's quantized radius. It writes the angles used into lonLat: x receives the
     * polar angle and y the longitude, both in radians. With 5 rows, row 0 gives a polar angle of
     * latStep, which is pi / 4.
     */
    public void getPosition(int column, int row, SimpleVector worldPos, PointF lonLat)
    {
        float   latitude, longitude, latHeight, height;

        latitude = row * latStep + latStep;
        longitude = column * lonStep;
        height = heights[column][row] * heightScale;
        latHeight = (float)Math.sin(latitude);
        latHeight = latHeight * height;
        worldPos.y = height * (float)Math.cos(latitude);
        worldPos.x = (float)Math.sin(longitude) * latHeight;
        worldPos.z = latHeight * (float)Math.cos(longitude);
        lonLat.x = latitude;
        lonLat.y = longitude;
    }

    public void setProgressListener(ProgressListener newProgressListener)
    {
        progressListener = newProgressListener;
    }
    public ProgressListener getProgressListener()
    {
        return progressListener;
    }
    /**
     * Reads a file written by save and rebuilds all meshes from it. The header is read in save's
     * order, with the stored waterLevel going into percent, followed by exactly columns * rows * 3
     * vertex floats. A shorter file throws at end of stream, and the error is rethrown wrapped in
     * a RuntimeException.
     */
    public void load(String fileName, Context context)
    {
        float       top, bottom, percent;
        float       vertices[];
        DataInputStream dataStream = null;

        top = 0.0f;
        bottom = 0.0f;
        percent = 0.0f;
        vertices = null;
        try
        {
            FileInputStream inputStream = context.openFileInput(fileName);
            dataStream = new DataInputStream(inputStream);
            // Fields assigned before a read failure keep the values read so far.
            columns = dataStream.readInt();
            rows = dataStream.readInt();
            top = dataStream.readFloat();
            bottom = dataStream.readFloat();
            heightScale = dataStream.readFloat();
            percent = dataStream.readFloat();
            int len = columns * rows * 3;
            vertices = new float[len];
            for(int i = 0; i < len; i++)
            {
                vertices[i] = dataStream.readFloat();
            }
            dataStream.close();
        }
        catch(Exception e)
        {
            closeQuietly(dataStream);
            throw new RuntimeException(e);
        }
        // Surface arrays hold one quad per cell of the (rows - 1) by columns grid, because the
        // last vertex row has no row above it to form a cell.
        this.vertices = new float[(rows - 1) * columns * 4 * 3];
        this.indices = new int[(rows - 1) * columns * 6];
        texCoords = new float[(rows - 1) * columns * 4 * 2];
        heights = new int[columns][rows - 1];
        // With 16 columns and 9 rows, lonStep and latStep are both pi / 8, and the rows run from
        // the pole at angle 0 to the opposite pole at pi.
        lonStep = (float)(Math.PI * 2 / columns);
        latStep = (float)Math.PI / (float)(rows - 1);
        // minHeight starts from cell (0, 0)'s floor-quantized radius, and maxHeight from the same
        // number, so the loop's comparisons start from a real cell.
        minHeight = (float)Math.floor(averageVectorLength(vertices, columns, rows, 0, 0) / heightScale) * heightScale;
        maxHeight = minHeight;
        int vIndex = 0;
        int iIndex = 0;
        int tIndex = 0;
        for(int y = 0; y < rows - 1; y++)
        {
            for(int x = 0; x < columns; x++)
            {
                float height = averageVectorLength(vertices, columns, rows, x, y);
                // Heights are truncated to whole steps: with heightScale 0.5, an average length of
                // 10.7 becomes 21 steps and a radius of 10.5. The quad, minHeight, maxHeight and
                // the later cliffs all use this quantized value.
                heights[x][y] = (int)(height/heightScale);
                height = heights[x][y] * heightScale;
                if(height > maxHeight)
                {
                    maxHeight = height;
                }
                if(height < minHeight)
                {
                    minHeight = height;
                }
                // vIndex, iIndex and tIndex advance by one quad in the same row-major order that
                // addSurfaceQuad uses for its index base, so the two stay in step.
                addSurfaceQuad(height, x, y, vIndex, iIndex, tIndex, columns);
                vIndex += 4 * 3;
                iIndex += 6;
                tIndex += 4 * 2;
            }
        }
        // Cliffs and the level layer come last because they read the heights, minHeight and
        // maxHeight set by this loop; percent is the waterLevel stored by save.
        buildCliffMesh(columns, rows);
        buildLevelMesh(columns, rows, top, bottom, percent);
    }

    /**
     * The getters return the arrays held by this object, not copies, so writing into them changes
     * the mesh data that later calls see.
     */
    public int[][] getHeights()
    {
        return this.heights;
    }
    public float getLonStep()
    {
        return this.lonStep;
    }
    public int[] getIndices()
    {
        return this.indices;
    }
    public float[] getTexCoords()
    {
        return this.texCoords;
    }
    public float[] getVertices()
    {
        return this.vertices;
    }
    public int getColumns()
    {
        return this.columns;
    }
    public int getRows()
    {
        return this.rows;
    }
    public float getLatStep()
    {
        return this.latStep;
    }
    public int[] getCliffIndices()
    {
        return this.cliffIndices;
    }
    public float[] getCliffTexCoords()
    {
        return this.cliffTexCoords;
    }
    public float[] getCliffVertices()
    {
        return this.cliffVertices;
    }
    public int[] getLevelIndices()
    {
        return this.levelIndices;
    }
    /**
     * Step index of the level layer; the layer is drawn at level times heightScale minus half a
     * step.
     */
    public int getLevel()
    {
        return this.level;
    }
    public float[] getLevelTexCoords()
    {
        return this.levelTexCoords;
    }
    public float[] getLevelVertices()
    {
        return this.levelVertices;
    }
}
