/*
 * Holds a rectangle as four doubles, low and high X and Y, read and changed through plain getters
 * and setters; toString prints them as minx, miny, maxx, maxy. Nothing checks that low is below
 * high.
 */
package org.sydezo.org;

/**
 * Envelope is the bounding box of a layer.
 * 
 */
public class Envelope
{

	private double dLowX, dLowY, dHighX, dHighY;

	/**
	 * All four bounds stay 0.0 until set.
	 */
	public Envelope()
	{
		super();
	}

	public Envelope(double dLowX, double dLowY, double dHighX, double dHighY)
	{
		super();
		this.dLowX = dLowX;
		this.dLowY = dLowY;
		this.dHighX = dHighX;
		this.dHighY = dHighY;
	}

	public double getLowX()
	{
		return dLowX;
	}

	public double getLowY()
	{
		return dLowY;
	}

	public double getHighX()
	{
		return dHighX;
	}

	public double getHighY()
	{
		return dHighY;
	}

	public void setLowX(double dLowX)
	{
		this.dLowX = dLowX;
	}

	public void setLowY(double dLowY)
	{
		this.dLowY = dLowY;
	}

	public void setHighX(double dHighX)
	{
		this.dHighX = dHighX;
	}

	public void setHighY(double dHighY)
	{
		this.dHighY = dHighY;
	}

	@Override
	public String toString()
	{
		return "[minx = " + dLowX + ", miny = " + dLowY + ", maxx = " + dHighX
				+ ", maxy = " + dHighY + "]";
	}
}
