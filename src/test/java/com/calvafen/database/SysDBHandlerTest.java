/*
 * Checks that SysDBHandler reads a count of 10 from a fresh database, and that a value stored with
 * updateCount is read back through a new handler after the first one is closed.
 */
package com.calvafen.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysDBHandlerTest {

	@Test
	public void countStartsSeededAndKeepsWhatIsStored() {
		SysDBHandler db = new SysDBHandler(RuntimeEnvironment.getApplication());
		assertEquals(10, db.getCount());
		db.updateCount(25);
		db.close();
		db = new SysDBHandler(RuntimeEnvironment.getApplication());
		assertEquals(25, db.getCount());
		db.close();
	}
}
