/*
 * A Robolectric test that joins two single views and two ArrayAdapters into one IngeniousAdapter
 * and checks that each position in the joined list reaches the right part: its item, its view,
 * whether it is enabled and its view type.
 */
package com.zalravio.wilda.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * One list made of single views and adapters: each position goes to the right part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IngeniousAdapterTest {

	@Test
	public void positionsMapToTheJoinedParts() {
		Application app = RuntimeEnvironment.getApplication();
		View header = new View(app);
		View footer = new View(app);
		IngeniousAdapter adapter = new IngeniousAdapter();
		adapter.add(header);
		adapter.add(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
				new String[] { "Ciel", "Nuit", "Lune" }));
		adapter.add(footer);
		adapter.add(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
				new String[] { "Soleil" }));

		// The count is 1 header + 3 strings + 1 footer + 1 string = 6.
		assertEquals(6, adapter.getCount());
		assertNull(adapter.getItem(0));
		// Position 2 is the first adapter's index 1, because the header takes position 0.
		assertEquals("Nuit", adapter.getItem(2));
		assertEquals("Soleil", adapter.getItem(5));
		assertSame(header, adapter.getView(0, null, new FrameLayout(app)));
		assertSame(footer, adapter.getView(4, null, new FrameLayout(app)));
		// Rows that are single views are disabled, and adapter rows keep their own enabled state.
		assertFalse(adapter.isEnabled(4));
		assertTrue(adapter.isEnabled(3));
		// Views and adapters each get their own view types, none shared.
		assertEquals(4, adapter.getViewTypeCount());
		assertEquals(0, adapter.getItemViewType(0));
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals(2, adapter.getItemViewType(4));
		// Types are numbered in the order the parts were added: header 0, first adapter 1, footer
		// 2, second adapter 3, with one type for each ArrayAdapter, giving four in all.
		assertEquals(3, adapter.getItemViewType(5));
	}
}
