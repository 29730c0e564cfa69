/*
 * Covers Taxonomy, a tree of named nodes with URLs that can merge with another tree and draw
 * itself as HTML, and PropStore, a property set read from record XML. Taxonomy tests capture the
 * demo main's output, merge trees whose node names differ only in a "(n)" count, and check link
 * escaping and collapsible divs. PropStore tests sort through MultiKeyComparator and the store's
 * own compare methods, then edit props in place.
 */
package com.util.datastructures;

import static org.junit.Assert.*;

import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;
import com.util.MultiKeyComparator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class DataStructuresTest {

	@Test public void demoMainDrawsTheUnifiedTree() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Standard output is swapped for a buffer so the demo's HTML can be inspected; restoring
		// it in finally keeps a failure from leaving later tests printing into the buffer.
		System.setOut(new PrintStream(out, true));
		try {
			Taxonomy.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String html = out.toString();
		// Counting split pieces checks that exactly one <script block is written.
		assertEquals(1, html.split("<script").length - 1);
		for (String link : new String[] {"'url1.1' class='cssfile'>test1.1<", "'url1.2.1' class='cssfile'>test1.2.1<",
				"'url1.3' class='cssfile'>test1.3<", "'url2,1' class='cssfile'>test2.1<",
				"'url1.2' class='cssfile'><img src='remove' border=0 alt='Remove Criteria'>&nbsp;test1.2<"}) {
			assertTrue(link, html.contains(link));
		}
		// Nodes from the second tree are drawn after those of the first, so test1.3 precedes
		// test2.1.
		assertTrue(html.indexOf(">test1.3<") < html.indexOf(">test2.1<"));
		assertTrue(html.contains("<img src='ddend' width=10>&nbsp;\n</td><td align='left' valign='top' width='290'>\n<a href='url2,1'"));
	}

	@Test public void unifyMergesByNameWithoutCountAndMovesUnmatchedChildren() {
		// Red (1) and Red (4) match once counts are ignored, so a keeps its own name but gains b's
		// Dark child; Blue has no match and moves under a, with a as its first ancestor.
		Taxonomy a = new Taxonomy("Color (3)", "u", "c", false);
		a.addChild("Red (1)", "r", false);
		Taxonomy b = new Taxonomy("Color (5)", "u", "c", false);
		b.addChild("Red (4)", "r2", false);
		b.addChild("Blue", "bl", false);
		b.getChildren()[0].addChild("Dark", "d", false);
		// Roots with different names do not unify and the call returns false.
		assertFalse(a.unifyNodes(new Taxonomy("Size", "s", "c", false)));
		assertTrue(a.unifyNodes(b));
		Taxonomy[] kids = a.getChildren();
		assertEquals(2, kids.length);
		assertEquals("Red (1)", kids[0].getName());
		assertEquals("Dark", kids[0].getChildren()[0].getName());
		assertEquals("Blue", kids[1].getName());
		assertSame(a, kids[1].getAncestors()[0]);
	}

	@Test public void drawHidesClosedBranchesInAToggledDiv() {
		// The name and URL hold HTML-special characters: the name's quote and angle brackets come
		// out as entities and the URL's & as &amp;.
		Taxonomy t = new Taxonomy("Bob's <x>", "u?a=1&b=2", "c", false);
		t.addChild("kid", "k", false);
		// With the last flag false the closed child sits in a hidden div toggled from the parent's
		// link; with it true no div is written.
		String html = t.drawTaxonomy("m", "c", "s", "e", "r", 100, false);
		assertTrue(html.contains("onclick='displayelement(\"nodediv\")'>Bob&#39;s &lt;x&gt;</a>"));
		assertTrue(html.contains("<div id='nodediv' style='DISPLAY:none; width:100;'>"));
		assertTrue(html.endsWith("</div>\n"));
		assertFalse(t.drawTaxonomy("m", "c", "s", "e", "r", 100, true).contains("<div"));
		// Once any child is open the branch is drawn expanded with no hidden div.
		t.addChild("open", "o", true);
		html = t.drawTaxonomy("m", "c", "s", "e", "r", 100, false);
		assertFalse(html.contains("<div"));
		assertTrue(html.contains("<a href='u?a=1&amp;b=2' class='c'>"));
	}

	@Test public void drawGivesSameNamedBranchesTheirOwnDivs() {
		Taxonomy t = new Taxonomy("r", "u", "c", false);
		// The two branch names differ only in a quote and an underscore, yet each branch and its
		// grandchild get distinct div ids: node_0, node_1, node_0_0 and node_1_0.
		for (String b : new String[] {"a'", "a_"}) {
			t.addChild(b, "u", false);
			t.getChildren()[t.getChildren().length - 1].addChild("x", "u", false);
			t.getChildren()[t.getChildren().length - 1].getChildren()[0].addChild("y", "u", false);
		}
		String html = t.drawTaxonomy("m", "c", "s", "e", "r", 300, false);
		for (String id : new String[] {"node_0", "node_1", "node_0_0", "node_1_0"}) {
			assertEquals(id, 1, html.split("<div id='" + id + "div'").length - 1);
		}
	}

	/**
	 * The timeout turns a draw that never finishes on a five-deep chain at width 150 into a
	 * failure instead of a hang; one <BR> is expected.
	 */
	@Test(timeout = 10000) public void drawEndsForNodesDeeperThanTheWidthAllows() {
		Taxonomy t = new Taxonomy("r", "u", "c", false), n = t;
		for (int i = 0; i < 5; i++) {
			n.addChild("n" + i, "u", false);
			n = n.getChildren()[0];
		}
		assertEquals(1, t.drawTaxonomy("m", "c", "s", "e", "r", 150, true).split("<BR>").length - 1);
	}

	/**
	 * Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException at
	 * kv[i + 1].
	 */
	private static PropStore store(String... kv) {
		PropStore s = new PropStore();
		for (int i = 0; i < kv.length; i += 2) {
			s.addProp(kv[i], kv[i + 1]);
		}
		return s;
	}

	@Test public void propStoreReadsRecordsAndSortsByKeys() throws Exception {
		PropStore doc = new PropStore(DocumentHelper.parseText(
				"<record><p name='a'>1</p><p name='b'> 2 </p><q name='a'>3</q></record>"));
		// Two distinct names give size 2, and "a" reads 3, so the later element with the same name
		// attribute replaces the earlier one whatever its tag.
		assertEquals(2, doc.size());
		assertEquals("3", doc.getProp("a"));
		doc.trimVals();
		// trimVals strips " 2 " to "2", and the absent key c prints as "null".
		assertEquals("3|2|null", doc.getDelimitedString(Arrays.asList("a", "b", "c"), "|"));
		Record rec = doc.toRecord();
		assertEquals(2, rec.pvals.size());
		for (PVal p : rec.pvals) {
			assertEquals(doc.getProp(p.name), p.value);
		}

		PropStore x = store("k", "b", "n", "1"), y = store("k", "a", "n", "2"), z = store("k", "b", "n", "0");
		List<PropStore> list = new ArrayList<PropStore>(Arrays.asList(x, y, z));
		// y sorts first on k=a; z and x tie on k=b, so n decides and 0 puts z before 1.
		Collections.sort(list, new MultiKeyComparator(Arrays.asList("k", "n")));
		assertEquals(Arrays.asList(y, z, x), list);
		// no store has a city: the names decide
		PropStore c = store("name", "c"), a = store("name", "a"), b = store("name", "b");
		list = new ArrayList<PropStore>(Arrays.asList(c, a, b));
		// No store has a city, so the second key decides the order.
		Collections.sort(list, new MultiKeyComparator(Arrays.asList("city", "name")));
		assertEquals(Arrays.asList(a, b, c), list);
		// A store holding the key sorts before one without it, in both argument orders.
		assertEquals(-1, store("k", "b").compareTo(store(), Arrays.asList("k")));
		assertEquals(1, store().compareTo(store("k", "b"), Arrays.asList("k")));
		try {
			// A non-PropStore argument makes the comparator throw ClassCastException.
			new MultiKeyComparator(Arrays.asList("k")).compare(x, "k");
			fail();
		} catch (ClassCastException expected) {
		}
		// compareToDiffKeys matches the first store's values under its keys against the second
		// store's values under other keys: 1 against 1 is 0, 1 against 2 is -1.
		assertEquals(0, store("a", "1").compareToDiffKeys(store("b", "1"), Arrays.asList("a"), Arrays.asList("b")));
		assertEquals(-1, store("a", "1").compareToDiffKeys(store("b", "2"), Arrays.asList("a"), Arrays.asList("b")));
		assertEquals(-1, store("x", "9").compareTo(store("x", "1", "y", "1")));
		// A null value sorts after "1".
		assertEquals(1, store("x", null).compareTo(store("x", "1")));
	}

	@Test public void propStoreEditsProps() {
		PropStore s = store("a", "x.c", "b", "xbc", "c", "keep");
		// Both "x.c" and "xbc" are removed, so the argument is matched against values as a pattern
		// where '.' stands for any character.
		s.removeAll("x.c");
		assertEquals(1, s.size());
		s.removeAll("x.");
		assertEquals("keep", s.getProp("c"));
		// appendProp extends c to "keep!" and creates d. addAll leaves the existing c alone but
		// adds e. renameProp then moves e's value to f, leaving e null.
		s.appendProp("c", "!");
		s.appendProp("d", "new");
		s.addAll(store("c", "other", "e", "5"));
		s.renameProp("e", "f");
		assertEquals("keep!|new|5|null", s.getDelimitedString(Arrays.asList("c", "d", "f", "e"), "|"));
		// getProps gives one entry per requested name, including the absent zz.
		assertEquals(2, s.getProps(Arrays.asList("c", "zz")).size());
	}
}
