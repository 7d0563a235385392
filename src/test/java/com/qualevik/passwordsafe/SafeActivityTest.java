/*
 * Tests for the safe list screen, each reaching it from the launcher through openSafeList. Safes
 * are seeded through the inherited db before the list opens, so the grid built during setup shows
 * them. The add, update and delete icons choose a mode, the save icon acts on it, and each test
 * then checks the toast and the stored rows. A successful save starts a fresh SafeActivity instead
 * of changing the open page, so results are read on the page that follow returns. The mode and the
 * tapped safe stay set across taps on one page.
 */
package com.qualevik.passwordsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafeActivityTest extends AppTest {

    /**
     * Takes the tile at index in the safe_layout grid and reads its second child as the name;
     * tiles follow the order in which safes were stored, so Bank is at 0 and Mail at 1 after
     * adding them in that order.
     */
    static String tileName(SafeActivity list, int index) {
        LinearLayout tile = (LinearLayout) ((GridLayout) list.findViewById(R.id.safe_layout)).getChildAt(index);
        return ((TextView) tile.getChildAt(1)).getText().toString();
    }

    @Test
    public void launcherOpensTheSafeList() {
        SafeActivity list = openSafeList();
        // With an empty database the edit panel starts hidden and the grid has no tiles.
        assertEquals(View.INVISIBLE, visibility(list, R.id.new_value_layout_safe));
        assertEquals(0, ((GridLayout) list.findViewById(R.id.safe_layout)).getChildCount());
    }

    @Test
    public void gridShowsEveryStoredSafe() {
        db.addSafe("Bank");
        db.addSafe("Mail");
        SafeActivity list = openSafeList();
        assertEquals(2, ((GridLayout) list.findViewById(R.id.safe_layout)).getChildCount());
        assertEquals("Bank", tileName(list, 0));
        assertEquals("Mail", tileName(list, 1));
    }

    @Test
    public void addStoresTheSafeAndRefreshesThePage() {
        SafeActivity list = openSafeList();
        // The add icon is what reveals the name panel.
        tap(list, R.id.add_image_safe);
        assertEquals(View.VISIBLE, visibility(list, R.id.new_value_layout_safe));
        type(list, R.id.name_safe, "Bank");
        tap(list, R.id.save_image_safe);
        assertEquals("Safe Added Successfuly", ShadowToast.getTextOfLatestToast());
        // The new tile is checked on the refreshed page, because the page that saved keeps its old
        // grid.
        assertEquals("Bank", tileName(follow(list, SafeActivity.class), 0));
    }

    @Test
    public void addRefusesAnEmptyOrUsedName() {
        db.addSafe("Bank");
        SafeActivity list = openSafeList();
        tap(list, R.id.add_image_safe);
        tap(list, R.id.save_image_safe);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        // "bANK" is refused against the stored "Bank", so the duplicate check ignores case.
        type(list, R.id.name_safe, "bANK");
        tap(list, R.id.save_image_safe);
        assertEquals("Safe Already Present", ShadowToast.getTextOfLatestToast());
        // Neither refused save stored a row or started a refresh.
        assertEquals(1, db.getSafeNo());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Two safes, the list in update mode with "Mail" tapped. */
    SafeActivity renamingMail() {
        db.addSafe("Bank");
        db.addSafe("Mail");
        SafeActivity list = openSafeList();
        tap(list, R.id.update_image_safe);
        // Each tile is found by the safe's database id used as its view id, which is why safeId
        // can be tapped directly.
        tap(list, safeId("Mail"));
        return list;
    }

    @Test
    public void renameGivesTheTappedSafeTheNewName() {
        SafeActivity list = renamingMail();
        // Tapping a safe in update mode copies its name into the name field.
        assertEquals("Mail", text(list, R.id.name_safe));
        type(list, R.id.name_safe, "Post");
        tap(list, R.id.save_image_safe);
        // The renamed safe keeps its place after Bank, at index 1, and the old name no longer
        // resolves to a row.
        assertEquals("Post", tileName(follow(list, SafeActivity.class), 1));
        assertEquals(-1, safeId("Mail"));
    }

    @Test
    public void renameRefusesAnEmptyOrUsedName() {
        SafeActivity list = renamingMail();
        type(list, R.id.name_safe, "");
        tap(list, R.id.save_image_safe);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        // "bank" clashes with the other safe's "Bank" ignoring case, so Mail keeps its row and id.
        type(list, R.id.name_safe, "bank");
        tap(list, R.id.save_image_safe);
        assertEquals("Safe Already Present", ShadowToast.getTextOfLatestToast());
        assertTrue(safeId("Mail") > 0);
    }

    @Test
    public void deleteRemovesTheSafeWithItsEntriesOnly() {
        db.addSafe("Bank");
        db.addSafe("Mail");
        db.insertData(safeId("Bank"), "pin", "1234");
        db.insertData(safeId("Mail"), "user", "me");
        SafeActivity list = openSafeList();
        // A safe tapped before delete mode stays chosen, and a name typed over it deletes nothing.
        tap(list, R.id.update_image_safe);
        tap(list, safeId("Bank"));
        tap(list, R.id.delete_image_safe);
        // Switching to delete mode keeps the name of the safe tapped in update mode.
        assertEquals("Bank", text(list, R.id.name_safe));
        type(list, R.id.name_safe, "Mail");
        tap(list, R.id.save_image_safe);
        // The typed name no longer matches the chosen safe, so delete refuses with "Select Safe"
        // and both safes remain.
        assertEquals("Select Safe", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getSafeNo());
        // Tapping Bank again in delete mode puts its name back, and the save then deletes it.
        tap(list, safeId("Bank"));
        tap(list, R.id.save_image_safe);
        assertEquals("Safe Deleted Successfuly", ShadowToast.getTextOfLatestToast());
        assertEquals("Mail", tileName(follow(list, SafeActivity.class), 0));
        assertEquals(1, db.getSafeNo());
        // Bank's entry goes with it: one entry is left overall, and it is Mail's.
        assertEquals(1, db.getAllData().getCount());
        assertEquals(1, db.getMySafeData(safeId("Mail")).getCount());
    }

    @Test
    public void closeHidesThePanelAndClearsTheMode() {
        db.addSafe("Bank");
        SafeActivity list = openSafeList();
        tap(list, R.id.delete_image_safe);
        tap(list, R.id.close_image_safe);
        assertEquals(View.INVISIBLE, visibility(list, R.id.new_value_layout_safe));
        // After close a tap opens the safe instead of choosing it for delete, showing the mode was
        // cleared.
        tap(list, safeId("Bank"));
        follow(list, ViewActivity.class);
    }

    @Test
    public void tapWithNoModeOpensTheSafe() {
        db.addSafe("Bank");
        db.addSafe("Mail");
        SafeActivity list = openSafeList();
        tap(list, safeId("Bank"));
        ViewActivity view = follow(list, ViewActivity.class);
        // The opened page gets the safe's id as "selectedId" and its name as "safeName", and
        // starts with its entry panel hidden.
        assertEquals(safeId("Bank"), view.getIntent().getIntExtra("selectedId", 0));
        assertEquals("Bank", view.getIntent().getStringExtra("safeName"));
        assertEquals(View.INVISIBLE, visibility(view, R.id.new_value_layout));
    }

    @Test
    public void backIconStartsTheLauncher() {
        SafeActivity list = openSafeList();
        tap(list, R.id.back_image_safe);
        // The back icon starts MainActivity as a new activity instead of only finishing this page.
        follow(list, MainActivity.class);
    }
}
