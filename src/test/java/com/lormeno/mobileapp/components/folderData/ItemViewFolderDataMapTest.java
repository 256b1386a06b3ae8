/*
 * Tests how ItemViewFolderDataMap builds the folder list for one item. The list comes either from
 * in-memory import rows joined to radio rows by classification id, or from the rows a
 * ClassificationsTable holds for an app once the back-office stub runs and the activity is
 * launched.
 */
package com.lormeno.mobileapp.components.folderData;

import static com.lormeno.mobileapp.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ItemViewFolderDataMapTest {

	@Test
	public void foldersFromImportsAndRadios() {
		ArrayList<ContentValues> imports = new ArrayList<>(List.of(row("itemId", "g1", "classificationId", "f1"),
				row("itemId", "g2", "classificationId", "f2"), row("itemId", "g1", "classificationId", "f3")));
		ArrayList<ContentValues> radios = new ArrayList<>(List.of(row("id", "f1", "name", "Home"), row("id", "f2", "name", "Work")));
		// Item g1 matches two import rows, f1 and f3. Only f1 has a radio row, named Home, so the
		// second folder keeps a null name.
		ItemViewFolderDataMap map = new ItemViewFolderDataMap("g1", imports, radios);
		assertEquals(2, map.folderDataAL.size());
		assertEquals("Home", map.folderDataAL.get(0).mName);
		assertNull(map.folderDataAL.get(1).mName);
		// A null import list leaves folderDataAL null, not empty.
		assertNull(new ItemViewFolderDataMap("g1", null, radios).folderDataAL);
	}

	@Test
	public void foldersFromTheClassificationsTable() throws Exception {
		BackOfficeServer server = AppTestSupport.startBackOffice();
		try {
			new ClassificationsTable(AppTestSupport.launch(), "app1").insertRows(new ArrayList<>(List.of(
					row("itemId", "g1", "classificationId", "f1", "name", "Home"),
					row("itemId", "g2", "classificationId", "f2", "name", "Work"))));
			// The item is given as a row whose guid key names it. Only g1's row of the two
			// inserted should come back, with its classification id and name.
			ItemViewFolderDataMap map = new ItemViewFolderDataMap(AppTestSupport.launch(), "app1", row("guid", "g1"));
			assertEquals(1, map.folderDataAL.size());
			assertEquals("f1", map.folderDataAL.get(0).mClassificationId);
			assertEquals("Home", map.folderDataAL.get(0).mName);
		} finally {
			// Stopping in finally frees the stub server even when an assertion fails.
			server.stop();
		}
	}
}
