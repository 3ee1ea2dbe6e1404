/*
 * Plain data holder pairing two rectangles, a score starting at zero and two point arrays;
 * toString prints only bound.
 */
package com.telbera.meshequ.util.face;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
	public Rect bound = new Rect();
	public Rect raw_bound = new Rect();
	public float score=0;
	public Point[] point;
	public Point[]  raw_point;
	
	@Override
	public String toString() {
		return bound.toString(); 
	}
}
