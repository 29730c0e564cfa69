/*
 * Checks UI_Props, a singleton over app properties loaded from the classpath, and that init may
 * load another file only before the first getInstance.
 */
package com.midadex.ui.constants;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class UI_PropsTest {

	/**
	 * Clears the static resources field by reflection after each test, so the next test starts
	 * with nothing loaded and may call init again.
	 */
	@After public void reset() throws Exception {
		Field f = UI_Props.class.getDeclaredField("resources");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test public void readsAppPropertiesFromTheClasspath() {
		UI_Props props = UI_Props.getInstance();
		assertSame(props, UI_Props.getInstance());
		assertEquals("localhost", props.getValue(UI_Props.ENE_HOST));
		assertTrue(props.containsKey(UI_Props.APP_TITLE));
		assertNull(props.getValue("NO_SUCH_KEY"));
		assertTrue(Collections.list(props.getPropNames()).contains(UI_Props.ENE_PORT));
		try {
			// Once getInstance has loaded properties, init throws NotThreadsafeException.
			UI_Props.init("app.properties");
			fail();
		} catch (UI_Props.NotThreadsafeException expected) {
		}
	}

	@Test public void initLoadsAnotherFileBeforeFirstUse() {
		UI_Props.init("com/midadex/ui/constants/other.properties");
		assertEquals("Other", UI_Props.getInstance().getValue(UI_Props.APP_TITLE));
	}
}
