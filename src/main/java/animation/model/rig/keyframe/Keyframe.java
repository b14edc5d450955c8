package animation.model.rig.keyframe;

/**
 * One key of a track: at time (ms) the track has these values, {angle, axis x, axis y, axis z}.
 * A mode 1 key is reached by linear interpolation from the key before it; a mode 0 key holds the
 * values before it until its time, then its own.
 */
public class Keyframe {
	/**
	 * Only 0 holds; any other value interpolates, as valuesAt tests to.mode == 0.
	 */
	public int mode;
	public long time;
	public float[] values;
}
