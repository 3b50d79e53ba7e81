package com.cyrinix.book.util;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.book.math.Point;

/**
 * One shadow of a page flip: a gradient drawn in bounds after the canvas is rotated by angle
 * around rotatePoint, clipped to path where the flip maths give one.
 */
public class ShadowObject {
    public GradientDrawable drawable;

    public Point rotatePoint;

    public Rect bounds;

    public float angle;

    /**
     * Left null when no clip applies.
     */
    public Path path;
}
