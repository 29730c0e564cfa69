/*
 * Builds ReportConfig from an XML report definition given as a string, a file or a dom4j node,
 * picks the record template whose conditions match a property map, and renders its table cells as
 * text. The definition holds a default template and a "Dear" template requiring TYPE equal to book
 * and PRICE of at least 100. Its cells mix text, properties, a formatted price, hidden content,
 * and an IF/THEN/ELSE on a null ID. Further tests check that asXML output reads back to the same
 * XML and that malformed pieces raise ReportException.
 */
package com.report;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportConfigTest {

    /** Eval values as given; display values upper-cased, so the two can be told apart. */
    static class Props extends HashMap<String, String> implements ReportPropertyMap {
        Props(String... kv) {
            for (int i = 0; i < kv.length; i += 2)
                put(kv[i], kv[i + 1]);
        }
        public String getEvalValue(String p) { return get(p); }
        /**
         * Upper-casing the display value shows in the output which of the two values a content
         * element used.
         */
        public String getDisplayValue(String p) { return get(p) == null ? null : get(p).toUpperCase(); }
    }

    /**
     * The report's own condition only requires TYPE to exist; ">=" is written as "&gt;=" because
     * it sits inside XML text.
     */
    static final String DEF = "<REPORT TITLE=\"Sales\"><CONDITIONS>" + cond("TYPE", "EXISTS", null) + "</CONDITIONS><HEADER NAME=\"Top\"/><RECORD>"
        + "<DEFAULT_TEMPLATE><TABLE><ROW><COLUMN ALIGN=\"LEFT\"><TEXT>- </TEXT><PROPERTY>NAME</PROPERTY></COLUMN></ROW></TABLE></DEFAULT_TEMPLATE>"
        + "<TEMPLATE NAME=\"Dear\"><CONDITIONS>" + cond("TYPE", "==", "<TEXT>book</TEXT>") + cond("PRICE", "&gt;=", "<TEXT>100</TEXT>")
        + "</CONDITIONS><TABLE BORDER=\"0\"><ROW><COLUMN WIDTH=\"20\" TITLE=\"Name\" ALIGN=\"RIGHT\"><PROPERTY>NAME</PROPERTY><TEXT>: </TEXT>"
        + "<FORMATTED_CONTENT><FORMATTED_ELEMENT><PROPERTY>PRICE</PROPERTY></FORMATTED_ELEMENT><FORMAT><![CDATA["
        + ReportFormattedElement.PRICEFORMAT + "]]></FORMAT></FORMATTED_CONTENT></COLUMN>"
        + "<COLUMN ALIGN=\"CENTER\"><HIDDEN_CONTENT><PROPERTY>ID</PROPERTY></HIDDEN_CONTENT><IF>" + cond("ID", "IS NULL", null)
        + "<THEN><TEXT>new</TEXT></THEN><ELSE><TEXT>#</TEXT><PROPERTY>ID</PROPERTY></ELSE></IF></COLUMN></ROW></TABLE>"
        + "<LINE Color=\"#000000\" Length=\"50\"/></TEMPLATE></RECORD><FOOTER/></REPORT>";

    /**
     * The CONDITION_VALUE element is left out when valueXml is null, as for EXISTS and IS NULL.
     */
    static String cond(String prop, String op, String valueXml) {
        return "<CONDITION><CONDITION_PROPERTY><PROPERTY>" + prop + "</PROPERTY></CONDITION_PROPERTY><OPERATOR>" + op + "</OPERATOR>"
            + (valueXml == null ? "" : "<CONDITION_VALUE>" + valueXml + "</CONDITION_VALUE>") + "</CONDITION>";
    }

    /** Renders each table cell of the matching template as its concatenated contents, cells joined by "|". */
    static String render(ReportConfig config, ReportPropertyMap props) {
        // The output starts with the template name and puts "|" before each cell; render elements
        // other than tables, such as LINE, are skipped.
        ReportTemplate template = config.getRecord().getMatchingTemplate(props);
        String out = template.getName();
        for (Object elm : template.getRenderElements())
            if (elm instanceof ReportTable)
                for (List<ReportColumn> row : ((ReportTable) elm).getRows())
                    for (ReportColumn col : row) {
                        out += "|";
                        for (Object content : col.getContents())
                            out += ((ReportContentElement) content).getContent(props);
                    }
        return out;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rendersMatchingTemplateOfDefinition() throws Exception {
        ReportConfig config = new ReportConfig(DEF);
        // NAME smith shows as SMITH, PRICE 1234.5 is formatted as $1,234.50, and ID 7 is present
        // so ELSE gives "#7"; the hidden ID adds nothing.
        assertEquals("Dear|SMITH: $1,234.50|#7", render(config, new Props("TYPE", "book", "NAME", "smith", "PRICE", "1234.5", "ID", "7")));
        // A PRICE of exactly 100 passes >=, and the missing ID takes the THEN branch.
        assertEquals("Dear|SMITH: $100.00|new", render(config, new Props("TYPE", "book", "NAME", "smith", "PRICE", "100")));
        // a failing condition (eval value, not display value, is compared) falls back to the default
        assertEquals("Default|- SMITH", render(config, new Props("TYPE", "BOOK", "NAME", "smith", "PRICE", "1234.5")));
        // 99.9 fails >= 100, so the default template, named "Default", renders instead.
        assertEquals("Default|- SMITH", render(config, new Props("TYPE", "book", "NAME", "smith", "PRICE", "99.9")));
    }

    @Test
    public void readsDefinitionFromFileStringAndNode() throws Exception {
        File file = tmp.newFile("report.xml");
        Files.write(file.toPath(), DEF.getBytes("UTF-8"));
        ReportConfig config = new ReportConfig(file);
        assertEquals("Sales", config.getTitle());
        // The default template is counted among the two templates, with Dear at index 0.
        assertEquals("Dear", config.getRecord().getTemplate(0).getName());
        assertEquals(2, config.getRecord().getTemplates().size());
        assertEquals(2, config.getRecord().getTemplate("Dear").getConditions().size());
        // A text node, not an element, is refused.
        assertThrows(ReportException.class, () -> new ReportConfig(DocumentHelper.createText("x")));
    }

    @Test
    public void asXMLRoundTrips() throws Exception {
        String xml = new ReportConfig(DEF).asXML();
        assertTrue(xml, xml.startsWith("<REPORT TITLE=\"Sales\"><CONDITIONS><CONDITION>"));
        assertTrue(xml, xml.contains("</CONDITIONS><HEADER NAME=\"Top\"/><RECORD><DEFAULT_TEMPLATE"));
        // Serialising adds Thickness="1", which the source did not give, and parsing the output
        // again gives the same string.
        assertTrue(xml, xml.contains("<LINE Color=\"#000000\" Thickness=\"1\" Length=\"50\"/></TEMPLATE></RECORD><FOOTER/></REPORT>"));
        assertEquals(xml, new ReportConfig(xml).asXML());
        // an empty ROW is kept, and the ROW after it read
        xml = new ReportConfig(DEF.replace("<TABLE BORDER=\"0\">", "<TABLE BORDER=\"0\"><ROW/>")).asXML();
        assertTrue(xml, xml.contains("<TABLE BORDER=\"0\"><ROW/><ROW><COLUMN"));
        // A footer serialises on its own with its NAME.
        assertEquals("<FOOTER NAME=\"End\"/>", new ReportFooter(DocumentHelper.parseText("<FOOTER NAME=\"End\"/>").getRootElement()).asXML());
    }

    @Test
    public void badDefinitionsThrowReportException() {
        // Each pair swaps a valid piece for an invalid one: lower-case alignment or operator, an
        // unknown BOLD element, an empty condition value, and three altered format strings.
        String[][] bad = { { "ALIGN=\"LEFT\"", "ALIGN=\"left\"" }, { "IS NULL", "is null" }, { "<TEXT>- </TEXT>", "<BOLD>- </BOLD>" }, { "<TEXT>100</TEXT>", "" },
            { ReportFormattedElement.PRICEFORMAT, "%%$#,##0.00" }, { ReportFormattedElement.PRICEFORMAT, ">%^%%%#,##0.00%^%<" },
            { ReportFormattedElement.PRICEFORMAT, ">%^%%%/yyyyMMdd%^%<" } };
        for (String[] b : bad) {
            String def = DEF.replace(b[0], b[1]);
            // Ensures each replacement really changed the definition, so every case tests
            // something.
            assertNotEquals(DEF, def);
            assertThrows(def, ReportException.class, () -> new ReportConfig(def));
        }
    }
}
