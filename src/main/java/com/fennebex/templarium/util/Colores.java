package com.fennebex.templarium.util;

/**
 * Colour helpers; the blend is the one in Util.
 */
public class Colores {

	/**
	 * Same as Util.fusionarColores: ratio 1 gives c1, ratio 0 gives c2.
	 */
	public static int fusionarColores(int c1, int c2, float ratio) {
		return Util.fusionarColores(c1, c2, ratio);
	}
}
