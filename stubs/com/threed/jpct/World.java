// Stand-in for the jPCT 3D engine's scene: it keeps its objects and camera; it draws nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private List<Object3D> objects = new ArrayList<Object3D>();
	private Camera camera = new Camera();

	/**
	 * Gives list index; jPCT gives object id.
	 */
	public int addObject(Object3D object) {
		objects.add(object);
		return objects.size() - 1;
	}

	public List<Object3D> getObjects() {
		return objects;
	}

	public void removeAllObjects() {
		objects.clear();
	}

	public void dispose() {
		removeAllObjects();
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int r, int g, int b) { }

	public void setClippingPlanes(float near, float far) { }

	public void renderScene(FrameBuffer buffer) { }

	public void draw(FrameBuffer buffer) { }
}
