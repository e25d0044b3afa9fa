/*
 * Stand-in for DoubleUtil of the ministry's Facturae desktop application, which no package
 * registry serves. It holds only the member that VisualizadorMityc calls.
 */
package es.mityc.appfacturae.utils.io;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtil {

	/**
	 * Rounds to `decimals` fraction digits, halves away from zero, starting from the double's
	 * shortest decimal form: round(2.675, 2) is 2.68.
	 */
	public static Double round(Double d, int decimals) {
		return BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}
}
