package com.quanora.aurora.util.mapping.beans;

/**
 * A box on the map: left and right longitudes, bottom and top latitudes.
 */
public class Bounds
{
	/**
	 * All four are Double objects, so a box not yet filled in holds nulls, not zeros.
	 */
	private Double left;
	private Double right;
	private Double top;
	private Double bottom;

	public Double getLeft() { return left; }
	public void setLeft(Double left) { this.left = left; }
	public Double getRight() { return right; }
	public void setRight(Double right) { this.right = right; }
	public Double getTop() { return top; }
	public void setTop(Double top) { this.top = top; }
	public Double getBottom() { return bottom; }
	public void setBottom(Double bottom) { this.bottom = bottom; }
}
