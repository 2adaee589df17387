/*
 * Exercises the time-lapse tab of the control screen, opened in the setup by clicking tv_top2.
 * Values are typed through the tab's dialogs by answer, which fills the latest dialog's field and
 * presses its positive button; the checks then read the tab's texts, the application's fields and
 * the latest toast.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import MyFragment.DelayedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DelayedFragmentTest extends Host {
    ControlActivity control;
    View tab;

    @Before
    public void openTimeLapseTab() {
        control = Host.openControl().get();
        control.findViewById(R.id.tv_top2).performClick();
        Host.idle(0);
        DelayedFragment fragment = (DelayedFragment) control.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        tab = fragment.getView();
    }

    String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    void shutter(String text) {
        tab.findViewById(R.id.tv_dela1).performClick();
        Host.answer(text);
    }

    void interval(String text) {
        tab.findViewById(R.id.tv_dela2).performClick();
        Host.answer(text);
    }

    void refused(String input, int message) {
        // A valid 2 is stored first, so a refused input shows as the float and text staying at 2
        // alongside the named toast.
        shutter("2");
        shutter(input);
        assertEquals(control.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(2f, app.cansuselect1, 0f);
        assertEquals("2", app.strcansuselect1);
    }

    @Test
    public void presetsDialogsNoiseReductionModesTotalTimeAndHelp() {
        app.isDebug = true;
        point(control, 0, 0);
        point(control, 1, 59000);
        // The first preset sets the interval to 3 and the sixth sets it to 300.
        tab.findViewById(R.id.rel_mod1).performClick();
        Host.idle(0);
        assertEquals("3", text(R.id.tv_dela2));
        tab.findViewById(R.id.rel_mod6).performClick();
        Host.idle(0);
        assertEquals(300, app.cansuselect2);

        shutter("2.5");
        interval("3");
        assertEquals("2.5", text(R.id.tv_dela1));
        assertEquals("3", text(R.id.tv_dela2));
        // 20 shots of 2.5 s exposure and 3 s interval
        assertEquals("00:01:50", text(R.id.tv_all_time));
        // 20 × (2.5 + 3) = 110 s, and the same total also shows on the control screen's own
        // tv_all_time.
        assertEquals("00:01:50", ((TextView) control.findViewById(R.id.tv_all_time)).getText().toString());
        shutter("1/250");
        // A fraction is stored as its value, 1/250 = 0.004 s, while the text keeps the typed form.
        assertEquals(0.004f, app.cansuselect1, 1e-6f);
        assertEquals("1/250", text(R.id.tv_dela1));

        tab.findViewById(R.id.img_ys_open).performClick();
        Host.idle(0);
        // Turning noise reduction on shows the current shutter text in tv_bgjz.
        assertTrue(app.isbgjz);
        assertEquals(R.mipmap.ic_switch_open, image(tab, R.id.img_ys_open));
        assertEquals("1/250", text(R.id.tv_bgjz));

        // Each help icon opens a panel on the control screen, closed by that panel's own button.
        tab.findViewById(R.id.imageView2).performClick();
        Host.idle(0);
        assertEquals(View.VISIBLE, control.findViewById(R.id.rel_msg2).getVisibility());
        control.findViewById(R.id.msg2_close).performClick();
        assertEquals(View.GONE, control.findViewById(R.id.rel_msg2).getVisibility());
        tab.findViewById(R.id.imageView3).performClick();
        Host.idle(0);
        assertEquals(View.VISIBLE, control.findViewById(R.id.rel_msg1).getVisibility());
        control.findViewById(R.id.msg1_close).performClick();
        assertEquals(View.GONE, control.findViewById(R.id.rel_msg1).getVisibility());

        app.isPlay = true;
        // While playing, the preset, the shutter dialog and the switch are all ignored: the
        // interval stays 3, no new dialog appears and isbgjz stays on.
        tab.findViewById(R.id.rel_mod6).performClick();
        assertEquals(3, app.cansuselect2);
        Dialog last = ShadowDialog.getLatestDialog();
        tab.findViewById(R.id.tv_dela1).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        tab.findViewById(R.id.img_ys_open).performClick();
        assertTrue(app.isbgjz);
        app.isPlay = false;

        // Switching mode needs a connected Hot shoe unit; then rel_c_s clears typesc and shows
        // rel_delayed2, and rel_s_c reverses both.
        tab.findViewById(R.id.rel_c_s).performClick();
        assertEquals(control.getString(R.string.p_con_hos), ShadowToast.getTextOfLatestToast());
        assertTrue(app.typesc);
        connect("00:11:22:33:44:0D", "Hot shoe");
        tab.findViewById(R.id.rel_c_s).performClick();
        assertFalse(app.typesc);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rel_delayed2).getVisibility());
        tab.findViewById(R.id.rel_s_c).performClick();
        assertTrue(app.typesc);
        assertEquals(View.GONE, tab.findViewById(R.id.rel_delayed2).getVisibility());
    }

    @Test
    public void shutterOutOfRangeOrNotANumberSaysMsg2() {
        refused("31", R.string.msg2);
        refused("abc", R.string.msg2);
    }

    @Test
    public void shutterWithMoreThanOneSlashSaysMsg3() {
        refused("1//2", R.string.msg3);
    }

    @Test
    public void shutterFractionOutOfRangeSaysMsg4() {
        // 100/2 makes 50, a fraction outside the range, which gets its own message.
        refused("100/2", R.string.msg4);
    }

    @Test
    public void shutterFractionOfNoTwoWholeNumbersUpTo65535SaysMsg5() {
        // A denominator of 0 falls under msg5, the check on the fraction's two numbers.
        refused("1/0", R.string.msg5);
    }

    @Test
    public void intervalOutside0To3600OrEmptySaysErrormsg1() {
        // 3600 is accepted as the upper bound; one more, or an empty field, is refused and leaves
        // 3600.
        interval("3600");
        assertEquals(3600, app.cansuselect2);
        for (String input : new String[]{"3601", ""}) {
            interval(input);
            assertEquals(control.getString(R.string.errormsg1), ShadowToast.getTextOfLatestToast());
            assertEquals(3600, app.cansuselect2);
        }
    }
}
