package com.util.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHandler {
    
    /**
     * map unclean to new string where long words outside of HTML tags are
     * broken by inserting breakText
     * @param unclean
     * @param maxLength
     * @param breakText
     */
    public static String breakLongWordsInHTML(final String unclean, 
    		                                  final int maxLength, 
    		                                  final String breakText) {
    	
    	StringBuffer goodtext = new StringBuffer(unclean.length() + 5);
    
    	// A tag runs from a "<" to the nearest ">" with no other "<" between. Tags are copied
    	// unchanged and only the text between them is broken.
    	Pattern pattern = Pattern.compile("(<[^<]+?>)");
    	Matcher matcher = pattern.matcher(unclean);
    	
    	int lastpos = 0;
    	// find(lastpos) resets the matcher and searches from lastpos, so each tag and text run is
    	// emitted once and in order.
    	while (matcher.find(lastpos)) {
    		if (matcher.start() > lastpos) {
    			String text = unclean.substring(lastpos, matcher.start());
    			goodtext.append(breakLongWords(text, maxLength, breakText));
    		}
    		lastpos = matcher.end();
    		goodtext.append(matcher.group(0));
    	}
    	// if there is still content left over, then process it
    	if (lastpos < unclean.length()) {
    		String text = unclean.substring(lastpos);
			goodtext.append(breakLongWords(text, maxLength, breakText));    		
    	}
    	return goodtext.toString();
    }
    
    /**
     * map unclean to new string where long words are broken by
     * inserting breakText
     * @param unclean
     * @param maxLength
     * @param breakText
     */
    public static String breakLongWords(final String unclean, final int maxLength, final String breakText) {
    	
    	StringBuffer goodtext = new StringBuffer(unclean.length() + 5);
    
    	// Whitespace and hyphens separate words and are copied through, so a hyphen also restarts
    	// the length count.
    	Pattern pattern = Pattern.compile("([\\s\\-])");
    	Matcher matcher = pattern.matcher(unclean);
    	
    	int lastpos = 0;
    	while (matcher.find(lastpos)) {
    		if (matcher.start() > lastpos) {
    			String text = unclean.substring(lastpos, matcher.start());
    			int chunk = 0;
    			// maxLength must be greater than zero, otherwise this loop never ends. Break text
    			// follows each full chunk but not the last: with maxLength 4, "abcdefghij" gives
    			// "abcd-efgh-ij" and "abcdefgh" gives "abcd-efgh".
    			while (text.length() > (chunk + 1) * maxLength) {
    				goodtext.append(text.substring(chunk * maxLength, (chunk + 1) * maxLength) + breakText);
    				chunk++;
    			}
    			// append the remainder
    			goodtext.append(text.substring(chunk * maxLength));
    		}
    		lastpos = matcher.end();
    		goodtext.append(matcher.group());
    	}
    	// if there is still content left over, then process it
    	if (lastpos < unclean.length()) {
    		String text = unclean.substring(lastpos);
			int chunk = 0;
			while (text.length() > (chunk + 1) * maxLength) {
				goodtext.append(text.substring(chunk * maxLength, (chunk + 1) * maxLength) + breakText);
				chunk++;
			}
			// append the remainder
			goodtext.append(text.substring(chunk * maxLength));
    	}
    	return goodtext.toString();
    }
    
    /**
     * map unclean to new string where long words are broken by
     * inserting a hyphen
     * @param unclean
     * @param maxLength
     */
    public static String breakLongWords(final String unclean, final int maxLength) {
    	return breakLongWords(unclean, maxLength, "-");
    }

    /**
     * surround all occurrences of tokens in text with markup defined by
     * prefix and suffix.
     * @param text
     * @param tokens
     * @param prefix
     * @param suffix
     * @return text including markup
     */
    public static String markWords(String text, final String[] tokens,
                                   final String prefix, final String suffix) {
         if (tokens == null || tokens.length == 0) {
             return text;
         }

         String pattern = "(?i)(?:";

         for (int i = 0; i < tokens.length; i++) {
             // Null and whitespace-only tokens are skipped. Accepted tokens are escaped in place,
             // so the caller's array is changed.
             if (tokens[i] != null && !tokens[i].matches("^\\s*$")) {
                 /* escape any regex metacharacters so that they are matched
                  * literally and not interpreted as metacharacters. */
                 tokens[i] = tokens[i].replaceAll(
                         "([\\*\\.\\+\\(\\)\\?\\^\\$\\|\\{\\}\\[\\]\\\\])",
                         "\\\\$1");
                 // "|" goes only between alternatives, never before the first.
                 if (!pattern.equals("(?i)(?:")) {
                     pattern += "|";
                 }
                 pattern += tokens[i];
             }
         }

         pattern += ")";

         StringBuffer markedText = new StringBuffer(text.length() + 100);
         
         // A pattern equal to this empty group means no token was usable, so the first pass is
         // skipped.
         if (!pattern.equals("(?i)(?:)")) {
	         int lastPos = 0;
	         Matcher m = Pattern.compile(pattern).matcher(text);
	         while (m.find(lastPos)) {
	
	             markedText.append(text.substring(lastPos, m.start()));
	
	             // check to see if the match lies inside a tag
	             int lastElmStart = markedText.lastIndexOf("<");
	             int lastElmEnd = markedText.lastIndexOf(">");
	             int textElmEnd = text.indexOf(">", m.start());
	             int textElmStart = text.indexOf("<", m.start());
	
	             // A match is left unmarked when the output so far has an unclosed "<" and the
	             // next ">" in the text comes before any next "<", meaning it sits inside a tag.
	             if (lastElmStart > lastElmEnd
	                     && (textElmStart == -1 || textElmStart > textElmEnd)
	                     && textElmEnd > 0) {
	
	                 markedText.append(m.group());
	
	             } else {
	                 markedText.append(prefix + m.group() + suffix);
	
	             }
	
	             lastPos = m.end();
	         }
	
	         if (lastPos < text.length()) {
	             markedText.append(text.substring(lastPos));
	         }
	         
	         text = markedText.toString();
         }
         markedText = new StringBuffer(text.length() + 100);
         int endPos;
         int lastPos = 0;
         // Second pass: each term element is replaced by its content wrapped in prefix and suffix,
         // and the element tags are dropped. Every opening tag needs a closing tag; otherwise
         // indexOf returns -1 and substring throws.
         Matcher m = Pattern.compile("<midadex_term>").matcher(text);
         while (m.find(lastPos)) {
        	 
        	markedText.append(text.substring(lastPos, m.start()));

            endPos = text.indexOf("</midadex_term>", m.end()); 
            String phrase = text.substring(m.end(), endPos);
            
            // drop any markup already inside the term before wrapping it
            phrase = phrase.replace(prefix, "").replace(suffix, "");
              
            markedText.append(prefix + phrase + suffix);
            
            lastPos = endPos + "</midadex_term>".length(); 
            
         }
         if (lastPos < text.length()) {
             markedText.append(text.substring(lastPos));
         }

         return markedText.toString();
    }    
    
}
