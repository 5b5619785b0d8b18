package app.math;

import app.callbacks2.MultiTaskHandler;

import java.math.RoundingMode;

/**
 * Integer arithmetic.
 */
public final class IntMath {

	/**
	 * Returns the quotient of dividing {@code p} by {@code q}, rounding using the specified rounding mode.
	 */
	public static int divide(int p, int q, RoundingMode mode) {
		// Throws NullPointerException for a null mode, even when no rounding is needed.
		mode.getClass();
		if (q == 0) {
			throw new ArithmeticException("/ by zero");
		}
		int div = p / q;
		// Division truncates toward zero, so rem has the sign of p; -7 / 2 gives div -3 and rem
		// -1.
		int rem = p - q * div;
		if (rem == 0) {
			return div;
		}
		// 1 when p and q have the same sign, else -1; for -7 / 2, FLOOR gives -4.
		int signum = 1 | ((p ^ q) >> (Integer.SIZE - 1));
		switch (mode) {
			case UNNECESSARY:
				// Only a nonzero remainder reaches here, so UNNECESSARY always throws.
				if (rem != 0) {
					throw new ArithmeticException(
							"mode was UNNECESSARY, but rounding was necessary");
				}
			case DOWN:
				return div;
			case FLOOR:
				return signum < 0 ? div + signum : div;
			case UP:
				return div + signum;
			case CEILING:
				return signum > 0 ? div + signum : div;
		}
		int absRem = Math.abs(rem);
		// The sign shows whether the remainder is below, at or above half the divisor; 7 / 2 gives
		// 1 - 1 = 0, a tie.
		int cmpRemToHalfDivisor = absRem - (Math.abs(q) - absRem);
		if (cmpRemToHalfDivisor == 0) {
			switch (mode) {
				case HALF_EVEN:
				case HALF_UP:
				case HALF_DOWN:
					// On a tie, HALF_UP moves away from zero, HALF_EVEN moves only when div is
					// odd, and HALF_DOWN stays; 5 / 2 gives 2 and 7 / 2 gives 4 under HALF_EVEN.
					return div + ((mode == RoundingMode.HALF_UP)
							| (mode == RoundingMode.HALF_EVEN) & ((div & 1) != 0)
							? signum : 0);
			}
		} else if (cmpRemToHalfDivisor > 0) {
			return div + signum;
		}
		return div;
	}

	/**
	 * Returns the base-2 logarithm of {@code x}, rounded according to the specified rounding mode.
	 */
	public static int log2(int x, RoundingMode mode) {
		if (x <= 0) {
			throw new IllegalArgumentException(MultiTaskHandler.concatIntStrings(x, "x (", ") must be > 0"));
		}
		switch (mode) {
			case UNNECESSARY:
				// A power of two falls through to the floor case, where the result is exact.
				boolean powerOf2 = (x > 0) & ((x & (x - 1)) == 0);
				if (!powerOf2) {
					throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
				}
			case FLOOR:
			case DOWN:
				// x = 5 has 29 leading zeros, giving 31 - 29 = 2.
				return Integer.SIZE - 1 - Integer.numberOfLeadingZeros(x);

			case CEILING:
			case UP:
				// x = 5 gives 32 - 29 = 3; x = 1 gives 0.
				return Integer.SIZE - Integer.numberOfLeadingZeros(x - 1);
			case HALF_DOWN:
			case HALF_UP:
			case HALF_EVEN:
				// Since sqrt(2) is irrational, log2(x) - logFloor cannot be exactly 0.5
				int leadingZeros = Integer.numberOfLeadingZeros(x);
				// floor(sqrt(2) * 2^31) as unsigned bits, brought down to the magnitude of x
				int cmp = (-1257966797 >>> leadingZeros) - x;
				int logFloor = Integer.SIZE - 1 - leadingZeros;
				// The sign bit of cmp is 1 only when x is above the threshold, which adds one to
				// the floor.
				return logFloor + (cmp >>> (Integer.SIZE - 1));
		}
		throw new AssertionError();
	}
}
