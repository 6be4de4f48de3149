package com.renrelio.aurazero.fragment.colorlight;

/**
 * Where the dial of LightFragment lies on the screen, once it has been laid out.
 */
public class CircleData {

	private float radius;
	private float centerX;
	private float centerY;

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}
}
