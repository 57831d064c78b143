/*
 * Tests XMeans on one-dimensional samples with a fixed seed. KMeansClustering with k 2 fills
 * caller-supplied centre and assignment arrays. XMeansClustering, starting from one cluster,
 * returns the cluster count it settles on. Checks compare labels for equality rather than for
 * fixed values, because which group gets which label is not fixed.
 */
package jp.nortara.lib.java.qualitychecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;

public class XMeansTest {

    /** Two groups of throughput samples (one dimension): around 10 and around 500. */
    private static final double[] SAMPLES = {9, 10, 11, 10.5, 9.5, 498, 502, 500, 501, 499};

    @Before
    public void seed() {
        XMeans.rnd = new Random(7);
    }

    @Test
    public void kMeansSeparatesTwoGroupsAndCentresOnTheirMeans() {
        int n = SAMPLES.length;
        double[] center = new double[2];
        int[] assignment = new int[n];

        // Fills center and assignment in place; center is indexed by the labels written into
        // assignment.
        XMeans.KMeansClustering(SAMPLES, 1, n, 2, center, assignment);

        for (int i = 1; i < 5; i++) {
            assertEquals(assignment[0], assignment[i]);
            assertEquals(assignment[5], assignment[5 + i]);
        }
        assertNotEquals(assignment[0], assignment[5]);
        // The low group averages 50/5 = 10 and the high group 2500/5 = 500, so each centre must
        // equal its group's mean to within 1e-9.
        assertEquals(10.0, center[assignment[0]], 1e-9);
        assertEquals(500.0, center[assignment[5]], 1e-9);
    }

    @Test
    public void xMeansSplitsOneStartingClusterIntoTheGroupsThatAreThere() {
        int n = SAMPLES.length;
        int[] assignment = new int[n];

        int clusters = XMeans.XMeansClustering(SAMPLES, 1, n, 1, assignment);

        assertEquals(2, clusters);
        for (int i = 1; i < 5; i++) {
            assertEquals(assignment[0], assignment[i]);
            assertEquals(assignment[5], assignment[5 + i]);
        }
        assertNotEquals(assignment[0], assignment[5]);
    }

    @Test
    public void xMeansKeepsSplittingUntilEachGroupIsItsOwnCluster() {
        // Three groups of five, near 10, 500 and 1000; indexes 0-4, 5-9 and 10-14 must each share
        // one label, distinct from the other groups.
        double[] samples = {9, 10, 11, 10.5, 9.5, 498, 502, 500, 501, 499, 1000, 1012, 991, 1004, 996};
        int n = samples.length;
        int[] assignment = new int[n];

        int clusters = XMeans.XMeansClustering(samples, 1, n, 1, assignment);

        assertEquals(3, clusters);
        for (int i = 1; i < 5; i++) {
            assertEquals(assignment[0], assignment[i]);
            assertEquals(assignment[5], assignment[5 + i]);
            assertEquals(assignment[10], assignment[10 + i]);
        }
        assertNotEquals(assignment[0], assignment[5]);
        assertNotEquals(assignment[5], assignment[10]);
        assertNotEquals(assignment[0], assignment[10]);
    }
}
