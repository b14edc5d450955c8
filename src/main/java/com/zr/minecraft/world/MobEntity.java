package com.zr.minecraft.world;

import android.graphics.PointF;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import animation.model.rig.keyframe.AnimatedModel;

/**
 * A mob that plays its walk and walks along its row of the landscape, cell by cell, turning back
 * before a cell at or below the water level (a tree's cell is marked -1, so it counts as water).
 */
public class MobEntity {
	/** The time a mob takes to cross one cell, in ms. */
	private static final long CELL_TIME = 1500;
	private AnimatedModel	model;
	private TerrainMesh		landscape;
	/**
	 * direction is +1 or -1. next is the column being walked to, and equals column when the mob is
	 * stuck.
	 */
	private int				column, row, next, direction = 1;
	private long			cellTime;
	/**
	 * placed is where the root was last put; place moves the root by the difference from it.
	 */
	private SimpleVector	placed = new SimpleVector(), from = new SimpleVector(), to = new SimpleVector();
	private PointF			angle = new PointF(), nextAngle = new PointF();

	/**
	 * The longitude and latitude are those that landscape.getPosition gave placeMobs for the
	 * mob's cell; the model's root stands where placeMobs put it.
	 */
	public MobEntity(AnimatedModel model, TerrainMesh landscape, float longitude, float latitude) {
		this.model = model;
		this.landscape = landscape;
		// getPosition's latitude is one step past the row.
		column = Math.round(longitude / landscape.getLonStep());
		row = Math.round(latitude / landscape.getLatStep()) - 1;
		// Starts placed at the cell's own position, where placeMobs already moved the root.
		landscape.getPosition(column, row, placed, angle);
		next = nextColumn();
	}

	public void update(long elapsed) {
		model.update(elapsed);
		cellTime += elapsed;
		// A long step crosses several cells. With 4000 ms, two cells pass and 1000 ms remains, so
		// t = 2/3.
		while (cellTime >= CELL_TIME) {
			cellTime -= CELL_TIME;
			column = next;
			next = nextColumn();
		}
		place((float) cellTime / CELL_TIME);
	}

	/**
	 * The next cell along the row, the columns wrapping round the globe. With water on both sides
	 * the mob stays where it is.
	 */
	private int nextColumn() {
		int columns = landscape.getColumns();
		for (int turn = 0; turn < 2; turn++) {
			// Adding columns keeps the index non-negative: column 0 walking at -1 gives columns -
			// 1.
			int c = (column + direction + columns) % columns;
			// Only a height strictly above the level is walkable; equal counts as water.
			if (landscape.getHeight(c, row) > landscape.getLevel())
				return c;
			// After two failed turns the direction is back where it started.
			direction = -direction;
		}
		return column;
	}

	/**
	 * Puts the root on the surface the given share of the way to the next cell, with the turns
	 * that placeMobs applies; a mob walking back is turned round first.
	 */
	private void place(float t) {
		Object3D root = model.getRoot();
		landscape.getPosition(column, row, from, angle);
		landscape.getPosition(next, row, to, nextAngle);
		// The turn is rebuilt from scratch each call, not added to the last one.
		root.clearRotation();
		if (direction < 0)
			root.rotateY((float) Math.PI);
		root.rotateX((float) Math.PI - angle.x);
		// A stuck mob gets no extra turn. Otherwise it turns by t times lonStep along its walk.
		root.rotateY(angle.y + (next == column ? 0 : direction * t * landscape.getLonStep()));
		float x = from.x + (to.x - from.x) * t;
		float y = from.y + (to.y - from.y) * t;
		float z = from.z + (to.z - from.z) * t;
		// The translation accumulates, so only the change since the last placement is applied.
		root.translate(x - placed.x, y - placed.y, z - placed.z);
		placed.set(x, y, z);
	}
}
