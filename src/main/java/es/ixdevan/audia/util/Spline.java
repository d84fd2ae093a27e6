/*
 * Builds a monotone cubic Hermite interpolant. The factory computes secant slopes, averages them
 * into tangents at each point, and limits those tangents so each segment stays monotone.
 * interpolate then evaluates the Hermite basis on the segment containing the query. The x and y
 * arrays are stored as given, not copied.
 */
package es.ixdevan.audia.util;

/**
 * Spline c&uacute;bica mon&oacute;tona (Fritsch-Carlson): pasa por los puntos dados y no oscila entre ellos.
 */
public class Spline {

	private final float[] x;
	private final float[] y;

	/** Pendientes en cada punto */
	private final float[] m;

	private Spline(float[] x, float[] y, float[] m) {
		this.x = x;
		this.y = y;
		this.m = m;
	}

	/** Crea la spline; las x deben ser crecientes */
	public static Spline createMonotoneCubicSpline(float[] x, float[] y) {
		int n = x.length;
		// At least two points are required: with one point, d has length zero and d[0] throws.
		float[] d = new float[n - 1];
		float[] m = new float[n];
		for (int i = 0; i < n - 1; i++) {
			float h = x[i + 1] - x[i];
			// Repeated x values give a zero secant here instead of a division by zero.
			d[i] = h > 0 ? (y[i + 1] - y[i]) / h : 0f;
		}
		m[0] = d[0];
		m[n - 1] = d[n - 2];
		for (int i = 1; i < n - 1; i++)
			m[i] = (d[i - 1] + d[i]) * 0.5f;
		for (int i = 0; i < n - 1; i++) {
			if (d[i] == 0f) {
				m[i] = 0f;
				m[i + 1] = 0f;
			} else {
				float a = m[i] / d[i];
				float b = m[i + 1] / d[i];
				if (a < 0f)
					m[i] = 0f;
				if (b < 0f)
					m[i + 1] = 0f;
				float h = a * a + b * b;
				// Tangent ratios outside the circle of radius 3 are scaled back onto it. For a = 4
				// and b = 0, t is 0.75, so m[i] becomes 3 times d[i].
				if (h > 9f) {
					float t = 3f / (float) Math.sqrt(h);
					m[i] = t * a * d[i];
					m[i + 1] = t * b * d[i];
				}
			}
		}
		return new Spline(x, y, m);
	}

	/** Valor de la spline en xi (fuera del rango, el del extremo) */
	public float interpolate(float xi) {
		int n = x.length;
		if (xi <= x[0])
			return y[0];
		if (xi >= x[n - 1])
			return y[n - 1];
		int i = 0;
		// A linear scan, which cannot overrun because xi here is strictly between x[0] and x[n-1].
		while (xi >= x[i + 1])
			i++;
		float h = x[i + 1] - x[i];
		float t = (xi - x[i]) / h;
		float t2 = t * t, t3 = t2 * t;
		return (2 * t3 - 3 * t2 + 1) * y[i] + (t3 - 2 * t2 + t) * h * m[i]
				+ (-2 * t3 + 3 * t2) * y[i + 1] + (t3 - t2) * h * m[i + 1];
	}
}
