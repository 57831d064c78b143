package jp.nortara.lib.java.qualitychecker;

/**
 * 通信品質の劣化判定.
 */
public class QualityChecker {

    /** How many standard deviations below the lowest cluster's centre count as degraded. */
    private static final double SIGMA_LIMIT = 3.0;

    /**
     * The past values (all but the last element) are split with XMeans into the levels that the
     * window has shown (e.g. busy and quiet days). The current value (the last element) is degraded
     * when it lies more than SIGMA_LIMIT standard deviations below the centre of the lowest of them.
     *
     * @param history past values of one measurement window, the current value last
     * @return true when the current value is abnormally low against the history
     */
    public static boolean work(double[] history) {
        int n = history.length - 1;
        if (n < 2) {
            return false;
        }
        int[] assignment = new int[n];
        int clusters = XMeans.XMeansClustering(history, 1, n, 1, assignment);

        double[] sum = new double[clusters];
        int[] count = new int[clusters];
        for (int i = 0; i < n; i++) {
            sum[assignment[i]] += history[i];
            count[assignment[i]]++;
        }
        int lowest = -1;
        for (int k = 0; k < clusters; k++) {
            if (count[k] > 0 && (lowest < 0 || sum[k] / count[k] < sum[lowest] / count[lowest])) {
                lowest = k;
            }
        }
        double mean = sum[lowest] / count[lowest];
        double squares = 0;
        for (int i = 0; i < n; i++) {
            if (assignment[i] == lowest) {
                squares += (history[i] - mean) * (history[i] - mean);
            }
        }
        double deviation = count[lowest] > 1 ? Math.sqrt(squares / (count[lowest] - 1)) : 0;
        return history[n] < mean - SIGMA_LIMIT * deviation;
    }
}
