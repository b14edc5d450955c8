// Stand-in for the jPCT 3D engine's object: it keeps the rotation, translation and children that
// the calls set; meshes, textures and lighting belong to the renderer, which is not rebuilt.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class Object3D {
	private Matrix rotation = new Matrix();
	private SimpleVector translation = new SimpleVector();
	private List<Object3D> children = new ArrayList<Object3D>();

	public Object3D(float[] coords, float[] uvs, int[] indices, int textureId) { }

	public Object3D(int maxTriangles) { }

	public static Object3D createDummyObj() {
		return new Object3D(0);
	}

	/**
	 * Ignores its arguments and returns an empty object; jPCT merges them.
	 */
	public static Object3D mergeAll(Object3D... objects) {
		return new Object3D(0);
	}

	public Object3D cloneObject() {
		Object3D clone = new Object3D(0);
		clone.rotation.setTo(rotation);
		clone.translate(translation);
		return clone;
	}

	public void build() { }

	public void setRotationPivot(SimpleVector pivot) { }

	public void rotateX(float angle) {
		rotateAxis(new SimpleVector(1, 0, 0), angle);
	}

	public void rotateY(float angle) {
		rotateAxis(new SimpleVector(0, 1, 0), angle);
	}

	public void rotateZ(float angle) {
		rotateAxis(new SimpleVector(0, 0, 1), angle);
	}

	public void rotateAxis(SimpleVector axis, float angle) {
		rotation.rotateAxis(axis, angle);
	}

	public void clearRotation() {
		rotation.setIdentity();
	}

	public Matrix getRotationMatrix() {
		return rotation;
	}

	/** Bakes the rotation into the mesh: the object's own rotation is left as it is. */
	public void rotateMesh() { }

	public void translateMesh() { }

	public void translate(SimpleVector v) {
		translate(v.x, v.y, v.z);
	}

	public void translate(float x, float y, float z) {
		translation.set(translation.x + x, translation.y + y, translation.z + z);
	}

	public SimpleVector getTranslation() {
		return new SimpleVector(translation.x, translation.y, translation.z);
	}

	public void addChild(Object3D child) {
		children.add(child);
	}

	public List<Object3D> getChildren() {
		return children;
	}

	public void setTexture(String name) { }

	public void setTransparency(int transparency) { }

	public void setLighting(int mode) { }
}
