/*
 * Clusters N points of D dimensions stored dimension-major as data[d*N+n], with center arrays laid
 * out as [d*k+i]. KMeansClustering runs plain k-means from randomly chosen starting points.
 * XMeansClustering runs it once with kmax clusters and then, pass by pass, tries to split each
 * cluster in two with a 2-means run, keeping a split when a BIC-style score from
 * CalculateLikelihood favors it. Accepted splits renumber the labels and insert the two new
 * centers in place, and passes repeat until one adds no cluster. The shared rnd is unseeded, so
 * results can differ between runs.
 */
package jp.nortara.lib.java.qualitychecker;

import java.util.Random;

public class XMeans {

    static Random rnd = new Random();

    /**
     *
     * 与えられたデータを指定したクラスタ数に分類する.
     *
     * 分類結果はdata点ごとの所属するcenter左添字で与えられる.
     *
     * @param data[d*N+n] d次元のn点目のデータ
     * @param N dataの点数
     * @param D dataの次元
     * @param centroidNum クラスタ数
     * @param center クラスタの中心点の座標
     * @param assignment dataの所属するcenter左添字
     *
     */
    public static void KMeansClustering(
            double[] data, int D, int N,
            int centroidNum,
            double[] center, int[] assignment) {

        // Each iteration assigns every point to its nearest center by squared distance, recomputes
        // the centers as means, and stops when the total squared distance settles. center must
        // hold D*centroidNum values and assignment N entries; both are overwritten.
        int[] dataNumForEachCentroid;
        double[] centroidSum;  //[d*centroidNum+index]index最近傍の点の和
        double[] lastCenter;   //[d*centroidNum+index]前回のcenter

        lastCenter = new double[centroidNum*D];  ///初期化
        dataNumForEachCentroid = new int [centroidNum];
        centroidSum = new double [centroidNum*D];
        //centerの初期化
        for (int i = 0; i < centroidNum; i++) {
            // Starting centers are random data points and may repeat; rnd.nextInt throws
            // IllegalArgumentException when N is 0. Duplicate starts leave the higher index with
            // no points in the first pass, because ties go to the lower one.
            int  idx = rnd.nextInt(N);
            for (int j=0; j< D; j++) {
                center[j*centroidNum+i] = data[j*N+idx];
            }
        }

        double lastdist = Double.MAX_VALUE;
        for (; ; ) {
            double tmpSum;
            double tmpDist, dist;

            for (int i=0; i<centroidNum; i++) {
                dataNumForEachCentroid[i] = 0;
            }
            for (int i=0; i<centroidNum*D; i++) {
                centroidSum[i] = 0.0;
            }

            dist = 0.0;
            for (int n=0; n<N; n++) {
                tmpDist = Double.MAX_VALUE;
                for (int j=0; j<centroidNum; j++) {
                    tmpSum = 0.0;
                    for (int k=0; k<D; k++) {
                        tmpSum +=
                                (data[k*N+n] - center[k*centroidNum+j])
                                        *  (data[k*N+n] - center[k*centroidNum+j]);
                    }
                    // Strict < keeps the lowest-index center on ties.
                    if (tmpSum < tmpDist) {
                        assignment[n] = j;
                        tmpDist = tmpSum;
                    }
                }
                for (int j=0 ; j<D; j++) {
                    centroidSum[j*centroidNum+assignment[n]] += data[j*N+n];
                }
                dataNumForEachCentroid[assignment[n]]++;
                // dist accumulates the within-cluster sum of squared distances used as the
                // stopping measure.
                dist+= tmpDist;
            }

            /* centerの再計算 */
            for (int j=0; j<centroidNum; j++) {
                for (int k=0; k<D; k++) {
                    // A center that got no points is set to its zero sum, which moves it to the
                    // origin.
                    if (dataNumForEachCentroid[j] > 0) {
                        center[k*centroidNum+j] =
                                centroidSum[k*centroidNum+j]
                                        / (double)(dataNumForEachCentroid[j]);
                    } else {
                        center[k*centroidNum+j] =
                                centroidSum[k*centroidNum+j];
                    }
                }
            }
            //距離の総和の変化が閾値以下になれば, 処理を終了する.
            if (Math.abs(dist - lastdist) > 0.00000001) {
                lastdist = dist;
            } else {
                break;
            }
        }
    }


