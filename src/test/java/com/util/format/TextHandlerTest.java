/*
 * Checks that TextHandler breaks words longer than a limit with a separator while leaving tag text
 * alone, and that markWords wraps matching terms case-insensitively outside tags.
 */
package com.util.format;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextHandlerTest {

	@Test public void breakLongWordsOutsideTags() {
		assertEquals("abcd-efgh-ij xy-abcd-e", TextHandler.breakLongWords("abcdefghij xy-abcde", 4));
		assertEquals("<a href='zzzzzzzz'>abc|def</a> ghi|j",
				TextHandler.breakLongWordsInHTML("<a href='zzzzzzzz'>abcdef</a> ghij", 3, "|"));
	}

	@Test public void markWordsSkipsTagsAndWrapsTerms() {
		String[] tokens = {"cat", null, " ", "a.b"};
		assertEquals("<em>Cat</em> <b class='cat'><em>cat</em></b> <em>a.b</em> axb",
				TextHandler.markWords("Cat <b class='cat'>cat</b> a.b axb", tokens, "<em>", "</em>"));
		// markWords rewrites the caller's token array, escaping the dot in "a.b" so it matches
		// only a literal dot and "axb" stays unmarked.
		assertEquals("a\\.b", tokens[3]);
		assertEquals("x <em>big cat</em>",
				TextHandler.markWords("x <midadex_term>big <em>cat</em></midadex_term>", new String[] {"zz"}, "<em>", "</em>"));
		assertEquals("same", TextHandler.markWords("same", null, "<em>", "</em>"));
	}
}
