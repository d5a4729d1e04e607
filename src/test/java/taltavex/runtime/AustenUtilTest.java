/*
 * Checks the text-to-value helpers: decimal ints, longs beyond int range and doubles parse. "TRUE"
 * reads as true and "yes" as false. Trailing letters or a comma as decimal separator throw
 * NumberFormatException.
 */
package taltavex.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AustenUtilTest
{
	@Test
	public void convertsTextAndRejectsMalformedNumbers()
	{
		assertEquals(42, AustenUtil.toInt("42"));
		assertEquals(9000000000L, AustenUtil.toLong("9000000000"));
		assertEquals(2.5, AustenUtil.toDouble("2.5"), 0.0);
		assertTrue(AustenUtil.toBoolean("TRUE"));
		assertFalse(AustenUtil.toBoolean("yes"));
		assertThrows(NumberFormatException.class, () -> AustenUtil.toInt("4x"));
		assertThrows(NumberFormatException.class, () -> AustenUtil.toDouble("2,5"));
	}
}
