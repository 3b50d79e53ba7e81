/*
 * Provides a top-left corner counterpart to the parent LPartFlipMathV2 in which every override
 * does no work: the five geometry steps (flip point, flip corner, paths, page points and bend
 * points) have empty bodies, getBendRotation returns 0, and each shadow and point getter returns
 * null.
 */
package com.cyrinix.book.math.v2;

import com.cyrinix.book.math.Point;
import com.cyrinix.book.util.ShadowObject;

public class TLPartFlipMathV2 extends LPartFlipMathV2 {

	public TLPartFlipMathV2(FlipMathV2 fm) {
		super(fm);
	}
	
	protected void calculateFlipPoint() {}
	
	protected void calculatePageFlipCornerPoint() {}
	
	protected void createPaths() {}
	
	protected void calculatePagePoints() {}
	
	protected void calculateBendPoints() {}
	
	protected float getBendRotation() {
		return 0;
	}
	
	protected ShadowObject getSideEdgeShadowObject() {
		return null;
	}
	
	protected ShadowObject getEdgeShadowObject() {
		return null;
	}
	
	protected ShadowObject getFlipPageBackShadowObject() {
		return null;
	}
	
	protected Point getFlipPageBackPoint() {
		return null;
	}
	
	protected ShadowObject getStillPageShadowObject() {
		return null;
	}
	
	protected Point getFlipEndPoint() {
		return null;
	}
}
