/*
 * Builds textured jPCT meshes for a tree, a creeper and an enderman once, then puts copies of them
 * into a World on request. The constructor first registers the listed asset images with the shared
 * TextureManager under their names without extension, because every mesh built afterwards looks up
 * its texture by that name. Each creature part is one box from BoxMeshBuilder with its own
 * hand-written table of 48 uv floats. The tree is a hand-built trunk six blocks tall plus 41 leaf
 * blocks merged into one mesh. The create methods clone these prototypes, hang the clones under an
 * empty root object, add everything to the given World and, for the creatures, attach keyframe leg
 * animators to an AnimatedModel.
 */
package com.zr.minecraft.world;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import animation.model.rig.keyframe.AnimatedModel;
import animation.model.rig.keyframe.Keyframe;
import animation.model.rig.keyframe.KeyframeTrack;
import animation.model.rig.keyframe.PartAnimator;

import java.io.InputStream;

public class WorldModels {
	/**
	 * Used only by loadBitmap to open files from the app's assets.
	 */
	private Context context;
	/**
	 * One sixteenth of WorldTables.scale; createCreeper and createEnderman measure their rotation
	 * pivots in this unit, the same unit the part builders use for box sizes.
	 */
	final float scale = WorldTables.scale / 16;
	/**
	 * Tree and creature prototypes are built once in the constructor and are never added to a
	 * World themselves; the create methods add clones instead.
	 */
	private Object3D barkTrunk;
	private Object3D leaves;
	/**
	 * All eight creeper parts sample the single creep_allin1 image, each through a different uv
	 * table.
	 */
	private Object3D creeperHead;
	private Object3D creeperBody;
	private Object3D creeperFrontLeftLeg;
	private Object3D creeperFrontRightLeg;
	private Object3D creeperBackLeftLeg;
	private Object3D creeperBackRightLeg;
	private Object3D creeperLeftEye;
	private Object3D creeperRightEye;
	// 长腿叔叔模型
	private Object3D endermanHead;
	/**
	 * The head takes its texture from enderman_head; the body and the other six enderman parts all
	 * use enderman_body.
	 */
	private Object3D endermanBody;
	private Object3D endermanLegLeft;
	private Object3D endermanLegRight;
	private Object3D endermanArmLeft;
	private Object3D endermanArmRight;
	private Object3D endermanHandLeft;
	private Object3D endermanHandRight;

	/**
	 * Call order matters: textures must be registered before any build step asks the
	 * TextureManager for an id by name.
	 */
	public WorldModels(Context context) {
		this.context = context;
		loadTextures();
		buildTreeParts();
		buildCreeperParts();
		buildEndermanParts();
	}

