package com.elvator.common;

/**
 * Touch sample of the keypad tracks; the recognisers shift copies of it in place, so it can be
 * copied from another sample.
 */
public class Point2 extends Point {

	public Point2(int x, int y, long time) {
		super(x, y, time);
	}

	public Point2(Point2 other) {
		super(other.x, other.y, other.time);
	}

	/** Takes over the position and time of other. */
	public void set(Point2 other) {
		x = other.x;
		y = other.y;
		time = other.time;
	}
}
