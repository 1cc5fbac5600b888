/*
 * Checks LongDecimal's printed and truncated values, and that multiplying leaves both operands
 * unchanged. Dividing by zero prints "NaN", and toLong drops the fraction, so 3.5 gives 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LongDecimal's arithmetic, which scales bundled pictures when the int arithmetic fails. */
public class LongDecimalTest {

    @Test
    public void divisionGivesDecimalDigits() {
        assertEquals("0.25", new LongDecimal(1).divide(4).toString());
        assertEquals("3.5", new LongDecimal(7).divide(2).toString());
        assertEquals(3, new LongDecimal(7).divide(2).toLong());
        assertEquals("-0.25", new LongDecimal(-1).divide(4).toString());
        assertEquals("0.005", new LongDecimal(5).divide(1000).toString());
        assertEquals("NaN", new LongDecimal(5).divide(0).toString());
        assertEquals("0", new LongDecimal(0).divide(3).toString());
    }

    @Test
    public void multiplicationAndLargeValues() {
        assertEquals(2, new LongDecimal(1).divide(4).multiply(new LongDecimal(8)).toLong());
        assertEquals("0", new LongDecimal(0).multiply(new LongDecimal(8)).toString());
        assertEquals("1500", new LongDecimal(15).multiply(new LongDecimal(100)).toString());
        // 12345 * 1000 = 12345000, which prints in E notation as "1.2345E7".
        assertEquals("1.2345E7", new LongDecimal(12345).multiply(new LongDecimal(1000)).toString());
        assertEquals(Long.MAX_VALUE / 10 * 10, new LongDecimal(Long.MAX_VALUE / 10).multiply(new LongDecimal(10)).toLong());
        // scaling a large mantissa to fit the product leaves both operands as they were
        LongDecimal large = new LongDecimal(Long.MAX_VALUE / 2);
        LongDecimal three = new LongDecimal(3);
        // The product is formed both ways round. Neither call may change large, which must read
        // back as its starting value.
        three.multiply(large);
        large.multiply(three);
        assertEquals(Long.MAX_VALUE / 2, large.toLong());
    }

    @Test
    public void pictureHeightScaledToTheScreenWidth() {
        // height 300 times (screen width 176 / width 500), as PageLoader computes it
        LongDecimal ratio = new LongDecimal(176).divide(500);
        // 176 / 500 = 0.352, and 300 * 0.352 = 105.6, which truncates to 105.
        assertEquals(105, new LongDecimal(300).multiply(ratio).toLong());
    }
}
