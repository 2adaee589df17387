/*
 * Checks LineChart alone, sized and drawn once as a 320 by 150 px view: how segment selection
 * grows and shrinks, which points bound the selection, and how speeds set on points read back at
 * segment ends with snapping and clamping.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import myview.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineChartTest {
    LineChart chart;

    /** 150 px high with 20 px padding: speeds map onto 110 px. */
    @Before
    public void drawn() {
        chart = new LineChart(RuntimeEnvironment.getApplication());
        chart.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 320, 150);
        chart.draw(new Canvas(Bitmap.createBitmap(320, 150, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void setSelectDegKeepsTheSelectionContiguousAndGrowingOneWayFromItsStart() {
        chart.setSelectDeg(1);
        // Segment 3 is not next to the selected 1, so it is ignored; 2 then 3 extend the run,
        // while 0, on the start's other side, is refused.
        chart.setSelectDeg(3);
        assertArrayEquals(new boolean[]{false, true, false, false}, chart.getSelectDegs());
        chart.setSelectDeg(2);
        chart.setSelectDeg(3);
        chart.setSelectDeg(0);
        assertArrayEquals(new boolean[]{false, true, true, true}, chart.getSelectDegs());
        // Clearing the inner segment 2 is refused so the run stays in one piece; clearing its
        // first segment 1 is allowed.
        chart.setSelectDeg(2);
        assertArrayEquals(new boolean[]{false, true, true, true}, chart.getSelectDegs());
        chart.setSelectDeg(1);
        assertArrayEquals(new boolean[]{false, false, true, true}, chart.getSelectDegs());
    }

    @Test
    public void selectMaxIsThePointAfterTheLastSegmentAndMinTheFirstSegment() {
        assertEquals(-1, chart.getSelectMAX());
        assertEquals(-1, chart.getSelectMIN());
        chart.setSelectDeg(1, true);
        chart.setSelectDeg(2, true);
        // Segments 1 and 2 span points 1 to 3, so the maximum is the point after segment 2; with
        // nothing selected both are -1.
        assertEquals(3, chart.getSelectMAX());
        assertEquals(1, chart.getSelectMIN());
    }

    @Test
    public void aSpeedSetReadsBackAtBothEndsOfItsSegmentsAndSnapsNearTheEdges() {
        chart.setSpeed(0, 0.25f);
        chart.setSpeed(1, 0.75f);
        // A segment's start speed is its first point's and its end speed the next point's, so
        // segment 0 reads 0.25 and 0.75.
        assertEquals(0.25f, chart.getSspe(0), 1e-6f);
        assertEquals(0.25f, chart.getSpe(0), 1e-6f);
        assertEquals(0.75f, chart.getEspe(0), 1e-6f);
        assertEquals(0.75f, chart.getSspe(1), 1e-6f);
        assertEquals(0.75f, chart.getSpe(1), 1e-6f);
        // Point 2 was never set, so segment 1 ends at the default 0.5.
        assertEquals(0.5f, chart.getEspe(1), 1e-6f);
        chart.setSpeed(3, 0.25f);
        chart.setSpeed(4, 0.75f);
        assertEquals(0.25f, chart.getSspe(3), 1e-6f);
        assertEquals(0.75f, chart.getEspe(3), 1e-6f);
        // 0.98 snaps up to 1, 0.02 down to 0, and 2 is clamped to 1.
        chart.setSpeed(4, 0.98f);
        assertEquals(1f, chart.getSpe(4), 0f);
        chart.setSpeed(4, 0.02f);
        assertEquals(0f, chart.getSpe(4), 0f);
        chart.setSpeed(4, 2f);
        assertEquals(1f, chart.getEspe(4), 0f);
    }
}
