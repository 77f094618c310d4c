package etri.fido.utility;

import java.util.Objects;

/**
 * Comparison helper of the authenticator commands' sameAs/matches checks.
 */
public class FIDODebug {

	/** Null-safe equality that compares arrays (also nested ones) by content. */
	public static boolean equal(Object a, Object b) {
		// Two nulls are equal. Arrays, nested ones included, compare by element.
		return Objects.deepEquals(a, b);
	}
}
