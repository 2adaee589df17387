/*
 * Drives the control screen through Robolectric, with Host supplying the bound service, Bluetooth
 * and the scan screen. Tests record slider positions as points, mostly in debug mode where a tap
 * plus a 2 s wait adds one, then click, long-click or drag and read back the application's fields,
 * icon resource ids and shown texts; idle advances the main looper so posted and delayed work
 * runs.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import MyFragment.DelayedFragment;
import MyFragment.VideoFragment;
import myview.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlTest extends Host {
    ActivityController<ControlActivity> controller;
    ControlActivity control;
    LineChart chart;

    @Before
    public void open() {
        controller = Host.openControl();
        control = controller.get();
        // back from the scan screen: the service now reports to this screen
        controller.pause().resume();
        chart = (LineChart) control.findViewById(R.id.myls);
    }

    View view(int id) {
        return control.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int image(int id) {
        // Searches the whole window, so image views outside the content layout are found too.
        return image(control.getWindow().getDecorView(), id);
    }

    int background(int id) {
        // Gives the resource id the background was loaded from, so checks compare against
        // R.drawable ids.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    void point(int n, int position) {
        point(control, n, position);
    }

    void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes straight to the chart
        // rather than through the activity.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    @Test
    public void draggingAHandleOrASegmentSendsTheChangedSpeedsAndUpdatesTheShotTime() {
        app.isDebug = true;
        point(0, 0);
        point(1, 59000);
        // 59000 steps each way at half speed on both ends: 59000 * 2 / 5900 = 20 shots
        assertEquals("0.8", text(R.id.tv_time));

        float x = Tool.dp2px(control, 20), mid = chart.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, mid);
        touch(MotionEvent.ACTION_MOVE, x, 0);
        // While the finger is still down the cached start speed keeps its old 2950; the new 5900
        // appears only after the release and an idle.
        assertEquals(2950, (int) app.cacheSspes.get(0));
        touch(MotionEvent.ACTION_UP, x, 0);
        Host.idle(0);
        assertEquals(5900, (int) app.cacheSspes.get(0));
        // A faster start shortens the run, so the shown time drops from 0.8 to 0.6.
        assertEquals("0.6", text(R.id.tv_time));

        Host.draw(control);
        float segment = Tool.dp2px(control, 55);
        float top = Tool.dp2px(control, 20);
        // Grabbing the first segment halfway between the 20 dp top and the middle, at 55 dp
        // across, and dragging down to the middle lowers the speeds at both of its ends.
        touch(MotionEvent.ACTION_DOWN, segment, (top + mid) / 2);
        touch(MotionEvent.ACTION_MOVE, segment, mid);
        touch(MotionEvent.ACTION_UP, segment, mid);
        Host.idle(0);
        assertTrue(app.cacheSspes.get(0) < 5900);
        assertTrue(app.cacheSspes.get(1) < 2950);
        assertNotEquals("0.6", text(R.id.tv_time));
    }

    @Test
    public void debugPointsAreAddedInTurnAnEndPointReversesTheRunAndTheLastIsDeletedAfterAsking() {
        app.isDebug = true;
        // Point 2 is refused while point 1 is missing: even after the 2 s wait it is not recorded.
        view(R.id.img_num2).performClick();
        Host.idle(2000);
        assertFalse(app.diansECS.containsKey(1));

        point(0, 0);
        assertEquals(R.mipmap.ic_num1_r, image(R.id.img_num1));
        // With two points the first segment is drawn selected, point 2 turns red as the start and
        // point 1 green as the end, giving startpos 1 and endpos 0.
        point(1, 59000);
        assertEquals(R.drawable.btn_selectcolor_l, background(R.id.view_1));
        assertEquals(R.mipmap.ic_num2_r, image(R.id.img_num2));
        assertEquals(R.mipmap.ic_num1_g, image(R.id.img_num1));
        assertEquals(1, app.startpos);
        assertEquals(0, app.endpos);

        view(R.id.img_num1).performClick();
        assertEquals(0, app.startpos);
        assertEquals(1, app.endpos);
        assertEquals(R.mipmap.ic_num1_r, image(R.id.img_num1));
        assertEquals(R.mipmap.ic_num2_g, image(R.id.img_num2));

        // Long-pressing point 1 opens no dialog, while the later point 2 asks first and is removed
        // only once confirmed; its segment is deselected, its icon goes white and it becomes
        // selectable again.
        view(R.id.img_num1).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        view(R.id.img_num2).performLongClick();
        assertTrue(app.diansECS.containsKey(1));
        confirm();
        assertFalse(app.diansECS.containsKey(1));
        assertEquals(R.drawable.btn_unselectcolor_l, background(R.id.view_1));
        assertEquals(R.mipmap.ic_num2_w, image(R.id.img_num2));
        assertTrue(app.canselect.containsKey(1));
    }

    @Test
    public void theSliderHavingMovedOnlyInABytePast0x7FStillCountsAsANewPosition() {
        app.isDebug = true;
        // 0x80 and 0x81 differ only in the low byte, each with that byte's top bit set; the second
        // still counts as a new position.
        point(0, 0x80);
        app.isDebug = false;
        app.nowdianECS = at(0x81);
        // Outside debug mode the point is taken on the tap itself, with no idle, and becomes the
        // start.
        view(R.id.img_num2).performClick();
        assertEquals(1, app.startpos);
    }

    @Test
    public void longPressOnASegmentBetweenRecordedPointsTogglesItAndTheCountFollows() {
        app.isDebug = true;
        point(0, 0);
        point(1, 59000);
        point(2, 118000);
        assertEquals("1.7", text(R.id.tv_time));

        // Deselecting the first of two segments leaves one, so the time falls to 0.8 and the
        // second segment takes the m1 style; a second long press restores both.
        view(R.id.view_1).performLongClick();
        assertEquals(R.drawable.btn_unselectcolor_l, background(R.id.view_1));
        assertEquals(R.drawable.btn_selectcolor_m1, background(R.id.view_2));
        assertEquals("0.8", text(R.id.tv_time));
        view(R.id.view_1).performLongClick();
        assertEquals(R.drawable.btn_selectcolor_l, background(R.id.view_1));
        assertEquals("1.7", text(R.id.tv_time));

        // Neither end of the fourth segment is recorded, so the long press leaves it unselected
        // and the time unchanged.
        view(R.id.view_4).performLongClick();
        assertEquals(R.drawable.btn_unselectcolor_r, background(R.id.view_4));
        assertEquals("1.7", text(R.id.tv_time));
    }

    @Test
    public void playLoopAndVideoRefuseInTheStatesTheyCheck() {
        // Play is refused with no points, then while blocking is set; it starts only with points
        // and blocking cleared.
        view(R.id.img_play).performClick();
        assertFalse(app.isPlay);
        app.isDebug = true;
        point(0, 0);
        point(1, 59000);
        app.blocking = true;
        view(R.id.img_play).performClick();
        assertFalse(app.isPlay);
        app.blocking = false;
        view(R.id.img_play).performClick();
        assertTrue(app.isPlay);
        assertEquals(R.mipmap.ic_play_u, image(R.id.img_play));

        view(R.id.img_loop).performClick();
        assertFalse(app.issys);
        view(R.id.img_video).performClick();
        assertFalse(app.ishuaguikz);
        view(R.id.img_play).performClick();
        assertFalse(app.isPlay);
        assertEquals(R.mipmap.ic_play_n, image(R.id.img_play));
        view(R.id.img_loop).performClick();
        assertTrue(app.issys);
        assertEquals(R.mipmap.ic_loop_u, image(R.id.img_loop));
        view(R.id.img_loop).performClick();

        // Video needs a connected unit named Hot shoe: before that only the p_con_hos toast
        // appears; once on, the chart cannot be dragged and play is refused.
        view(R.id.img_video).performClick();
        assertEquals(control.getString(R.string.p_con_hos), ShadowToast.getTextOfLatestToast());
        assertFalse(app.ishuaguikz);
        connect("00:11:22:33:44:0A", "Hot shoe");
        view(R.id.img_video).performClick();
        assertTrue(app.ishuaguikz);
        assertEquals(R.mipmap.ic_video_u, image(R.id.img_video));
        assertFalse(chart.isCanSlide);
        view(R.id.img_play).performClick();
        assertFalse(app.isPlay);
    }

    Fragment tab() {
        return control.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void tabsShowTheConnectionAndTheTimeLapseAndRefuseInTheOtherMode() {
        view(R.id.tv_top2).performClick();
        Host.idle(0);
        assertTrue(tab() instanceof DelayedFragment);
        // The time-lapse tab sets ftype to 2 and shows the total time line.
        assertEquals(2, app.ftype);
        assertEquals(View.VISIBLE, view(R.id.tv_all_time).getVisibility());
        // isyanshisy keeps the time-lapse tab in place and, later, ishuaguikz keeps the video tab,
        // so each refusal leaves the other tab showing.
        app.isyanshisy = true;
        view(R.id.tv_top1).performClick();
        Host.idle(0);
        assertTrue(tab() instanceof DelayedFragment);
        app.isyanshisy = false;
        view(R.id.tv_top1).performClick();
        Host.idle(0);
        assertTrue(tab() instanceof VideoFragment);
        assertEquals(View.GONE, view(R.id.tv_all_time).getVisibility());
        app.ishuaguikz = true;
        view(R.id.tv_top2).performClick();
        Host.idle(0);
        assertTrue(tab() instanceof VideoFragment);

        // The video tab's text turns from disconn to conn once a device connects, with no further
        // step here.
        assertEquals(control.getString(R.string.disconn), ((TextView) tab().getView()).getText().toString());
        connect("00:11:22:33:44:0B", "Slider");
        assertEquals(control.getString(R.string.conn), ((TextView) tab().getView()).getText().toString());
    }

    @Test
    public void aDeviceErrorFlashesThePanelAndEitherButtonClosesItAndUnblocks() {
        for (int button : new int[]{R.id.tv_error_ok, R.id.tv_error_cancle}) {
            // what MyBluetoothGatt does on the device's error report, which itself arrives under a
            // blank UUID
            app.blocking = true;
            service.mBleStateChange.onerror("00:11:22:33:44:0C", 1);
            Host.idle(0);
            // The panel appears with ic_error_1 and after a second shows ic_error_2, so its
            // picture alternates on a timer.
            assertEquals(View.VISIBLE, view(R.id.rel_error).getVisibility());
            assertEquals(R.mipmap.ic_error_1, background(R.id.img_error));
            Host.idle(1000);
            assertEquals(R.mipmap.ic_error_2, background(R.id.img_error));
            // While the panel is up the video button is ignored without a toast.
            view(R.id.img_video).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());

            view(button).performClick();
            assertEquals(View.GONE, view(R.id.rel_error).getVisibility());
            assertFalse(app.blocking);
            // Another second after closing leaves ic_error_2 in place, so the flashing has
            // stopped.
            Host.idle(1000);
            assertEquals(R.mipmap.ic_error_2, background(R.id.img_error));
        }
        view(R.id.img_video).performClick();
        assertEquals(control.getString(R.string.p_con_hos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setCountTakesSelectedSegmentsWithBothPointsOnlyAndIgnoresOtherLengths() {
        app.diansECS.put(0, at(0));
        app.diansECS.put(1, at(59000));
        app.diansECS.put(3, at(0));
        // Points 0, 1 and 3 are recorded, so only segment 0 has both ends, and it yields 20 shots.
        control.setCount(new boolean[]{true, false, false, false});
        assertEquals(20, app.mCount);
        assertEquals("0.8", text(R.id.tv_time));
        // An array of length 2 does not match the four segments, so it is ignored and mCount stays
        // 20.
        control.setCount(new boolean[]{true, true});
        assertEquals(20, app.mCount);
        // Segments 1, 2 and 3 each lack point 2 or point 4, so none counts and the count and time
        // fall to zero.
        control.setCount(new boolean[]{false, true, true, true});
        assertEquals(0, app.mCount);
        assertEquals("0.0", text(R.id.tv_time));
    }

    @Test
    public void onlyTheOuterPointsOfTheRunAreEndsAndTakingOneReversesTheRun() {
        assertFalse(control.isStartOrEnd(0));
        chart.setSelectDeg(1, true);
        chart.setSelectDeg(2, true);
        // Selecting segments 1 and 2 makes a run from point 1 to point 3; only those outer points
        // are ends.
        assertTrue(control.isStartOrEnd(1));
        assertTrue(control.isStartOrEnd(3));
        assertFalse(control.isStartOrEnd(2));
        // The inner point 2 is refused; point 3 becomes the start (img_num4 red) with point 1 as
        // end, and taking point 1 reverses it back.
        assertFalse(control.exchangeEND(2, false));
        assertTrue(control.exchangeEND(3, false));
        assertEquals(3, app.startpos);
        assertEquals(1, app.endpos);
        assertEquals(R.mipmap.ic_num4_r, image(R.id.img_num4));
        assertTrue(control.exchangeEND(1, false));
        assertEquals(1, app.startpos);
        assertEquals(3, app.endpos);
    }

    @Test
    public void deletingTheStartStepsItBackAndDeletingPointZeroClearsTheRun() {
        app.isDebug = true;
        point(0, 0);
        point(1, 59000);
        view(R.id.img_num2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(app.diansECS.containsKey(1));
        view(R.id.img_num2).performLongClick();
        confirm();
        // Deleting the start, point 1, moves the start back to point 0.
        assertEquals(0, app.startpos);
        assertEquals(R.mipmap.ic_num1_r, image(R.id.img_num1));
        view(R.id.img_num1).performLongClick();
        confirm();
        // Deleting point 0 empties the run: no points, start and end -1, and point 0 selectable
        // again with a white icon.
        assertTrue(app.diansECS.isEmpty());
        assertEquals(-1, app.startpos);
        assertEquals(-1, app.endpos);
        assertTrue(app.canselect.containsKey(0));
        assertEquals(R.mipmap.ic_num1_w, image(R.id.img_num1));
    }
}
