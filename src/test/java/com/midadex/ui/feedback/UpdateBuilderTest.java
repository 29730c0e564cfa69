/*
 * Checks UpdateBuilder's static single instance: getBuilder fails before create, the first create
 * succeeds, and later create calls of either overload throw NotThreadsafeException. The dimension
 * id given to create is looked up in a dimension config file or in state files, which may be plain
 * or gzipped. A @Before step clears the private static "builder" field by reflection, so each test
 * starts uninitialised.
 */
package com.midadex.ui.feedback;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.zip.GZIPOutputStream;

import org.dom4j.DocumentException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateBuilderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A minimal dimension document in which %s becomes the DIMENSION_ID; the DVAL_ID is always 12.
	 */
	private static final String CONFIG = "<DIMENSIONS><DIMENSION><DIMENSION_ID ID=\"%s\"/><DVAL_ID ID=\"12\"/></DIMENSION></DIMENSIONS>";

	@Before public void reset() throws Exception {
		// Tests share the static field, so without this reset an earlier test's create would make
		// every later create throw.
		Field f = UpdateBuilder.class.getDeclaredField("builder");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Writes the document with the given id into the temporary folder, gzipped or plain, so one
	 * template serves both kinds of file.
	 */
	private File write(String name, boolean gzip, String id) throws Exception {
		File f = tmp.newFile(name);
		try (OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(f)) : new FileOutputStream(f)) {
			out.write(String.format(CONFIG, id).getBytes("UTF-8"));
		}
		return f;
	}

	@Test public void createFromADimensionFileOnlyOnce() throws Exception {
		File dims = write("Dimension_Config.xml", false, "7");
		try {
			UpdateBuilder.getBuilder();
			fail();
		} catch (UpdateBuilder.NotInitializedException expected) {
		}
		// A state file that does not exist is accepted here, since the dimension file holds id 7.
		UpdateBuilder.create(tmp.getRoot().getPath(), "7", dims, new File(tmp.getRoot(), "absent.gz"));
		UpdateBuilder.getBuilder();
		try {
			UpdateBuilder.create(tmp.getRoot().getPath(), "7", dims, null);
			fail();
		} catch (UpdateBuilder.NotThreadsafeException expected) {
		}
		try {
			// The overload taking a long is refused too once the builder exists.
			UpdateBuilder.create(tmp.getRoot().getPath(), "7", 5L);
			fail();
		} catch (UpdateBuilder.NotThreadsafeException expected) {
		}
	}

	@Test public void createFromGzippedOrPlainStateFiles() throws Exception {
		// only the state files hold dimension 8
		File dims = write("Dimension_Config.xml", false, "7");
		UpdateBuilder.create(tmp.getRoot().getPath(), "8", dims, write("state.gz", true, "8"));
		// Reset between the two creates, since a second create would throw NotThreadsafeException.
		reset();
		UpdateBuilder.create(tmp.getRoot().getPath(), "8", dims, write("state.xml", false, "8"));
		reset();
		try {
			// With no dimension file, and a state file that holds only id 7, id 99 cannot be found
			// and a DocumentException with this message results.
			UpdateBuilder.create(tmp.getRoot().getPath(), "99", null, write("state2.gz", true, "7"));
			fail();
		} catch (DocumentException expected) {
			assertEquals("DIMENSION_ID 99 not found.", expected.getMessage());
		}
	}
}
