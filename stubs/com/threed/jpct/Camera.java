// Stand-in for the jPCT 3D engine's camera: it keeps its position and orientation matrix.
package com.threed.jpct;

public class Camera {
	private SimpleVector position = new SimpleVector();
	private Matrix back = new Matrix();

	public void setPosition(float x, float y, float z) {
		position.set(x, y, z);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position.x, position.y, position.z);
	}

	/**
	 * Ignored; jPCT turns the camera.
	 */
	public void lookAt(SimpleVector target) { }

	public void setFOV(float fov) { }

	public Matrix getBack() {
		return back;
	}
}
