package ast.android.streamworksmobile.setting;

import android.graphics.drawable.GradientDrawable;

/**
 * This class is a simple helper to hold a gradient
 * for a color value.
 * 
 */
public class Gradient {
	
	private String color;
	private GradientDrawable gradient;

	/**
	 * Neither argument is checked for null.
	 */
	public Gradient(String color, GradientDrawable gradient) {
		super();
		this.color = color;
		this.gradient = gradient;
	}

	/**
	 * The color is kept as the string it was given; it is not parsed here.
	 */
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public GradientDrawable getGradient() {
		return gradient;
	}

	public void setGradient(GradientDrawable gradient) {
		this.gradient = gradient;
	}
}
