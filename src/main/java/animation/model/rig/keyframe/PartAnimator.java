package animation.model.rig.keyframe;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one part of a model by its tracks' angles about their axes, through the part's rotation
 * pivot.
 */
public class PartAnimator {
	private Object3D part;
	private List<KeyframeTrack> tracks = new ArrayList<KeyframeTrack>();

	public PartAnimator(Object3D part) {
		this.part = part;
	}

	public void addTrack(KeyframeTrack track) {
		tracks.add(track);
	}

	/**
	 * Sets the part's turn for the given time (ms), in place of the previous one.
	 */
	public void animate(long time) {
		// Clearing first makes each call set the turn afresh instead of adding to the last
		// frame's.
		part.clearRotation();
		for (KeyframeTrack track : tracks) {
			float[] v = track.valuesAt(time);
			// Rotations do not commute, so the tracks' order of adding sets the result.
			part.rotateAxis(new SimpleVector(v[1], v[2], v[3]), v[0]);
		}
	}
}