    /**
     * 与えられたデータを指定したクラスタ数に分類する.
     * 分割は各クラスタに対して再度クラスタ数2でKMeansClusteringを実行することで行う.
     * 分割の可否の判定はBIC(Bayesian Information Criterion)をもとに行う.
     *
     * 分類結果はdata点ごとの所属するcenter左添字で与えられる.
     *
     * @param data[d*N+n] d次元のn点目のデータ
     * @param N dataの点数
     * @param D dataの次元
     * @param kmax 初期のクラスタ数
     * @param assignment dataの所属するcenter左添字
     * @return 分割後のクラスタ数
     *
     */
    public static int XMeansClustering(
            double[] data, int D, int N,
            int kmax, int[] assignment) {

        // lastassignment labels match the current center array; tmpassignment receives the
        // renumbered labels of the pass being built, so scoring still reads the old clusters.
        int[] lastassignment = new int[N];
        int[] tmpassignment = new int[N];
        double[] center;
        int k = kmax;
        int newK = 0;

        center = new double[D*k];
        KMeansClustering(data, D, N, k, center, lastassignment);

        // kを分割後のクラスタ数newKで更新する
        for (int prevK = -1; prevK != k; prevK = k, k = newK) {
            double[] lastCenter;
            double[] splitCenter;
            for (int n=0; n<N; n++) {
                tmpassignment[n] = lastassignment[n];
            }

            // 各クラスタについて2分割するかを判定
            lastCenter = new double[D*k];
            for (int i = 0; i < D*k; i++) {
                lastCenter[i] = center[i];
            }
            newK = k;
            // 分割後のcenterにおける現在のクラスタの添字
            int pos = 0;
            for (int idx=0; idx<k; idx++){
                int num = 0;
                for (int n=0; n<N; n++) {
                    if (lastassignment[n] == idx) num++;
                }
                // Empty clusters keep their slot and their center.
                if (num == 0) {
                    pos++;
                    continue;
                }
                double sumofsquare = 0;
                for (int n=0; n<N; n++) {
                    double tmp = 0;
                    if (lastassignment[n] == idx) {
                        for (int j = 0; j < D; j++) {
                            tmp +=
                                    (data[j * N + n] - center[j * k + idx]) *
                                            (data[j * N + n] - center[j * k + idx]);
                        }
                    }
                    sumofsquare += tmp;
                }
                // The unsplit cluster is scored with variance SSE/(num-1). For a single point this
                // is 0 times infinity, which is NaN, so the comparison below is false and the
                // cluster is never split.
                double logCost = CalculateLikelihood(D, num, 1, sumofsquare * (1.0 / (num - 1)));
                // BIC penalty with D+1 free parameters, scaled by ln(num).
                double cost = logCost - ((double) (D + 1)) / 2.0 * Math.log((double) (num));

                // Copies the cluster's points into a compact dimension-major array in increasing n
                // order; the relabelling below walks splitassignment in that same order.
                double[] sumnum = new double[D * num];
                double[] dist = new double[num * 2];
                double[] sumofsquare2 = new double[2];
                splitCenter = new double[D * 2];
                int[] splitassignment = new int[num];
                int cnt1 = 0;
                for (int n = 0; n < N; n++) {
                    if (lastassignment[n] == idx) {
                        for (int j = 0; j < D; j++) {
                            sumnum[j * num + cnt1] = data[j * N + n];
                        }
                        cnt1++;
                    }
                }


                // 2-means on the subset; splitCenter is laid out as [d*2+c].
                KMeansClustering(sumnum, D, num, 2, splitCenter, splitassignment);

                int cnt = 0;
                int cnt2 = 0;
                for (int n = 0; n < num; n++) {
                    if (splitassignment[n] == 0) {
                        cnt++;
                    } else {
                        cnt2++;
                    }
                }
                // The first num entries of dist hold distances to sub-center 0 and the next num
                // those to sub-center 1; each point fills only its own half.
                for (int n = 0; n < num; n++) {
                    dist[n] = 0.0;
                    dist[n + num] = 0.0;
                    if (splitassignment[n] == 0) {
                        for (int j = 0; j < D; j++) {
                            dist[n] += (sumnum[j * num + n] - splitCenter[j * 2]) * (sumnum[j * num + n] - splitCenter[j * 2]);
                        }
                        continue;
                    } else {
                        for (int j = 0; j < D; j++) {
                            dist[n + num] += (sumnum[j * num + n] - splitCenter[j * 2 + 1]) * (sumnum[j * num + n] - splitCenter[j * 2 + 1]);
                        }
                    }
                }
                for (int j = 0; j < num; j++) {
                    sumofsquare2[0] += dist[j];
                }
                for (int j = 0; j < num; j++) {
                    sumofsquare2[1] += dist[j + num];
                }
                // Each half is scored separately; a half with 0 or 1 points yields NaN, which
                // again blocks the split.
                double logCost2 = CalculateLikelihood(D, cnt, 2, sumofsquare2[0] * (1.0 / (cnt - 1)));
                double logCost3 = CalculateLikelihood(D, cnt2, 2, sumofsquare2[1] * (1.0 / (cnt2 - 1)));
                // The two-cluster model is penalized for 2D+3 parameters.
                double cost2 = logCost2 + logCost3 - ((double) (2 * D + 3))/2.0 * Math.log((double) (num));

                // A split is kept only when the two-cluster score is strictly higher.
                if (cost2 > cost) {
                    int cnt3 = 0;
                    // Points labelled pos take pos or pos+1 from splitassignment, consumed in
                    // order by cnt3, and labels above pos shift up by one. Earlier splits in this
                    // pass already shifted the labels, so pos is this cluster's current label.
                    for (int n=0; n<N; n++) {
                        if (tmpassignment[n] ==  pos){
                            tmpassignment[n] = splitassignment[cnt3] + pos;
                            cnt3++;
                        }else if (tmpassignment[n] > pos){
                            tmpassignment[n] = tmpassignment[n]+1;
                        }
                    }

                    // Changing the count changes the stride of the [d*k+i] layout, so the centers
                    // are rebuilt rather than inserted.
                    double[] tmpCenter = new double[D * newK];
                    for (int j = 0; j < D * newK; j++) {
                        tmpCenter[j] = lastCenter[j];
                    }

                    newK = newK + 1;
                    lastCenter = new double[D * newK];

                    // Columns before pos are copied, pos and pos+1 take the two sub-centers, and
                    // later columns come from one index earlier; the split cluster's old center is
                    // dropped.
                    for (int j = 0; j < newK; j++) {
                        if (j < pos) {
                            for (int i = 0; i < D; i++) {
                                lastCenter[i * newK + j] = tmpCenter[i * (newK - 1) + j];
                            }
                        } else if (j == pos) {
                            for (int i = 0; i < D; i++) {
                                lastCenter[i * newK + j] = splitCenter[i * 2];
                            }
                        } else if (j == pos + 1) {
                            for (int i = 0; i < D; i++) {
                                lastCenter[i * newK + j] = splitCenter[i * 2 + 1];
                            }
                        } else if (j > pos + 1) {
                            for (int i = 0; i < D; i++) {
                                lastCenter[i * newK + j] = tmpCenter[i * (newK - 1) + j - 1];

                            }
                        }
                    }
                    pos = pos + 2;
                } else {
                    pos++;
                }
            }

            // Kept clusters keep their previous centers; k-means is not rerun on the new set.
            center = new double[D*newK];
            for (int i = 0; i < D*newK; i++) {
                center[i] = lastCenter[i];
            }

            for (int i = 0; i < N; i++) {
                lastassignment[i] = tmpassignment[i];
            }
        }

        // The returned k is the final cluster count and matches the labels in assignment.
        for (int n=0; n<N; n++){
            assignment[n] = lastassignment[n];
        }

        return k;
    }

    /**
         *
         * @param D DataDimension
         * @param N DataNumber
         * @param centroidNum CentroidNumber
         * @param variance 分散
         * @return 対数尤度
         */
    private static double CalculateLikelihood(int D, int N, int centroidNum, double variance) {
        // Log-likelihood is -(N/2)ln(2π) - (D·N/2)ln(variance) - (N-centroidNum)/2 + N ln N. E.g.
        // D 1, N 2, centroidNum 1, variance 1 gives -1.838 - 0 - 0.5 + 1.386 ≈ -0.952.
        return
                (-1)*((double)(N)/2.0)*Math.log(2.0*Math.PI)
                        - ((double)(D)*(double)(N)/2.0)*Math.log(variance)
                        - ((double)(N) - (double)(centroidNum))/2 + ((double)(N))*Math.log((double)(N));
    }
}
