package com.elvator.common;

/**
 * One sample of a touch track: screen position and the time it was taken.
 */
public class Point {
	public int x;
	public int y;
	public long time;

	public Point(int x, int y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
