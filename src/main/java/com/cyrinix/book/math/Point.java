/*
 * Represents a mutable 2D point with float coordinates, compared through MathUtils.isEqual; NaP
 * holds NaN in both coordinates.
 */
package com.cyrinix.book.math;

import com.cyrinix.book.util.MathUtils;

public class Point {
	public static Point NaP = new Point(Float.NaN, Float.NaN);
	
	private float m_x;
	private float m_y;
	
	public Point(float x, float y){
		m_x = x;
		m_y = y;
	}
	
	public Point(Point rhs){
		this(rhs.m_x, rhs.m_y);
	}
	
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof Point) {
			Point point = (Point) obj;

			result = MathUtils.isEqual(m_x, point.m_x) && MathUtils.isEqual(m_y,
					point.m_y);
		}

		return result;
	}
	
	public String toString(){
		return String.format("X = %f  Y = %f", m_x, m_y);
	}
	
	public float getX(){
		return m_x;
	}
	
	public void setX(float x){
		m_x = x;
	}
	
	/**
	 * Shifts the coordinate in place by a delta, while setX replaces the value.
	 */
	public void stepX(float value){
		m_x += value;
	}
	
	public float getY(){
		return m_y;
	}
	
	public void setY(float y){
		m_y = y;
	}
	
	public void stepY(float value){
		m_y += value;
	}
}
