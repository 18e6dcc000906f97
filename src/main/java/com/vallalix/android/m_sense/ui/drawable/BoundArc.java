/*
 * Holds the two points where the bounding lines meet, measured against the owning
 * ArcGraphDrawable's centre, and turns them into a start angle and a sweep angle in degrees. The
 * angles are recomputed only through setLineIntersects; the single-coordinate setters leave them
 * as they are.
 */
package com.vallalix.android.m_sense.ui.drawable;

public class BoundArc {

	private ArcGraphDrawable center;
	private Float value;
	protected int upperLineIntersectY;
	protected int upperLineIntersectX;
	protected int lowerLineIntersectY;
	protected int lowerLineIntersectX;
	private int color;
	private double startAngle;
	private double sweepAngle;

	public BoundArc(ArcGraphDrawable center) {
		this.center = center;
	}

	/**
	 * Returns false and keeps the current angles when all four coordinates equal the stored ones.
	 */
	public boolean setLineIntersects(int lowerY, int lowerX, int upperY, int upperX) {
		boolean changed = true;
		if (lowerLineIntersectX == lowerX
			&& lowerLineIntersectY == lowerY
			&& upperLineIntersectX == upperX
			&& upperLineIntersectY == upperY) {
			changed = false;
		}
		if (changed) {
			setLowerLineIntersectLeft(lowerX);
			setLowerLineIntersectTop(lowerY);
			setUpperLineIntersectLeft(upperX);
			setUpperLineIntersectTop(upperY);
			computeAngles();
		}
		return changed;
	}

	public int getUpperLineIntersectY() {
		return upperLineIntersectY;
	}

	public void setUpperLineIntersectTop(int intersect) {
		this.upperLineIntersectY = intersect;
	}

	public int getUpperLineIntersectX() {
		return upperLineIntersectX;
	}

	public void setUpperLineIntersectLeft(int intersect) {
		this.upperLineIntersectX = intersect;
	}

	public int getLowerLineIntersectY() {
		return lowerLineIntersectY;
	}

	public void setLowerLineIntersectTop(int intersect) {
		this.lowerLineIntersectY = intersect;
	}

	public int getLowerLineIntersectX() {
		return lowerLineIntersectX;
	}

	public void setLowerLineIntersectLeft(int intersect) {
		this.lowerLineIntersectX = intersect;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public Float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public double getSweepAngle() {
		return sweepAngle;
	}

	public double getStartAngle() {
		return startAngle;
	}

	private void computeAngles() {
		// Y deltas are the centre minus the point, so points above the centre give positive
		// angles; x deltas are absolute, which maps both points into -90..90 degrees.
		int deltaYStart = center.getCenterY() - lowerLineIntersectY;
		int deltaXStart = Math.abs(lowerLineIntersectX - center.getCenterX());
		int deltaYEnd = center.getCenterY() - upperLineIntersectY;
		int deltaXEnd = Math.abs(upperLineIntersectX - center.getCenterX());

		// For example, with centre (100,100), lower point (150,100) and upper point (150,50) the
		// start is 0 and the sweep 45; if either point lies directly above or below the centre,
		// the previous angles are kept.
		if (deltaXStart != 0 && deltaXEnd != 0) {
			startAngle = java.lang.Math.toDegrees(java.lang.Math.atan2(deltaYStart, deltaXStart));
			sweepAngle = java.lang.Math.toDegrees(java.lang.Math.atan2(deltaYEnd, deltaXEnd)) - startAngle;
		}
	}
}