	/**
	 * Opens the asset through the context's AssetManager and decodes it. If opening or decoding
	 * throws, the trace is printed and null is returned. decodeStream also returns null for data
	 * it cannot decode. The stream is closed in finally either way, and any error from close is
	 * ignored.
	 */
	private Bitmap loadBitmap(String filename) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(filename);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					
				}
			}
		}
		return bitmap;
	}

	/**
	 * Builds the eight creeper prototypes in turn through one BoxMeshBuilder and one set of
	 * buffers. Each box is turned into an Object3D before the next box is written into the same
	 * buffers, so the sequence addBox, new Object3D, reset has to be kept for every part.
	 */
	private void buildCreeperParts(){
		BoxMeshBuilder boxMeshBuilder = new BoxMeshBuilder();
		float scale = WorldTables.scale / 16;
		// 72 floats hold 24 vertices (4 corners for each of 6 faces, three coordinates each) and
		// 36 ints hold 12 triangles, so each buffer fits exactly one box.
		float[] vertices = new float[72];
		int[] indices = new int[36];
		float[] texCoords = new float[72];
		// texCoords only receives what addBox writes; the head mesh is given headUvs below
		// instead.
		boxMeshBuilder.addBox(8 * scale, 8 * scale, 8 * scale, -0.5f, -3.25f, -0.75f, vertices, indices, texCoords);
		// 24 u,v pairs, four per face over six faces. Each group of four runs (u0,v1), (u1,v1),
		// (u0,v0), (u1,v0). For example, the first face samples u 0 to 0.25 and v 0.5 to 0.75 of
		// creep_allin1.
		float[] headUvs = {
			   0.0f,  0.75f,
			  0.25f,  0.75f,
			   0.0f,   0.5f,
			  0.25f,   0.5f,
			  0.25f,  0.25f,
			   0.5f,  0.25f,
			  0.25f,   0.0f,
			   0.5f,   0.0f,
			   0.0f,  0.25f,
			  0.25f,  0.25f,
			   0.0f,   0.0f,
			  0.25f,   0.0f,
			  0.25f,   0.5f,
			   0.5f,   0.5f,
			  0.25f,  0.25f,
			   0.5f,  0.25f,
			   0.0f,   0.5f,
			  0.25f,   0.5f,
			   0.0f,  0.25f,
			  0.25f,  0.25f,
			   0.0f,   1.0f,
			  0.25f,   1.0f,
			   0.0f,  0.75f,
			  0.25f,  0.75f,
			  };
		// getTextureID resolves the name that loadTextures registered, "creep_allin1.png" stripped
		// of its extension.
		creeperHead = new Object3D(vertices, headUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		// reset comes before each later addBox so the next box lands in the same one-box buffers,
		// which have no room for a second box.
		boxMeshBuilder.reset();
		// Body box is 8 wide, 12 tall and 4 deep in sixteenths of a block.
		boxMeshBuilder.addBox(8 * scale, 12 * scale, 4 * scale, -0.5f, -1.5f, -0.5f, vertices, indices, headUvs);
		// The four side faces split u 0.25 to 0.875 into strips over v 0.5 to 0.875, and both cap
		// faces repeat u 0.25 to 0.4375 over v 0.875 to 1.0.
		float[] bodyUvs = {
			  0.25f,  0.875f,
			0.4375f,  0.875f,
			  0.25f,    0.5f,
			0.4375f,    0.5f,
			0.4375f,    0.875f,
			0.5625f,    0.875f,
			0.4375f,    0.5f,
			0.5625f,    0.5f,
			0.5625f,  0.875f,
			  0.75f,   0.875f,
			0.5625f,    0.5f,
			  0.75f,   0.5f,
			  0.75f,   0.875f,
			0.875f,   0.875f,
			  0.75f,   0.5f,
			0.875f,   0.5f,
			  0.25f,  1.0f,
			0.4375f,  1.0f,
			  0.25f, 0.875f,
			0.4375f, 0.875f,
			  0.25f,  1.0f,
			0.4375f,  1.0f,
			  0.25f, 0.875f,
			0.4375f, 0.875f,
		};
		creeperBody = new Object3D(vertices, bodyUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		// each part gets its own uv array; the previous one is handed to addBox
		boxMeshBuilder.reset();
		// The four legs are 4 by 6 by 4 boxes that differ only in their offsets: the left ones use
		// x -1 and the right ones x 0, the front ones use z -1.5 and the back ones z 0.5.
		boxMeshBuilder.addBox(4 * scale, 6 * scale, 4 * scale, -1f, -1f, -1.5f, vertices, indices, bodyUvs);
		// All four leg tables are identical, so every leg looks the same; the last two faces share
		// u 0.5 to 0.75 and v 0.1875 to 0.3125.
		float[] frontLeftLegUvs = {
			    0.5f, 0.1875f,
			  0.625f, 0.1875f,
			    0.5f,    0.0f,
			  0.625f,    0.0f,
			  0.625f,    0.5f,
			   0.75f,    0.5f,
			  0.625f, 0.3125f,
			   0.75f, 0.3125f,
			   0.75f, 0.1875f,
			  0.875f, 0.1875f,
			   0.75f,    0.0f,
			  0.875f,    0.0f,
			    0.5f,    0.5f,
			  0.625f,    0.5f,
			    0.5f, 0.3125f,
			  0.625f, 0.3125f, 
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
		};
		creeperFrontLeftLeg = new Object3D(vertices, frontLeftLegUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(4 * scale, 6 * scale, 4 * scale, 0f, -1f, -1.5f, vertices, indices, frontLeftLegUvs);
		float[] frontRightLegUvs = {
			    0.5f, 0.1875f,
			  0.625f, 0.1875f,
			    0.5f,    0.0f,
			  0.625f,    0.0f,
			  0.625f,    0.5f,
			   0.75f,    0.5f,
			  0.625f, 0.3125f,
			   0.75f, 0.3125f,
			   0.75f, 0.1875f,
			  0.875f, 0.1875f,
			   0.75f,    0.0f,
			  0.875f,    0.0f,
			    0.5f,    0.5f,
			  0.625f,    0.5f,
			    0.5f, 0.3125f,
			  0.625f, 0.3125f, 
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
		};
		creeperFrontRightLeg = new Object3D(vertices, frontRightLegUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(4 * scale, 6 * scale, 4 * scale, -1f, -1f, 0.5f, vertices, indices, frontRightLegUvs);
		float[] backLeftLegUvs = {
			    0.5f, 0.1875f,
			  0.625f, 0.1875f,
			    0.5f,    0.0f,
			  0.625f,    0.0f,
			  0.625f,    0.5f,
			   0.75f,    0.5f,
			  0.625f, 0.3125f,
			   0.75f, 0.3125f,
			   0.75f, 0.1875f,
			  0.875f, 0.1875f,
			   0.75f,    0.0f,
			  0.875f,    0.0f,
			    0.5f,    0.5f,
			  0.625f,    0.5f,
			    0.5f, 0.3125f,
			  0.625f, 0.3125f, 
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
		};
		creeperBackLeftLeg = new Object3D(vertices, backLeftLegUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(4 * scale, 6 * scale, 4 * scale, 0f, -1f, 0.5f, vertices, indices, backLeftLegUvs);
		float[] backRightLegUvs = {
			    0.5f, 0.1875f,
			  0.625f, 0.1875f,
			    0.5f,    0.0f,
			  0.625f,    0.0f,
			  0.625f,    0.5f,
			   0.75f,    0.5f,
			  0.625f, 0.3125f,
			   0.75f, 0.3125f,
			   0.75f, 0.1875f,
			  0.875f, 0.1875f,
			   0.75f,    0.0f,
			  0.875f,    0.0f,
			    0.5f,    0.5f,
			  0.625f,    0.5f,
			    0.5f, 0.3125f,
			  0.625f, 0.3125f, 
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
			    0.5f, 0.3125f,
			   0.75f, 0.3125f,
			    0.5f, 0.1875f,
			   0.75f, 0.1875f,
		};
		creeperBackRightLeg = new Object3D(vertices, backRightLegUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		boxMeshBuilder.reset();
		// Eyes are 1-unit cubes at y offset -27. This x offset of -2 produces creeperLeftEye, and
		// the x offset of 1 below produces creeperRightEye.
		boxMeshBuilder.addBox(1 * scale, 1 * scale, 1 * scale, -2f, -27f, 0, vertices, indices, backRightLegUvs);
		// Every face of an eye samples the same square, u and v 0 to 0.0625, one sixteenth of the
		// image on each side.
		float[] leftEyeUvs = {
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
		};
		creeperLeftEye = new Object3D(vertices, leftEyeUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(1 * scale, 1 * scale, 1 * scale, 1f, -27f, 0, vertices, indices, leftEyeUvs);
		float[] rightEyeUvs = {
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
			  0.0f, 0.0625f,
			0.0625f, 0.0625f,
			  0.0f,    0.0f,
			0.0625f,    0.0f,
		};
		creeperRightEye = new Object3D(vertices, rightEyeUvs, 
				indices, TextureManager.getInstance().getTextureID("creep_allin1"));
	}

	/**
	 * Builds the eight enderman prototypes with the same buffer reuse and the same per-part order
	 * as buildCreeperParts.
	 */
	private void buildEndermanParts(){
		BoxMeshBuilder boxMeshBuilder = new BoxMeshBuilder();
		float scale = WorldTables.scale / 16;
		float[] vertices = new float[72];
		int[] indices = new int[36];
		float[] texCoords = new float[72];
		// Head is an 8-unit cube at y offset -5.5.
		boxMeshBuilder.addBox(8 * scale, 8 * scale, 8 * scale, -0.5f, -5.5f, -0.5f, vertices, indices, texCoords);
		// Each face maps to one quadrant of enderman_head; for example, the first face samples u 0
		// to 0.5 and v 0 to 0.5.
		float[] headUvs = {
			0f, 0.5f,
			0.5f, 0.5f,
			0f, 0f,
			0.5f, 0f,
			0.5f, 0.5f,
			1f, 0.5f,
			0.5f, 0f,
			1f, 0f,
			0f, 1f,
			0.5f, 1f,
			0f, 0.5f,
			0.5f, 0.5f,
			0.5f, 0.5f,
			1f, 0.5f,
			0.5f, 0f,
			1f, 0f,
			0.5f, 1f,
			1f, 1f,
			0.5f, 0.5f,
			1f, 0.5f,
			0.5f, 1f,
			1f, 1f,
			0.5f, 0.5f,
			1f, 0.5f,
		};
		endermanHead = new Object3D(vertices, headUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_head"));
		boxMeshBuilder.reset();
		// Body is 8 by 12 by 4. Its four side faces each take a quarter of the width of
		// enderman_body over v 0 to 0.5, and both caps take u 0 to 0.25 over v 0 to 0.25.
		boxMeshBuilder.addBox(8 * scale, 12 * scale, 4 * scale, -0.5f, -3f, -0.5f, vertices, indices, headUvs);
		float[] bodyUvs = {
			0f, 0.5f,
			0.25f, 0.5f,
			0f, 0f,
			0.25f, 0f,
			0.25f, 0.5f,
			0.5f, 0.5f,
			0.25f, 0f,
			0.5f, 0f,
			0.5f, 0.5f,
			0.75f, 0.5f,
			0.5f, 0f,
			0.75f, 0f,
			0.75f, 0.5f,
			1f, 0.5f,
			0.75f, 0f,
			1f, 0f,
			0f, 0.25f,
			0.25f, 0.25f,
			0f, 0f,
			0.25f, 0f,
			0f, 0.25f,
			0.25f, 0.25f,
			0f, 0f,
			0.25f, 0f,
		};
		endermanBody = new Object3D(vertices, bodyUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		// each part gets its own uv array; the previous one is handed to addBox
		boxMeshBuilder.reset();
		// Legs are 2 by 24 by 2. This x offset of -2 produces endermanLegLeft, and the x offset of
		// 1 below produces endermanLegRight.
		boxMeshBuilder.addBox(2 * scale, 24 * scale, 2 * scale, -2f, -1f, -0.5f, vertices, indices, bodyUvs);
		// Every leg face stretches u 0 to 0.25 over the full height v 0 to 1.
		float[] leftLegUvs = {
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
		};
		endermanLegLeft = new Object3D(vertices, leftLegUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(2 * scale, 24 * scale, 2 * scale, 1f, -1f, -0.5f, vertices, indices, leftLegUvs);
		float[] rightLegUvs = {
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
			0f, 1f,
			0.25f, 1f,
			0f, 0f,
			0.25f, 0f,
		};
		endermanLegRight = new Object3D(vertices, rightLegUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		boxMeshBuilder.reset();
		// Arms are also 2 by 24 by 2 but sit at y offset -1.5. This x offset of -3 produces
		// endermanArmLeft, and the x offset of 2 below produces endermanArmRight. Their faces all
		// use the strip u 0.75 to 1.
		boxMeshBuilder.addBox(2 * scale, 24 * scale, 2 * scale, -3f, -1.5f, -0.5f, vertices, indices, rightLegUvs);
		float[] leftArmUvs = {
			//前
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//后
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//上
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//下
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
		};
		endermanArmLeft = new Object3D(vertices, leftArmUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(2 * scale, 24 * scale, 2 * scale, 2f, -1.5f, -0.5f, vertices, indices, leftArmUvs);
		float[] rightArmUvs = {
			//前
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//后
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//上
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
			//下
			0.75f, 1f,
			1f, 1f,
			0.75f, 0f,
			1f, 0f,
		};
		endermanArmRight = new Object3D(vertices, rightArmUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		boxMeshBuilder.reset();
		// Hands are 1 by 4 by 2 at y offset -10.5. This x offset of -5 produces endermanHandLeft,
		// and the x offset of 4 below produces endermanHandRight. Their faces use u 0.75 to 1 and
		// v 0 to 0.25.
		boxMeshBuilder.addBox(1 * scale, 4 * scale, 2 * scale, -5f, -10.5f, -0.5f, vertices, indices, rightArmUvs);
		float[] leftHandUvs = {
			//前
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//后
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//上
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//下
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
		};
		endermanHandLeft = new Object3D(vertices, leftHandUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
		boxMeshBuilder.reset();
		boxMeshBuilder.addBox(1 * scale, 4 * scale, 2 * scale, 4f, -10.5f, -0.5f, vertices, indices, leftHandUvs);
		float[] rightHandUvs = {
			//前
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//后
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//侧
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//上
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
			//下
			0.75f, 0.25f,
			1f, 0.25f,
			0.75f, 0f,
			1f, 0f,
		};
		endermanHandRight = new Object3D(vertices, rightHandUvs, 
				indices, TextureManager.getInstance().getTextureID("enderman_body"));
	}
	
	/**
	 * Builds the trunk by hand as five quads, then merges 41 leaf cubes from BoxMeshBuilder into a
	 * single leaves mesh.
	 */
	private void buildTreeParts() {
		// Unlike the creature builders, this uses the full block size, so the trunk is one block
		// square and six blocks tall.
		float scale = WorldTables.scale;
		TextureManager tex = TextureManager.getInstance();
		// 5 quads × 4 corners × 3 coordinates = 60 floats: four sides and one cap.
		float[] vertices = new float[5 * 3 * 4];
		// Each side quad lists two corners at y 0, then the same two at y -6*scale. jPCT's y axis
		// points down, so the trunk rises six blocks above its base.
		vertices[0] = 0f; vertices[1] = 0f; vertices[2] = 0f;
		vertices[3] = scale; vertices[4] = 0f; vertices[5] = 0f;
		vertices[6] = 0f; vertices[7] = -scale * 6; vertices[8] = 0f;
		vertices[9] = scale; vertices[10] = -scale * 6; vertices[11] = 0f;

		vertices[12] = scale; vertices[13] = 0f; vertices[14] = 0f;
		vertices[15] = scale; vertices[16] = 0f; vertices[17] = scale;
		vertices[18] = scale; vertices[19] = -scale * 6; vertices[20] = 0f;
		vertices[21] = scale; vertices[22] = -scale * 6; vertices[23] = scale;

		vertices[24] = scale; vertices[25] = 0f; vertices[26] = scale;
		vertices[27] = 0f; vertices[28] = 0f; vertices[29] = scale;
		vertices[30] = scale; vertices[31] = -scale * 6; vertices[32] = scale;
		vertices[33] = 0f; vertices[34] = -scale * 6; vertices[35] = scale;

		vertices[36] = 0f; vertices[37] = 0f; vertices[38] = scale;
		vertices[39] = 0f; vertices[40] = 0f; vertices[41] = 0f;
		vertices[42] = 0f; vertices[43] = -scale * 6; vertices[44] = scale;
		vertices[45] = 0f; vertices[46] = -scale * 6; vertices[47] = 0f;

		// The fifth quad lies flat at y -6*scale and closes the top of the trunk; the base at y 0
		// gets no face.
		vertices[48] = 0f; vertices[49] = -scale * 6; vertices[50] = 0f;
		vertices[51] = scale; vertices[52] = -scale * 6; vertices[53] = 0f;
		vertices[54] = 0f; vertices[55] = -scale * 6; vertices[56] = scale;
		vertices[57] = scale; vertices[58] = -scale * 6; vertices[59] = scale;
		
		// 30 ints hold 5 quads of 2 triangles with 3 indices each.
		int[] indices = new int[30];
		int ii = 0;
		float[] uvs = new float[5 * 4 * 2];
		int uu = 0;
		
		// Each quad becomes triangles (a, a+3, a+2) and (a, a+1, a+3). For quad i = 1, a = 4,
		// giving 4,7,6 and 4,5,7.
		for(int i = 0; i < 5; i++){
			int a = i * 4;
			int b = a + 3;
			int c = a + 2;
			indices[ii++] = a;
			indices[ii++] = b;
			indices[ii++] = c;
			indices[ii++] = a;
			indices[ii++] = a + 1;
			indices[ii++] = b;
			// v runs from 6 at the first two corners to 0 at the last two, so the bark image spans
			// six repeats along the trunk's height while u covers it once across the width.
			uvs[uu++] = 0; uvs[uu++] = 6;
			uvs[uu++] = 1; uvs[uu++] = 6;
			uvs[uu++] = 0; uvs[uu++] = 0;
			uvs[uu++] = 1; uvs[uu++] = 0;
		}
		
		barkTrunk = new Object3D(vertices, uvs, indices, tex.getTextureID("bark"));
		
		// room for 41 leaf blocks
		float[] verticesTemp = new float[41 * 72];
		// Vertex, index and uv buffers are each sized for exactly 41 blocks (72, 36 and 48 per
		// block). Adding a leaf block means raising all three.
		int[] indicesTemp = new int[41 * 36];
		
		float[] uvsTemp = new float[41 * 48];
		
		BoxMeshBuilder boxMeshBuilder = new BoxMeshBuilder();
		
		// No reset is called here, so each addBlock appends after the last. The layers hold 1
		// block at y -7, 8 at y -6, 24 at y -5 and 8 at y -4, totalling 41.
		boxMeshBuilder.addBlock(0, -7, 0, verticesTemp, indicesTemp, uvsTemp);

		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				// Skipping x 0, z 0 leaves that column free for the trunk in the three lower
				// layers; only the single top block at y -7 sits over it.
				if (x != 0 || z != 0) {
					boxMeshBuilder.addBlock(x, -6, z, verticesTemp, indicesTemp, uvsTemp);
				}
			}
		}

		// This widest layer is a 5 by 5 ring, 25 positions minus the centre, which gives 24
		// blocks.
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				if (x != 0 || z != 0) {
					boxMeshBuilder.addBlock(x, -5, z, verticesTemp, indicesTemp, uvsTemp);
				}
			}
		}

		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				if (x != 0 || z != 0) {
					boxMeshBuilder.addBlock(x, -4, z, verticesTemp, indicesTemp, uvsTemp);
				}
			}
		}
		
		// All 41 leaf blocks share the "leafs" texture and become one Object3D.
		leaves = new Object3D(verticesTemp, uvsTemp, indicesTemp, tex.getTextureID("leafs"));
	}
	
	/**
	 * Clones the eight creeper prototypes, gives the legs pivots and walking tracks, adds all
	 * parts and an empty root to the world, and returns an AnimatedModel that drives only the four
	 * legs.
	 */
	public AnimatedModel createCreeper(World world){
		Object3D head = creeperHead.cloneObject();
		Object3D body = creeperBody.cloneObject();
		Object3D frontLeftLeg = creeperFrontLeftLeg.cloneObject();
		Object3D frontRightLeg = creeperFrontRightLeg.cloneObject();
		Object3D backLeftLeg = creeperBackLeftLeg.cloneObject();
		Object3D backRightLeg = creeperBackRightLeg.cloneObject();
		Object3D leftEye = creeperLeftEye.cloneObject();
		Object3D rightEye = creeperRightEye.cloneObject();
		// A one-triangle-capacity object with no geometry that serves only as the common parent,
		// so moving it moves every part.
		Object3D root = new Object3D(1);
		// build comes before setRotationPivot because jPCT's build recomputes the pivot, which
		// would overwrite one set earlier.
		frontLeftLeg.build();
		// Pivot y is -6 units of a sixteenth of a block, matching the leg height of 6. The front
		// legs' pivot is also shifted -2 units in z, while the back legs' stays at z 0.
		frontLeftLeg.setRotationPivot(new SimpleVector(0, -scale * 6, -2 * scale));
		frontRightLeg.build();
		frontRightLeg.setRotationPivot(new SimpleVector(0, -scale * 6, -2 * scale));
		backLeftLeg.build();
		backLeftLeg.setRotationPivot(new SimpleVector(0, -scale * 6, 0));
		backRightLeg.build();
		backRightLeg.setRotationPivot(new SimpleVector(0, -scale * 6, 0));
		// Keyframes at times 0, 250, 750 and 1000. The first value swings 0 to -0.35 to 0.35 and
		// back to 0, so the middle swing takes 500, twice either outer step, and the track ends
		// where it starts.
		KeyframeTrack _0 = new KeyframeTrack();
		Keyframe _00 = new Keyframe();
		_00.mode = 0;
		_00.time = 0;
		_00.values = new float[] {0, 1, 0, 0};
		_0.addKeyframe(_00);
		Keyframe _10 = new Keyframe();
		_10.mode = 1;
		_10.time = 250;
		_10.values = new float[] {-0.35f, 1, 0, 0};
		_0.addKeyframe(_10);
		Keyframe _20 = new Keyframe();
		_20.mode = 1;
		_20.time = 750;
		_20.values = new float[] {0.35f, 1, 0, 0};
		_0.addKeyframe(_20);
		Keyframe _30 = new Keyframe();
		_30.mode = 1;
		_30.time = 1000;
		_30.values = new float[] {0, 1, 0, 0};
		_0.addKeyframe(_30);
		// Front-left and back-right use the same sign order (-0.35 then 0.35), while front-right
		// and back-left use the reverse. This moves diagonal legs together, opposite to the other
		// diagonal pair.
		PartAnimator frontLeftAnimator = new PartAnimator(frontLeftLeg);
		frontLeftAnimator.addTrack(_0);
		KeyframeTrack _1_1 = new KeyframeTrack();
		Keyframe _1_10 = new Keyframe();
		_1_10.mode = 0;
		_1_10.time = 0;
		_1_10.values = new float[] {0, 1, 0, 0};
		_1_1.addKeyframe(_1_10);
		Keyframe _1_11 = new Keyframe();
		_1_11.mode = 1;
		_1_11.time = 250;
		_1_11.values = new float[] {0.35f, 1, 0, 0};
		_1_1.addKeyframe(_1_11);
		Keyframe _1_12 = new Keyframe();
		_1_12.mode = 1;
		_1_12.time = 750;
		_1_12.values = new float[] {-0.35f, 1, 0, 0};
		_1_1.addKeyframe(_1_12);
		Keyframe _1_13 = new Keyframe();
		_1_13.mode = 1;
		_1_13.time = 1000;
		_1_13.values = new float[] {0, 1, 0, 0};
		_1_1.addKeyframe(_1_13);
		PartAnimator frontRightAnimator = new PartAnimator(frontRightLeg);
		frontRightAnimator.addTrack(_1_1);
		KeyframeTrack _2_1 = new KeyframeTrack();
		Keyframe _2_10 = new Keyframe();
		_2_10.mode = 0;
		_2_10.time = 0;
		_2_10.values = new float[] {0, 1, 0, 0};
		_2_1.addKeyframe(_2_10);
		Keyframe _2_11 = new Keyframe();
		_2_11.mode = 1;
		_2_11.time = 250;
		_2_11.values = new float[] {-0.35f, 1, 0, 0};
		_2_1.addKeyframe(_2_11);
		Keyframe _2_12 = new Keyframe();
		_2_12.mode = 1;
		_2_12.time = 750;
		_2_12.values = new float[] {0.35f, 1, 0, 0};
		_2_1.addKeyframe(_2_12);
		Keyframe _2_13 = new Keyframe();
		_2_13.mode = 1;
		_2_13.time = 1000;
		_2_13.values = new float[] {0, 1, 0, 0};
		_2_1.addKeyframe(_2_13);
		PartAnimator backRightAnimator = new PartAnimator(backRightLeg);
		backRightAnimator.addTrack(_2_1);
		KeyframeTrack _3_1 = new KeyframeTrack();
		Keyframe _3_10 = new Keyframe();
		_3_10.mode = 0;
		_3_10.time = 0;
		_3_10.values = new float[] {0, 1, 0, 0};
		_3_1.addKeyframe(_3_10);
		Keyframe _3_11 = new Keyframe();
		_3_11.mode = 1;
		_3_11.time = 250;
		_3_11.values = new float[] {0.35f, 1, 0, 0};
		_3_1.addKeyframe(_3_11);
		Keyframe _3_12 = new Keyframe();
		_3_12.mode = 1;
		_3_12.time = 750;
		_3_12.values = new float[] {-0.35f, 1, 0, 0};
		_3_1.addKeyframe(_3_12);
		Keyframe _3_13 = new Keyframe();
		_3_13.mode = 1;
		_3_13.time = 1000;
		_3_13.values = new float[] {0, 1, 0, 0};
		_3_1.addKeyframe(_3_13);
		PartAnimator backLeftAnimator = new PartAnimator(backLeftLeg);
		backLeftAnimator.addTrack(_3_1);
		// Every clone and the root are added to the world separately; addChild below only links
		// their transforms.
		world.addObject(head);
		world.addObject(body);
		world.addObject(frontLeftLeg);
		world.addObject(frontRightLeg);
		world.addObject(backLeftLeg);
		world.addObject(backRightLeg);
		world.addObject(leftEye);
		world.addObject(rightEye);
		world.addObject(root);
		root.addChild(head);
		root.addChild(body);
		root.addChild(frontLeftLeg);
		root.addChild(frontRightLeg);
		root.addChild(backLeftLeg);
		root.addChild(backRightLeg);
		root.addChild(leftEye);
		root.addChild(rightEye);
		// Head, body and eyes get no animator and follow the root alone.
		AnimatedModel model = new AnimatedModel();
		model.setRoot(root);
		model.addAnimator(frontLeftAnimator);
		model.addAnimator(backLeftAnimator);
		model.addAnimator(frontRightAnimator);
		model.addAnimator(backRightAnimator);
		return model;
	}
	
	/**
	 * Clones the eight enderman prototypes under an empty root, tilts both arms in a fixed pose,
	 * adds walking tracks to the two legs only, and returns them as an AnimatedModel.
	 */
	public AnimatedModel createEnderman(World world){
		Object3D head = endermanHead.cloneObject();
		Object3D body = endermanBody.cloneObject();
		Object3D leftLeg = endermanLegLeft.cloneObject();
		Object3D rightLeg = endermanLegRight.cloneObject();
		Object3D leftArm = endermanArmLeft.cloneObject();
		Object3D rightArm = endermanArmRight.cloneObject();
		Object3D leftHand = endermanHandLeft.cloneObject();
		Object3D rightHand = endermanHandRight.cloneObject();
		Object3D root = new Object3D(1);
		
		root.addChild(head);
		root.addChild(body);
		root.addChild(leftLeg);
		root.addChild(rightLeg);
		root.addChild(leftArm);
		root.addChild(rightArm);
		root.addChild(leftHand);
		root.addChild(rightHand);
		// As for the creeper legs, build must precede setRotationPivot so the custom pivot is not
		// replaced.
		leftArm.build();
		rightArm.build();
		// 36 units equal the 24-unit leg height plus the 12-unit body height, the same y used for
		// both arms.
		leftArm.setRotationPivot(new SimpleVector(0, -scale * 36, 0));
		rightArm.setRotationPivot(new SimpleVector(0, -scale * 36, 0));
		// A fixed 0.3 radian turn about X, applied once here and not driven by any animator. The
		// hands are children of root, not of the arms, so this turn does not carry over to them.
		leftArm.rotateX(0.3f);
		rightArm.rotateX(0.3f);
		leftLeg.build();
		rightLeg.build();
		
		// 24 units equal the leg height.
		leftLeg.setRotationPivot(new SimpleVector(0, -scale * 24, 0));
		rightLeg.setRotationPivot(new SimpleVector(0, -scale * 24, 0));
		
		world.addObject(head);
		world.addObject(body);
		world.addObject(leftLeg);
		world.addObject(rightLeg);
		world.addObject(leftArm);
		world.addObject(rightArm);
		world.addObject(leftHand);
		world.addObject(rightHand);
		world.addObject(root);
		
		// Same value pattern as the creeper legs but at times 0, 500, 1500 and 2000, so each
		// enderman stride lasts twice as long.
		KeyframeTrack _0 = new KeyframeTrack();
		Keyframe _00 = new Keyframe();
		_00.mode = 0;
		_00.time = 0;
		_00.values = new float[] {0, 1, 0, 0};
		_0.addKeyframe(_00);
		Keyframe _10 = new Keyframe();
		_10.mode = 1;
		_10.time = 500;
		_10.values = new float[] {-0.35f, 1, 0, 0};
		_0.addKeyframe(_10);
		Keyframe _20 = new Keyframe();
		_20.mode = 1;
		_20.time = 1500;
		_20.values = new float[] {0.35f, 1, 0, 0};
		_0.addKeyframe(_20);
		Keyframe _30 = new Keyframe();
		_30.mode = 1;
		_30.time = 2000;
		_30.values = new float[] {0, 1, 0, 0};
		_0.addKeyframe(_30);
		PartAnimator leftLegAnimator = new PartAnimator(leftLeg);
		leftLegAnimator.addTrack(_0);
		
		// Reverse sign order from the left leg, so the two legs swing in opposite phase.
		KeyframeTrack _1_1 = new KeyframeTrack();
		Keyframe _1_10 = new Keyframe();
		_1_10.mode = 0;
		_1_10.time = 0;
		_1_10.values = new float[] {0, 1, 0, 0};
		_1_1.addKeyframe(_1_10);
		Keyframe _1_11 = new Keyframe();
		_1_11.mode = 1;
		_1_11.time = 500;
		_1_11.values = new float[] {0.35f, 1, 0, 0};
		_1_1.addKeyframe(_1_11);
		Keyframe _1_12 = new Keyframe();
		_1_12.mode = 1;
		_1_12.time = 1500;
		_1_12.values = new float[] {-0.35f, 1, 0, 0};
		_1_1.addKeyframe(_1_12);
		Keyframe _1_13 = new Keyframe();
		_1_13.mode = 1;
		_1_13.time = 2000;
		_1_13.values = new float[] {0, 1, 0, 0};
		_1_1.addKeyframe(_1_13);
		PartAnimator rightLegAnimator = new PartAnimator(rightLeg);
		rightLegAnimator.addTrack(_1_1);
		
		AnimatedModel model = new AnimatedModel();
		model.setRoot(root);
		model.addAnimator(leftLegAnimator);
		model.addAnimator(rightLegAnimator);
		return model;
	}
	
	/**
	 * Clones the trunk and leaves, adds both and an empty root to the world, and returns that root
	 * for the caller to place; there is no animation.
	 */
	public Object3D createTree(World world) {
		Object3D trunk = barkTrunk.cloneObject();
		
		Object3D leaf = leaves.cloneObject();
		
		Object3D root = new Object3D(1);
		
		// A non-negative value turns on jPCT transparency for the leaves; the trunk stays opaque.
		leaf.setTransparency(15);
		
		world.addObject(leaf);
		world.addObject(trunk);
		world.addObject(root);
		
		root.addChild(trunk);
		root.addChild(leaf);
		
		return root;
	}
	
	/**
	 * Loads each listed image from the assets "textures/" folder and registers it in the shared
	 * TextureManager under its name without extension.
	 */
	public void loadTextures() {
		TextureManager tm = TextureManager.getInstance();
		
		Texture texture0;
		Bitmap bitmap;
		// Only the names without extension are used as ids, so the mesh builders refer to these as
		// "bark", "creep_allin1", "leafs" and so on.
		String[] strings = {
			"grass1_tx.png",
			"grass2_tx.png",
			"water_tx.png",
			"bark.png",
			"creep_allin1.png",
			"enderman_body.png",
			"enderman_head.png",
			"leafs.png",
			"sun.png",
			"sb_bottom.png",
			"sb_east.png",
			"sb_north.png",
			"sb_south.png",
			"sb_top.png",
			"sb_west.png"			
		};
		for (String string : strings) {
			bitmap = loadBitmap("textures/" + string);
			if(string.endsWith("png")){
				// The second argument is jPCT's alpha flag; every name listed ends in "png" and
				// takes this branch.
				texture0 = new Texture(bitmap, true);
			}else{
				texture0 = new Texture(bitmap, false);
			}
			// Not keeping pixel data avoids holding an extra copy of each image once it has been
			// uploaded.
			texture0.keepPixelData(false);
			// Filtering off gives hard-edged, blocky texels when textures are magnified.
			texture0.setFiltering(false);
			// The key is the text before the first '.', so "sb_bottom.png" becomes "sb_bottom".
			TextureManager.getInstance().addTexture(string.substring(0,
					string.indexOf('.')), texture0);
			// The bitmap is recycled right after its Texture is created and registered.
			bitmap.recycle();
		}
	}
}
