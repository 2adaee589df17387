/*
 * Robolectric tests for the Tool helpers that parse shutter fractions, compute counts from
 * distance and speeds, and read big-endian bytes.
 */
package sellevio.xiaoyu.com.sellevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

    @Test
    public void getfractionDividesAndGivesZeroForAPartThatIsNoNumberOrNoSlash() {
        // 1/250 gives 0.004, while a part that is not a number, or a missing slash, gives 0.
        assertEquals(0.004f, Tool.getfraction("1/250"), 1e-7f);
        assertEquals(0f, Tool.getfraction("a/2"), 0f);
        assertEquals(0f, Tool.getfraction("5"), 0f);
    }

    @Test
    public void getNumTakesTwoWholeNumbersUpTo65535WithADenominatorAboveZero() {
        assertArrayEquals(new int[]{1, 250}, Tool.getNum("1/250"));
        assertArrayEquals(new int[]{0, 65535}, Tool.getNum("0/65535"));
        // A zero denominator, 65536, a decimal and a missing slash each give an empty array.
        assertEquals(0, Tool.getNum("1/0").length);
        assertEquals(0, Tool.getNum("65536/2").length);
        assertEquals(0, Tool.getNum("1.5/2").length);
        assertEquals(0, Tool.getNum("5").length);
    }

    @Test
    public void getCountIsTheDistanceTwiceOverTheSpeedSum() {
        // Distance 7 taken twice over speeds 2+2 gives 14/4 = 3.5 in either point order, and
        // speeds summing to 0 give 0.
        assertEquals(3.5f, Tool.getCount(0L, 7L, 2, 2, true), 0f);
        assertEquals(3.5f, Tool.getCount(7L, 0L, 2, 2, true), 0f);
        assertEquals(0f, Tool.getCount(0L, 7L, 0, 0, true), 0f);
    }

    @Test
    public void byteArrayToIntReadsFourBytesBigEndianElseMinusOne() {
        // 0x0000E678 = 14·4096 + 6·256 + 7·16 + 8 = 59000, while three bytes or null give -1.
        assertEquals(59000L, Tool.byteArrayToInt(new byte[]{0, 0, (byte) 0xE6, 0x78}));
        assertEquals(-1L, Tool.byteArrayToInt(new byte[]{0, 1, 2}));
        assertEquals(-1L, Tool.byteArrayToInt(null));
    }
}
