/*
 * Robolectric tests for saving a programmed control screen through the Save panel, the Save As
 * screen and the saved list. Each test starts from program(), which opens ControlActivity, sets
 * two debug points and fills the shutter and interval dialogs. The tests then drive clicks and
 * read the results back from toasts, finishing flags and the "datatable" rows in app.mDBAdapter.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import db.POSData;

@RunWith(RobolectricTestRunner.class)
public class SaveTest extends Host {
    ControlActivity control;

    /** The control screen with two debug points, 2.5 s shutter and 3 s interval: 20 shots. */
    @Before
    public void program() {
        control = Host.openControl().get();
        app.isDebug = true;
        point(control, 0, 0);
        point(control, 1, 59000);
        control.findViewById(R.id.tv_top2).performClick();
        // Lets queued main-thread work from the tv_top2 click run before the delay fields are
        // clicked.
        Host.idle(0);
        control.findViewById(R.id.tv_dela1).performClick();
        Host.answer("2.5");
        control.findViewById(R.id.tv_dela2).performClick();
        Host.answer("3");
    }

    /**
     * Takes the SaveAsActivity that the last click started, types the name and presses its save
     * button, so the caller only has to check the toast or the finishing flag.
     */
    SaveAsActivity saveAs(String name) {
        SaveAsActivity saveAs = Host.next(SaveAsActivity.class).get();
        ((EditText) saveAs.findViewById(R.id.et_name)).setText(name);
        saveAs.findViewById(R.id.tv_save).performClick();
        return saveAs;
    }

    Cursor row(String name) {
        // Looks up a row by its exact name and fails the test at once if none was written, leaving
        // the cursor on the first match.
        Cursor row = app.mDBAdapter.queryAllData("datatable", "dataname=?", new String[]{name});
        assertTrue(row.moveToNext());
        return row;
    }

    @Test
    public void saveAsRefusesAnEmptyNameInsertsANewOneAndSaveUpdatesIt() {
        // With nothing saved yet, img_save opens the save panel, and its tv_save closes the panel
        // and moves on to Save As.
        control.findViewById(R.id.img_save).performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.rel_save).getVisibility());
        control.findViewById(R.id.tv_save).performClick();
        assertEquals(View.GONE, control.findViewById(R.id.rel_save).getVisibility());
        // A name of a single space is refused with the name_error toast, so whitespace alone does
        // not count as a name.
        SaveAsActivity saveAs = saveAs(" ");
        assertEquals(control.getString(R.string.name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) saveAs.findViewById(R.id.et_name)).setText("Sunset");
        saveAs.findViewById(R.id.tv_save).performClick();
        assertTrue(saveAs.isFinishing());

        Cursor row = row("Sunset");
        // The inserted row takes its _id from the program data held in app.mPOSData.
        assertEquals(app.mPOSData.id, row.getInt(row.getColumnIndex("_id")));
        assertEquals("2.5", row.getString(row.getColumnIndex("exposure_time_str")));
        assertEquals(3, row.getInt(row.getColumnIndex("interval_time")));
        // the total time saved is the one the time-lapse tab shows
        assertEquals("00:01:50", ((TextView) control.findViewById(R.id.tv_all_time)).getText().toString());
        assertEquals("00:01:50", row.getString(row.getColumnIndex("alltime")));

        // rel_mod6 changes the interval, which the row shows as 300 afterwards, and the second
        // Save updates the existing Sunset row without asking for a name.
        control.findViewById(R.id.rel_mod6).performClick();
        control.findViewById(R.id.img_save).performClick();
        control.findViewById(R.id.tv_save).performClick();
        assertEquals(control.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        // The column index comes from the earlier cursor and still fits, since both queries read
        // the same table.
        assertEquals(300, row("Sunset").getInt(row.getColumnIndex("interval_time")));

        // a taken name is known only from getdata, which stops at its blank column names
        assertThrows(IllegalStateException.class, app::getdata);
    }

    @Test
    public void saveAsWithNoProgramDataSaysSoAndNeitherInsertsNorOverwrites() {
        // With no program data, SaveAsActivity is built directly instead of being reached by a
        // click.
        app.mPOSData = null;
        SaveAsActivity saveAs = Robolectric.buildActivity(SaveAsActivity.class).setup().get();
        ((EditText) saveAs.findViewById(R.id.et_name)).setText("Dusk");
        saveAs.findViewById(R.id.tv_save).performClick();
        assertEquals("data error", ShadowToast.getTextOfLatestToast());
        assertFalse(saveAs.isFinishing());

        // a name that getdata listed as taken
        app.mHashPOSDatas_name.put("Dusk", new POSData());
        saveAs.findViewById(R.id.tv_save).performClick();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Host.idle(0);
        assertEquals("data error", ShadowToast.getTextOfLatestToast());
        assertFalse(saveAs.isFinishing());
        // Neither path inserts or overwrites, so the table stays empty.
        assertEquals(0, app.mDBAdapter.queryAllData("datatable").getCount());
    }

    @Test
    public void savedListOpensAndBackClosesItButStopsAtGetdataBlankColumnNamesOnceAProgramIsSaved() {
        control.findViewById(R.id.img_list).performClick();
        DataActivity list = Host.next(DataActivity.class).get();
        // With nothing saved, the list grid has no items.
        assertEquals(0, ((GridView) list.findViewById(R.id.data_gridview)).getAdapter().getCount());
        list.findViewById(R.id.img_back).performClick();
        assertTrue(list.isFinishing());

        control.findViewById(R.id.img_save).performClick();
        control.findViewById(R.id.tv_save_as).performClick();
        saveAs("Sunset");
        control.findViewById(R.id.img_list).performClick();
        // The intent is taken without being started, so the test can check that building
        // DataActivity from it throws.
        Intent intent = Host.nextOwn();
        assertEquals(DataActivity.class.getName(), intent.getComponent().getClassName());
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(DataActivity.class, intent).setup());
    }
}
