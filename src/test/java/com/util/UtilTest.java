/*
 * Checks MapsList as a list of maps with key lookup, bulk list operations and key-based sorting,
 * the Compressor round trip along with the inputs it returns unchanged, and that GlobalID ids
 * count up by one.
 */
package com.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

	/**
	 * Maps without the key contribute the word "null" through StringBuilder.append.
	 */
	private static String keys(MapsList l, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size(); i++) {
			sb.append(l.getValue(i, key)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test public void mapsListAddsFindsAndSorts() {
		MapsList l = new MapsList();
		for (String s : new String[] {"b", "a", "c"}) {
			l.add("k", s);
			// Stores the character code (b=98, a=97, c=99) in the map just added by add("k", s),
			// as the later sort by "n" shows.
			l.put("n", Integer.valueOf(s.charAt(0)));
		}
		l.add(new HashMap());
		l.add("k", "aa");
		assertEquals("b", l.get("k", "b").get("k"));
		assertNull(l.get("k", "z"));
		// Maps lacking the sort key end up last in both directions: the empty map after ascending
		// "k", and "aa" and the empty map after descending "n".
		l.sort("k", MapsList.ASCENDING);
		assertEquals("a aa b c null", keys(l, "k"));
		l.sort("n", MapsList.DESCENDING);
		assertEquals("c b a aa null", keys(l, "k"));
		Map d1 = new HashMap(), d2 = new HashMap();
		d1.put("d", new Date(2000));
		d2.put("d", new Date(1000));
		MapsList dates = new MapsList();
		dates.add(d1);
		dates.add(d2);
		// Date values compare chronologically, so 1000 ms sorts before 2000 ms.
		dates.sort("d", MapsList.ASCENDING);
		assertSame(d2, dates.get(0));
		MapsList more = new MapsList();
		more.add("k", "x");
		// Inserting at index 1 raises the size from 5 to 6; removeAll brings it back to 5.
		assertTrue(l.addAll(1, more));
		assertEquals(1, l.indexOf(more.get(0)));
		assertTrue(l.containsAll(more));
		assertTrue(l.removeAll(more));
		assertEquals(5, l.size());
	}

	@Test public void compressorRoundTripsAndLeavesOtherDataAlone() throws Exception {
		byte[] text = new byte[1000];
		Arrays.fill(text, (byte) 'x');
		byte[] packed = Compressor.compress(text);
		assertTrue(packed.length < 100);
		assertTrue(new String(packed, "ISO-8859-1").startsWith(">}1000{<"));
		assertArrayEquals(text, Compressor.uncompress(packed));
		byte[] tiny = "ab".getBytes();
		// Inputs too small to pack, a malformed header and a lone '>' byte all come back as the
		// very same array.
		assertSame(tiny, Compressor.compress(tiny));
		assertSame(tiny, Compressor.uncompress(tiny));
		byte[] bad = ">}5{<zzzz".getBytes();
		assertSame(bad, Compressor.uncompress(bad));
		byte[] one = {62};
		assertSame(one, Compressor.uncompress(one));
	}

	@Test public void globalIdCountsUp() {
		long id = GlobalID.getInstance().getID();
		assertEquals(id + 1, GlobalID.getInstance().getID());
	}
}
