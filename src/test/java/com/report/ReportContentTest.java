/*
 * Parses small XML snippets with dom4j into report content elements and checks what they render
 * against a property source. Conditions, formatted values, IF/THEN/ELSE and hidden content are
 * built from markup and read through the Props helper from ReportConfigTest. That helper hands
 * back display values upper-cased and evaluation values as given. The last test splits free column
 * text into a mixed element list and round-trips a column's content XML.
 */
package com.report;

import static org.junit.Assert.*;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import com.report.ReportConfigTest.Props;

public class ReportContentTest {

    /**
     * The root tag picks which element subclass the factory returns, so callers cast to the type
     * that tag yields; malformed markup throws from parseText before the factory is reached.
     */
    static ReportContentElement element(String xml) throws Exception {
        return ReportContentElement.getContentElement(DocumentHelper.parseText(xml).getRootElement());
    }

    @Test
    public void conditionOperators() throws Exception {
        // A, operator, B, expected result of "PROPERTY A operator PROPERTY B"; null means the property is missing
        String[][] table = { { "x", "EXISTS", null, "true" }, { null, "EXISTS", null, "false" },
            { null, "IS NULL", null, "true" }, { "", "IS NULL", null, "false" },
            { "1.0", "==", "1", "true" }, { "abc", "==", "abc", "true" }, { null, "==", null, "true" }, { null, "==", "1", "false" },
            { "1", "!=", "1.00", "false" }, { "abc", "!=", "abd", "true" },
            { "10", ">", "9", "true" }, { "9", ">=", "9", "true" }, { "-1", "<", "2", "true" }, { "2", "<=", "2", "true" },
            { "b", ">", "a", "false" } };
        for (String[] row : table) {
            // The operator is element text, so "<" must be escaped; operators containing an S
            // (EXISTS, IS NULL) take one operand and get no right-hand property.
            String xml = ReportConfigTest.cond("A", row[1].replace("<", "&lt;"), row[1].contains("S") ? null : "<PROPERTY>B</PROPERTY>");
            ReportCondition cond = new ReportCondition(DocumentHelper.parseText(xml).getRootElement());
            // The joined row is the failure message, so a failing case names its own operands. The
            // table expects numeric operands to compare by value (1.0 equals 1, 1 equals 1.00)
            // while the non-numeric "b" > "a" gives false.
            assertEquals(String.join(" ", row), Boolean.valueOf(row[3]), cond.evaluate(new Props("A", row[0], "B", row[2])));
        }
    }

    @Test
    public void formattedContent() throws Exception {
        // format, value, rendered content (display values are upper-cased by Props)
        String[][] table = { { ReportFormattedElement.PRICEFORMAT, "1234.5", "$1,234.50" },
            { ReportFormattedElement.PRICEFORMAT, "<b>-0.5</b>", "<B>-$0.50</B>" },
            { ReportFormattedElement.PRICEFORMAT, "n/a", "" }, { ReportFormattedElement.PRICEFORMAT, null, "" },
            { ">%^%%%/yyyyMMdd%|%dd.MM.yyyy%^%<", "20240131", "31.01.2024" },
            { ">%^%%%|[%-4s]%^%<", "ab", "[AB  ]" }, { "<B>%^%%%$#%^%</B>", "<b>12</b>", "<B>12</B>" },
            { ReportFormattedElement.GEOCODEFORMAT, "45.123456,-93.25", "45.1234 N, 93.2500 W" } };
        for (String[] row : table) {
            // CDATA lets formats that hold markup characters reach the element unescaped; a
            // FORMATTED_CONTENT root yields a ReportFormattedElement, which the cast relies on.
            ReportFormattedElement elm = (ReportFormattedElement) element("<FORMATTED_CONTENT><FORMATTED_ELEMENT><PROPERTY>V</PROPERTY>"
                + "</FORMATTED_ELEMENT><FORMAT><![CDATA[" + row[0] + "]]></FORMAT></FORMATTED_CONTENT>");
            // Per the table, PRICEFORMAT turns 1234.5 into $1,234.50, renders both the non-numeric
            // "n/a" and a missing value as empty, and keeps surrounding markup from the value.
            assertEquals(row[0] + " " + row[1], row[2], elm.getContent(new Props("V", row[1])));
        }
    }

