package com.talrivik.tosing.common.utils.Bitmap;

/**
 * 常用函数
 */
public class Function {
	
	/**
	 * t ∈ [tLow, tHigh]
	 * tLow <= tHigh
	 */
	public static int FClamp(int t, int tLow, int tHigh) {
		return (t >= tHigh) ? tHigh : ((t <= tLow) ? tLow : t);
	}
	
	/**
	 * t ∈ [tLow, tHigh]
	 * tLow <= tHigh
	 */
	public static double FClampDouble(double t, double tLow, double tHigh) {
		return (t < tHigh) ? ((t > tLow) ? t : tLow) : tHigh;
	}
	
	/**
	 * 0-255
	 */
	public static int FClamp0255(double d) {
		// Clamps first, then adds 0.5 before truncating, so 127.5 becomes 128 and -3 becomes 0.
		return (int) (FClampDouble(d, 0, 255) + 0.5);
	}
}
