/*
 * Exercises MidadexExcelWriter by writing a query's records to an in-memory byte stream, reading
 * the bytes back as an HSSF workbook, and comparing the "Midadex Records" sheet row by row as
 * "|"-joined strings. Most tests query the shared TestEngine by appending its host and port to the
 * query. The row-limit tests instead start their own engine over a generated TSV file and stop it
 * in a finally block. Covered are the header of keys, key selection with Ek, roll-up with Nu, a
 * template workbook given by Et, and the 65,000-row error.
 */
package com.midadex.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.midadex.navigation.StandInEngine;
import com.midadex.ui.TestEngine;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

public class MidadexExcelWriterTest {

	/**
	 * Callers pass only navigation parameters and the engine address is appended here; reading the
	 * bytes back checks that the output parses as an .xls workbook.
	 */
	private static HSSFWorkbook export(String query) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MidadexExcelWriter(query + "&eneHost=localhost&enePort=" + TestEngine.port()).writeExcel(out);
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Flattens each row to its cells joined by "|"; getStringCellValue means every cell must be a
	 * string cell, or the test throws instead of comparing.
	 */
	private static List<String> rows(HSSFSheet sheet) {
		List<String> rows = new ArrayList<String>();
		for (Row row : sheet) {
			List<String> cells = new ArrayList<String>();
			for (Cell cell : row) {
				cells.add(cell.getStringCellValue());
			}
			rows.add(String.join("|", cells));
		}
		return rows;
	}

	@Test
	public void exportsAHeaderOfKeysAndARowPerRecord() throws Exception {
		// N=0 without Ek gives a header row plus one row per record, five records in all.
		List<String> rows = rows(export("N=0").getSheet("Midadex Records"));
		assertEquals(6, rows.size());
		List<String> header = List.of(rows.get(0).split("\\|"));
		assertEquals(7, header.size());
		// The first two header keys are dimension names in an order the test does not fix, so they
		// are sorted before comparing.
		assertEquals(List.of("Category", "Region"), header.subList(0, 2).stream().sorted().toList());
		// The NAME column is found by its position in the header rather than by a fixed index.
		assertEquals("Paris Guide", rows.get(1).split("\\|")[header.indexOf("NAME")]);
		assertEquals("[NAME|PRICE, Paris Guide|12, Berlin Songs|20, Tokyo Guide|15, Lyon Jazz|25, Munich Guide|9]",
				rows(export("N=0&Ek=NAME|PRICE").getSheet("Midadex Records")).toString());
		// Nu=AUTHOR rolls records up, so three rows stand for three author groups instead of five
		// records.
		assertEquals("[NAME|AUTHOR, Lyon Jazz|Dupont, Berlin Songs|Klein, Tokyo Guide|Sato]",
				rows(export("N=0&Ek=NAME|AUTHOR&Nu=AUTHOR").getSheet("Midadex Records")).toString());
	}

	@Test
	public void templateKeepsItsOwnSheets() throws Exception {
		File template = File.createTempFile("template", ".xls");
		template.deleteOnExit();
		HSSFWorkbook book = new HSSFWorkbook();
		book.createSheet("Cover").createRow(0).createCell(0).setCellValue("Report");
		book.createSheet("Midadex Records").createRow(0).createCell(0).setCellValue("old");
		try (OutputStream out = new FileOutputStream(template)) {
			book.write(out);
		}
		// N=120 selects a single record; the template's Cover sheet survives, while the old
		// content of its record sheet is replaced.
		HSSFWorkbook exported = export("N=120&Ek=NAME&Et=" + template.getPath());
		assertEquals("Report", exported.getSheet("Cover").getRow(0).getCell(0).getStringCellValue());
		assertEquals("[NAME, Tokyo Guide]", rows(exported.getSheet("Midadex Records")).toString());
	}

	/**
	 * An engine of its own serving the given number of records.
	 */
	private static HttpServer engine(int count) throws Exception {
		// Each line is the tab-separated fields "R", the index as id, and NAME=r.
		File data = File.createTempFile("records", ".tsv");
		data.deleteOnExit();
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < count; i++) {
			records.append("R\t").append(i).append("\tNAME=r\n");
		}
		Files.writeString(data.toPath(), records);
		// Port 0 lets the system choose a free port, which callers read back through getAddress.
		return StandInEngine.start(0, data.toPath());
	}

	@Test
	public void writesRowsPast32767() throws Exception {
		// 32768 records is one past the largest signed 16-bit value; with the header at row 0 and
		// records at rows 1 to 32768, the last row index is 32768.
		HttpServer big = engine(32768);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new MidadexExcelWriter("N=0&Ek=NAME&eneHost=localhost&enePort=" + big.getAddress().getPort()).writeExcel(out);
			assertEquals(32768, new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("Midadex Records").getLastRowNum());
		} finally {
			big.stop(0);
		}
	}

	@Test
	public void missingEngineAndTooManyRowsAreExportErrors() throws Exception {
		try {
			// Without enePort the constructor itself throws, before any write.
			new MidadexExcelWriter("N=0&eneHost=localhost");
			fail();
		} catch (ExportException expected) {
		}
		// 65001 records exceed the 65,000 limit, and the exception message is compared word for
		// word.
		HttpServer big = engine(65001);
		try {
			new MidadexExcelWriter("N=0&Ek=NAME&eneHost=localhost&enePort=" + big.getAddress().getPort()).writeExcel(new ByteArrayOutputStream());
			fail();
		} catch (ExportException e) {
			assertEquals("Excel cannot handle more the 65,000 rows.", e.getMessage());
		} finally {
			big.stop(0);
		}
	}
}
