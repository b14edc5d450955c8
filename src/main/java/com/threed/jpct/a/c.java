package com.threed.jpct.a;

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
public class c implements Serializable {
	/**
	 * A separate world holds only the skybox, so it gets its own camera and clipping range apart
	 * from the main scene.
	 */
	private World a = null;
	private Object3D b = null;
	private boolean c = false;
	
	/**
	 * Creates the six planes that make up the skybox. The parameters
	 * can be any name registered via {@link TextureManager#addTexture(String, Texture)}.
	 * The size gives the edge length of the cube.
	 */
	public c(String left, String front, String right, String back, String bottom, String top, float size) {
		a = new World();

		b = Object3D.createDummyObj();
		TextureManager texMan = TextureManager.getInstance();
		Texture texLeft=texMan.getTexture(left);
		Texture texFront=texMan.getTexture(front);
		Texture texBack=texMan.getTexture(back);
		Texture texRight=texMan.getTexture(right);
		Texture texBottom=texMan.getTexture(bottom);
		Texture texTop=texMan.getTexture(top);
		
		// If any texture is missing the constructor stops here; b stays an empty dummy object that
		// is never added to a, so rendering shows no skybox.
		if (texLeft == null || texRight == null 
				|| texFront == null || texBack == null 
				|| texBottom == null || texTop == null){
			Logger.log("Skybox textures not found!",1);
			return;
		}
		
		// Clamping stops edge texels from wrapping to the opposite side of a texture, which would
		// show seams where faces meet.
		texLeft.setClamping(true);
		texFront.setClamping(true);
		texBack.setClamping(true);
		texRight.setClamping(true);
		texBottom.setClamping(true);
		texTop.setClamping(true);
		
		Object3D front1= Primitives.getPlane(1,size);
		Object3D side1= Primitives.getPlane(1,size);
		Object3D side2= Primitives.getPlane(1,size);
		Object3D back1= Primitives.getPlane(1,size);
		Object3D top1= Primitives.getPlane(1,size);
		Object3D bottom1= Primitives.getPlane(1,size);

		// The angles are pi/2 and pi radians. rotateMesh bakes each rotation into the vertices and
		// clearRotation then resets the transform, so the translations below move along world
		// axes.
		top1.rotateX(1.5707964f);
		bottom1.rotateX(-1.5707964f);
		bottom1.rotateY(-1.5707964f);
		side1.rotateY(-1.5707964f);
		side2.rotateY(1.5707964f);
		back1.rotateX(-3.1415927f);
		back1.rotateZ(-3.1415927f);
		top1.rotateY(-1.5707964f);

		top1.rotateMesh();
		bottom1.rotateMesh();
		side1.rotateMesh();
		side2.rotateMesh();
		back1.rotateMesh();

		front1.clearRotation();
		bottom1.clearRotation();
		top1.clearRotation();
		side1.clearRotation();
		side2.clearRotation();
		back1.clearRotation();

		// Each face is pushed out by half the edge length, so with size 100 the faces sit at ±50.
		front1.translate(0,0,size/2f);
		back1.translate(0,0,-size/2f);
		side1.translate(-size/2f,0,0);
		side2.translate(size/2f,0,0);
		bottom1.translate(0,-size/2f,0);
		top1.translate(0,size/2f,0);

		front1.translateMesh();
		bottom1.translateMesh();
		top1.translateMesh();
		side1.translateMesh();
		side2.translateMesh();
		back1.translateMesh();

		front1.setTexture(front);
		bottom1.setTexture(bottom);
		side1.setTexture(left);
		side2.setTexture(right);
		back1.setTexture(back);
		top1.setTexture(top);

		// Merging gives one mesh that is built and drawn as a single object.
		b = Object3D.mergeAll(front1, bottom1, side1, side2, back1, top1);
		b.build();

		// Full ambient light with lighting mode 1 keeps the textures at their own colours whatever
		// lights exist.
		a.setAmbientLight(255, 255, 255);
		b.setLighting(1);
		a.addObject(b);
		// The far plane equals size, and cube corners lie about 0.87 * size from the centre, so
		// the whole box stays inside it.
		a.setClippingPlanes(1f, size);
	}
	
	/**
	 * Destroys all resources held by this object.
	 */
	public synchronized void a(){
		// The flag makes cleanup run once, including when finalize calls it again. Afterwards
		// render calls return at once.
		if (!c){
			a.removeAllObjects();
			b=null;
			a=null;
			c=true;
		}
	}
	
	/**
	 * Takes the camera from the given world, syncs it with the skybox camera and 
	 * renders the skybox.
	 */
	public void a(World world, FrameBuffer buffer){
		if (c) return;
		// Only the camera orientation is copied. The skybox camera stays at the origin, so the box
		// never seems to get nearer.
		a.getCamera().getBack().setTo(world.getCamera().getBack());
		a.renderScene(buffer);
		a.draw(buffer);	
	}
	
	@Override
	protected void finalize() {
		a();
	}
}
