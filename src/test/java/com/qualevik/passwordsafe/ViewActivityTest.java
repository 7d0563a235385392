/*
 * Tests for the entry list of one safe, reached as a user does: launcher, safe grid, then a tap on
 * the safe's tile. Every test starts from two safes whose entries are stored interleaved, so only
 * a filter by safe keeps the other safe's entry off the page. The page is read through the rows of
 * data_layout, and the stored data through getMySafeData. A successful save starts a fresh page
 * that refreshed follows after checking that it carries the same safe. Add, update and delete set
 * a mode that the save icon acts on, and close clears it.
 */
package com.qualevik.passwordsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewActivityTest extends AppTest {

    /**
     * Database ids of the two safes, looked up by name after they are added in
     * twoSafesWithEntries.
     */
    int bank, mail;

    @Before
    public void twoSafesWithEntries() {
        db.addSafe("Bank");
        db.addSafe("Mail");
        bank = safeId("Bank");
        mail = safeId("Mail");
        db.insertData(bank, "pin", "1234");
        db.insertData(mail, "user", "me");
        // Card is stored after Mail's entry, so Bank's two entries are not adjacent in the table.
        db.insertData(bank, "card", "5678");
    }

    /** The entry list of safe {@code id}, reached by tapping its tile. */
    static ViewActivity openSafe(int id) {
        SafeActivity list = openSafeList();
        tap(list, id);
        return follow(list, ViewActivity.class);
    }

    static String row(ViewActivity view, int index) {
        // Joins the texts of all the row's children with no separator; the tests expect the joined
        // form, such as "1. pin:1234".
        LinearLayout row = (LinearLayout) ((LinearLayout) view.findViewById(R.id.data_layout)).getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++)
            text.append(((TextView) row.getChildAt(i)).getText());
        return text.toString();
    }

    static int rowCount(ViewActivity view) {
        return ((LinearLayout) view.findViewById(R.id.data_layout)).getChildCount();
    }

    static void tapRow(ViewActivity view, int index) {
        ((LinearLayout) view.findViewById(R.id.data_layout)).getChildAt(index).performClick();
    }

    /** name:value of every entry of safe {@code id}. */
    String entries(int id) {
        StringBuilder text = new StringBuilder();
        // Reads columns 2 and 3 of each entry as name and value, in stored order; trim drops the
        // last space, and a safe with no entries gives "".
        Cursor c = db.getMySafeData(id);
        while (c.moveToNext())
            text.append(c.getString(2)).append(':').append(c.getString(3)).append(' ');
        return text.toString().trim();
    }

    /** Opens a fresh page the way refreshPage asked for, and checks that it is for the same safe. */
    static ViewActivity refreshed(ViewActivity view) {
        ViewActivity next = follow(view, ViewActivity.class);
        // The two defaults differ, 0 against -1, so a page that lacks "selectedId" cannot pass by
        // both sides falling back to the same value.
        assertEquals(view.getIntent().getIntExtra("selectedId", 0), next.getIntent().getIntExtra("selectedId", -1));
        assertEquals(view.getIntent().getStringExtra("safeName"), next.getIntent().getStringExtra("safeName"));
        return next;
    }

    @Test
    public void listShowsOnlyThisSafesEntriesNumbered() {
        ViewActivity view = openSafe(bank);
        // Only Bank's two entries are shown, numbered from 1 in stored order, even though Mail's
        // entry lies between them.
        assertEquals(2, rowCount(view));
        assertEquals("1. pin:1234", row(view, 0));
        assertEquals("2. card:5678", row(view, 1));
    }

    @Test
    public void addStoresTheEntryInThisSafe() {
        ViewActivity view = openSafe(mail);
        tap(view, R.id.add_image);
        assertEquals(View.VISIBLE, visibility(view, R.id.new_value_layout));
        type(view, R.id.name, "pass");
        type(view, R.id.value, "secret");
        tap(view, R.id.save_image);
        assertEquals("Data Added Successfuly", ShadowToast.getTextOfLatestToast());
        // Mail already had one entry, so the new one is row 1 on the refreshed page and is stored
        // after "user:me".
        assertEquals("2. pass:secret", row(refreshed(view), 1));
        assertEquals("user:me pass:secret", entries(mail));
    }

    @Test
    public void addRefusesMissingFieldsAndAPairThisSafeHolds() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.add_image);
        type(view, R.id.value, "1234");
        tap(view, R.id.save_image);
        // A value alone is refused with "Enter Name".
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        type(view, R.id.name, "PIN");
        type(view, R.id.value, "");
        tap(view, R.id.save_image);
        // A name with an empty value is refused with "Enter Value".
        assertEquals("Enter Value", ShadowToast.getTextOfLatestToast());
        type(view, R.id.value, "1234");
        tap(view, R.id.save_image);
        // "PIN" with "1234" matches the stored pin:1234 when case is ignored, so the add is
        // refused and no page is started.
        assertEquals("Data Already Present", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(view).getNextStartedActivity());
        // Only the whole pair within this safe counts: another safe's pair, or this name with
        // another value, is added.
        type(view, R.id.name, "user");
        type(view, R.id.value, "me");
        tap(view, R.id.save_image);
        // The add icon is tapped again on the same page before the second entry is typed.
        tap(view, R.id.add_image);
        type(view, R.id.name, "pin");
        type(view, R.id.value, "9999");
        tap(view, R.id.save_image);
        // Both entries landed in Bank after its own, showing that Mail's pair and a new value
        // under an existing name are both accepted.
        assertEquals("pin:1234 card:5678 user:me pin:9999", entries(bank));
    }

    @Test
    public void updateChangesTheTappedEntryOnly() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.update_image);
        tapRow(view, 1);
        // Tapping a row in update mode fills both fields with that entry.
        assertEquals("card", text(view, R.id.name));
        assertEquals("5678", text(view, R.id.value));
        type(view, R.id.value, "0000");
        tap(view, R.id.save_image);
        assertEquals("Data Updated Successfuly", ShadowToast.getTextOfLatestToast());
        assertEquals("2. card:0000", row(refreshed(view), 1));
        // Only the tapped entry changed, and Mail's entry is untouched.
        assertEquals("pin:1234 card:0000", entries(bank));
        assertEquals("user:me", entries(mail));
    }

    @Test
    public void updateRefusesAPairThisSafeHolds() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.update_image);
        tapRow(view, 1);
        type(view, R.id.name, "pin");
        type(view, R.id.value, "1234");
        tap(view, R.id.save_image);
        assertEquals("Data Already Present", ShadowToast.getTextOfLatestToast());
        // Renaming card to a pair Bank already holds is refused, and both entries stay as they
        // were.
        assertEquals("pin:1234 card:5678", entries(bank));
    }

    @Test
    public void deleteRemovesTheTappedEntry() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.delete_image);
        tap(view, R.id.save_image);
        // Delete mode with no row tapped refuses with "Select Data".
        assertEquals("Select Data", ShadowToast.getTextOfLatestToast());
        tapRow(view, 0);
        tap(view, R.id.save_image);
        assertEquals("Data Deleted Successfuly", ShadowToast.getTextOfLatestToast());
        ViewActivity next = refreshed(view);
        // The remaining entry is renumbered from 1 on the refreshed page.
        assertEquals("1. card:5678", row(next, 0));
        assertEquals("card:5678", entries(bank));
        // A row tapped before delete mode stays chosen, and a name typed over it deletes nothing.
        tapRow(next, 0);
        tap(next, R.id.delete_image);
        // The value of the row tapped before delete mode is still in the field.
        assertEquals("5678", text(next, R.id.value));
        type(next, R.id.name, "pin");
        tap(next, R.id.save_image);
        // With the name changed to "pin", the chosen row no longer matches and nothing is deleted.
        assertEquals("Select Data", ShadowToast.getTextOfLatestToast());
        type(next, R.id.name, "card");
        tap(next, R.id.save_image);
        // Typing back "card" matches the chosen row again, so it is deleted and Bank is left with
        // no entries.
        assertEquals("", entries(bank));
    }

    @Test
    public void closeClearsTheFieldsHidesThePanelAndTheMode() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.delete_image);
        tapRow(view, 0);
        tap(view, R.id.close_image);
        assertEquals("", text(view, R.id.name));
        assertEquals("", text(view, R.id.value));
        assertEquals(View.INVISIBLE, visibility(view, R.id.new_value_layout));
        // After close a tapped row and a save delete nothing, because the delete mode was cleared.
        tapRow(view, 0);
        tap(view, R.id.save_image);
        assertEquals("pin:1234 card:5678", entries(bank));
    }

    @Test
    public void backIconStartsTheSafeList() {
        ViewActivity view = openSafe(bank);
        tap(view, R.id.back_image);
        // The back icon starts the safe list as a new activity.
        follow(view, SafeActivity.class);
    }
}
