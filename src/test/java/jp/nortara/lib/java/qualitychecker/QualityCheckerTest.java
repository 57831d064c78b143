/*
 * Feeds QualityChecker.work windows made of a history plus one current value. Only values well
 * below every level seen in the history should be flagged.
 */
package jp.nortara.lib.java.qualitychecker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * QualityChecker as CMLog calls it: the stored history of one window's traffic, the current value
 * last; a true answer counts towards the window's degradation flag.
 */
public class QualityCheckerTest {

    private static final double[] HISTORY = {1000, 1012, 991, 1004, 996, 1008, 989, 1001, 998, 1010};

    @Before
    public void seed() {
        // XMeans.rnd is a shared static, so every test reseeds it with 7 to get repeatable
        // clustering.
        XMeans.rnd = new Random(7);
    }

    private static double[] withCurrent(double[] history, double current) {
        // Copies the history into an array one slot longer and puts the current value last; the
        // input array is left unchanged.
        double[] window = Arrays.copyOf(history, history.length + 1);
        window[history.length] = current;
        return window;
    }

    @Test
    public void windowFarBelowItsHistoryIsFlagged() {
        assertTrue(QualityChecker.work(withCurrent(HISTORY, 120)));
    }

    @Test
    public void windowWithinItsHistoryIsNot() {
        assertFalse(QualityChecker.work(withCurrent(HISTORY, 985)));
    }

    @Test
    public void windowFarAboveItsHistoryIsNot() {
        assertFalse(QualityChecker.work(withCurrent(HISTORY, 9000)));
    }

    @Test
    public void quietLevelThatTheHistoryHasIsNotButBelowItIs() {
        // Holds a second level around 100 among values near 1000. So 102 matches a level seen
        // before, while 40 is below both levels.
        double[] history = {1000, 1010, 995, 1005, 110, 100, 990, 1002, 105, 998, 1008};
        assertFalse(QualityChecker.work(withCurrent(history, 102)));
        assertTrue(QualityChecker.work(withCurrent(history, 40)));
    }
}
