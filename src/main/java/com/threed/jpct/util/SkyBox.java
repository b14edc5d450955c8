package com.threed.jpct.util;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.io.Serializable;

/**
 * Creates and manages a skybox to be used in a world.
 *
 */
public class SkyBox implements Serializable {
	/**
	 * A separate world holds only the skybox, so it gets its own camera and clipping range apart
	 * from the main scene.
	 */
	private World world = null;
	/**
	 * Stays a placeholder dummy when a texture is missing.
	 */
	private Object3D box = null;
	private boolean disposed = false;
	
	/**
	 * Creates the six planes that make up the skybox. The parameters
	 * can be any name registered via {@link TextureManager#addTexture(String, Texture)}.
	 * The size gives the edge length of the cube.
	 */
	public SkyBox(String left, String front, String right, String back, String up, String down, float size) {
		world = new World();

		// Created first so box is never null, even when the constructor returns early.
		box = Object3D.createDummyObj();
		TextureManager texMan = TextureManager.getInstance();
		Texture texLeft=texMan.getTexture(left);
		Texture texFront=texMan.getTexture(front);
		Texture texBack=texMan.getTexture(back);
		Texture texRight=texMan.getTexture(right);
		Texture texUp=texMan.getTexture(up);
		Texture texDown=texMan.getTexture(down);
		
		// If any texture is missing the constructor stops here; box stays an empty dummy object that
		// is never added to world, so rendering shows no skybox.
		if (texLeft == null || texRight == null 
				|| texFront == null || texBack == null 
				|| texUp == null || texDown == null){
			Logger.log("Skybox textures not found!",1);
			return;
		}
		
		// Clamping stops edge texels from wrapping to the opposite side of a texture, which would
		// show seams where faces meet.
		texLeft.setClamping(true);
		texFront.setClamping(true);
		texBack.setClamping(true);
		texRight.setClamping(true);
		texUp.setClamping(true);
		texDown.setClamping(true);
		
		// One quad per plane, scaled to size, so each face is the full cube edge.
		Object3D front1= Primitives.getPlane(1,size);
		Object3D side1= Primitives.getPlane(1,size);
		Object3D side2= Primitives.getPlane(1,size);
		Object3D back1= Primitives.getPlane(1,size);
		Object3D down1= Primitives.getPlane(1,size);
		Object3D up1= Primitives.getPlane(1,size);

		// The angles are pi/2 and pi radians. rotateMesh bakes each rotation into the vertices and
		// clearRotation then resets the transform, so the translations below move along world
		// axes.
		down1.rotateX((float) Math.PI / 2);
		up1.rotateX(-(float) Math.PI / 2);
		// up1 turns about X first and then about Y; swapping the two moves the face elsewhere.
		up1.rotateY(-(float) Math.PI / 2);
		side1.rotateY(-(float) Math.PI / 2);
		side2.rotateY((float) Math.PI / 2);
		back1.rotateX(-(float) Math.PI);
		back1.rotateZ(-(float) Math.PI);
		// down1's Y turn comes after its X turn, matching up1.
		down1.rotateY(-(float) Math.PI / 2);

		down1.rotateMesh();
		up1.rotateMesh();
		side1.rotateMesh();
		side2.rotateMesh();
		back1.rotateMesh();

		// front1 was never rotated. Clearing it keeps every face's transform alike before
		// translating.
		front1.clearRotation();
		up1.clearRotation();
		down1.clearRotation();
		side1.clearRotation();
		side2.clearRotation();
		back1.clearRotation();

		// Each face is pushed out by half the edge length, so with size 100 the faces sit at ±50.
		front1.translate(0,0,size/2f);
		back1.translate(0,0,-size/2f);
		side1.translate(-size/2f,0,0);
		side2.translate(size/2f,0,0);
		up1.translate(0,-size/2f,0);
		down1.translate(0,size/2f,0);

		// Baking the translations into the vertices keeps each face in place once the meshes are
		// merged.
		front1.translateMesh();
		up1.translateMesh();
		down1.translateMesh();
		side1.translateMesh();
		side2.translateMesh();
		back1.translateMesh();

		// The names are the ones looked up above. left goes on the -x face, right on the +x face.
		front1.setTexture(front);
		up1.setTexture(up);
		side1.setTexture(left);
		side2.setTexture(right);
		back1.setTexture(back);
		down1.setTexture(down);

		// Merging gives one mesh that is built and drawn as a single object.
		box = Object3D.mergeAll(front1, up1, side1, side2, back1, down1);
		// The merged object has to be built before it is rendered.
		box.build();

		// Full ambient light with lighting mode 1 keeps the textures at their own colours whatever
		// lights exist.
		world.setAmbientLight(255, 255, 255);
		box.setLighting(1);
		world.addObject(box);
		// The far plane equals size, and cube corners lie about 0.87 * size from the centre, so
		// the whole box stays inside it.
		world.setClippingPlanes(1f, size);
	}
	
	/**
	 * Destroys all resources held by this object.
	 */
	public synchronized void dispose(){
		// The flag makes cleanup run once, including when finalize calls it again. Afterwards
		// render calls return at once.
		if (!disposed){
			// world becomes null below, so render must check disposed before it touches
			// this.world.
			world.removeAllObjects();
			box=null;
			world=null;
			disposed=true;
		}
	}
	
	/**
	 * Takes the camera from the given world, syncs it with the skybox camera and 
	 * renders the skybox.
	 */
	public void render(World world, FrameBuffer buffer){
		// After dispose this.world is null, so this return has to come first.
		if (disposed) return;
		// Only the camera orientation is copied. The skybox camera stays at the origin, so the box
		// never seems to get nearer.
		this.world.getCamera().getBack().setTo(world.getCamera().getBack());
		// Renders into the given buffer; what is drawn over it afterwards is up to the caller.
		this.world.renderScene(buffer);
		this.world.draw(buffer);	
	}
	
	/**
	 * dispose is synchronized and guarded by the flag, so a finalizer call after an explicit one
	 * does nothing.
	 */
	@Override
	protected void finalize() {
		dispose();
	}
}