    @Test
    public void ifThenElseAndHidden() throws Exception {
        // The left side of the condition is wrapped in HIDDEN_CONTENT, so the condition must still
        // read the price through an element that renders as empty.
        String cond = ReportConfigTest.cond("PRICE", "&gt;", "<TEXT>100</TEXT>")
            .replace("<PROPERTY>PRICE</PROPERTY>", "<HIDDEN_CONTENT><PROPERTY>PRICE</PROPERTY></HIDDEN_CONTENT>");
        ReportContentElement ifElse = element("<IF>" + cond + "<THEN><TEXT>dear </TEXT><PROPERTY>NAME</PROPERTY></THEN><ELSE><TEXT>cheap</TEXT></ELSE></IF>");
        ReportContentElement ifOnly = element("<IF>" + cond + "<THEN><TEXT>dear</TEXT></THEN></IF>");
        Props dear = new Props("PRICE", "150", "NAME", "smith"), cheap = new Props("PRICE", "50", "NAME", "smith");
        assertEquals("dear SMITH", ifElse.getContent(dear));
        // getContent uses display values (SMITH) while getEvalContent uses the raw ones (smith).
        assertEquals("dear smith", ifElse.getEvalContent(dear));
        assertEquals("cheap", ifElse.getContent(cheap));
        // With no ELSE and a false condition the rendered text is empty but the evaluated content
        // is null.
        assertEquals("", ifOnly.getContent(cheap));
        assertNull(ifOnly.getEvalContent(cheap));
        // Hidden content prints nothing yet still evaluates to the wrapped value, here 150.
        ReportContentElement hidden = element("<HIDDEN_CONTENT><PROPERTY>PRICE</PROPERTY></HIDDEN_CONTENT>");
        assertEquals("", hidden.getContent(dear));
        assertEquals("150", hidden.getEvalContent(dear));
    }

    @Test
    public void columnParseOfMixedContent() throws Exception {
        // The operator ">=" sits unescaped in element text, which XML allows for ">", and the THEN
        // and ELSE branches hold bare text instead of TEXT elements.
        String ifXml = "<IF><CONDITION><CONDITION_PROPERTY><PROPERTY>PRICE</PROPERTY></CONDITION_PROPERTY><OPERATOR>>=</OPERATOR>"
            + "<CONDITION_VALUE><TEXT>100</TEXT></CONDITION_VALUE></CONDITION><THEN>dear <FORMATTED_CONTENT><FORMATTED_ELEMENT>"
            + "<PROPERTY>PRICE</PROPERTY></FORMATTED_ELEMENT><FORMAT>" + ReportFormattedElement.PRICEFORMAT
            + "</FORMAT></FORMATTED_CONTENT></THEN><ELSE>cheap</ELSE></IF>";
        // The input mixes plain text, a PROPERTY, an unknown <i> tag, hidden content, an IF and a
        // lower-case, unclosed <property> tag; the expected type list shows the <i> run and the
        // trailing lower-case text become plain TextElements passed through verbatim.
        List<ReportContentElement> elms = ReportColumn.parse("Hi <PROPERTY>NAME</PROPERTY>, <i>x</i><HIDDEN_CONTENT><PROPERTY>ID"
            + "</PROPERTY></HIDDEN_CONTENT>" + ifXml + " <property>open\n");
        String types = "", dear = "", cheap = "";
        for (ReportContentElement elm : elms) {
            types += elm.getClass().getSimpleName().replace("Report", "") + " ";
            // PRICE 1500 meets ">= 100" so THEN renders "dear $1,500.00", while 15 falls to ELSE;
            // the hidden ID 7 adds nothing to either string.
            dear += elm.getContent(new Props("NAME", "smith", "ID", "7", "PRICE", "1500"));
            cheap += elm.getContent(new Props("NAME", "smith", "ID", "7", "PRICE", "15"));
        }
        assertEquals("TextElement PropertyElement TextElement HiddenElement IfElement TextElement ", types);
        assertEquals("Hi SMITH, <i>x</i>dear $1,500.00 <property>open\n", dear);
        assertEquals("Hi SMITH, <i>x</i>cheap <property>open\n", cheap);
        // trailing white space is dropped; a TEXT element's tags are taken off
        elms = ReportColumn.parse("<TEXT>a</TEXT> \n");
        assertEquals(1, elms.size());
        // A TEXT element reads no property, so null is passed as the property source.
        assertEquals("a", elms.get(0).getContent(null));
        // a column's content XML parses back the same: escaped operator, CDATA format, IF without ELSE
        ReportColumn col = new ReportColumn(DocumentHelper.parseText("<COLUMN ALIGN=\"LEFT\"><IF>" + ReportConfigTest.cond("P", "&lt;", "<TEXT>5</TEXT>")
            + "<THEN><FORMATTED_CONTENT><FORMATTED_ELEMENT><PROPERTY>P</PROPERTY></FORMATTED_ELEMENT><FORMAT><![CDATA["
            + ReportFormattedElement.PRICEFORMAT + "]]></FORMAT></FORMATTED_CONTENT></THEN></IF></COLUMN>").getRootElement());
        // Reparsing the generated XML must give identical XML, proving the escaped "<" operator,
        // the CDATA format and the IF without ELSE all survive serialization.
        String xml = col.getContentXML();
        col.setContent(xml);
        assertEquals(xml, col.getContentXML());
        // P is 3, below 5, so the THEN branch renders the price format as $3.00.
        assertEquals("$3.00", col.getContentElement(0).getContent(new Props("P", "3")));
    }
}
