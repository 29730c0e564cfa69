/*
 * Checks that GeoFormat fills its pattern codes from a "lat,lon" string and returns input lacking
 * a comma or a decimal point in either part unchanged.
 */
package com.util.format;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeoFormatTest {

	@Test public void parseFillsTheCodesFromDigitPairs() {
		GeoFormat f = new GeoFormat("%al%da %ma'%sa.%ra\" %ol%do %mo'%so");
		assertEquals("S45 12'34.56\" E120 00'00", f.parse("-45.123456,120.5"));
		f.setPattern("%as%da,%an%da;%os%do,%on%do");
		assertEquals("+45,45;-7,-7", f.parse("45.1,-7.0"));
		for (String bad : new String[] {"45.1", "45,7.1", "45.1,7"}) {
			assertEquals(bad, f.parse(bad));
		}
	}
}
