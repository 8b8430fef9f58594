/*
 * Turns a list of clusters into one SegmentRecord each and summarises them by foot side. The
 * constructor runs the steps in a fixed order. reset clears the shared static state, buildRecords
 * fills records and computeAggregates sums and maxes each side. The two find methods then resample
 * every leaf record onto a common bin count, average the records into a mean curve and pick the
 * record closest to it. computeBins sizes the bin arrays from the chosen records and fills
 * sampleBins. The curves, bins, records and best indexes are static, so each new instance replaces
 * what the previous one computed.
 */
package app.device.model;

import app.device.model.SegmentRecord;
import app.device.model.Settings2;
import app.device.model.TimeDiff;
import app.device.model.Cluster;
import app.device.model.Box;

import java.util.Vector;

/**
 * Builds mean profile curves for two record groups (right-foot leaves as primary, left-foot
 * leaves as secondary), picks the record closest to each curve, and derives time bins from
 * the result.
 */
public class ProfileSeries {
    /**
     * Static, so every ProfileSeries shares these; computeBins allocates all three again on each
     * construction.
     */
    public static int[] secondaryBins = null;
    public static int[] primaryBins = null;
    public static int[] sampleBins = null;
    /**
     * Each mean curve holds one value per bin from 1 to avgLen - 1, with bin 0 dropped, so its
     * length is one less than the group's average record size. The weight curve at the same index
     * holds that bin's total times the number of records that contributed to it.
     */
    public static double[] secondaryMeanCurve = null;
    public static double[] primaryMeanCurve = null;
    public static double[] secondaryWeightCurve = null;
    public static double[] primaryWeightCurve = null;

    /**
     * Static and replaced by reset. Element k is the record built from element k of samples, and
     * the best indexes refer to this position.
     */
    public static Vector<SegmentRecord> records = new Vector<SegmentRecord>();
    /**
     * -1 means the group had no leaf records or has not been computed since reset.
     */
    public static int secondaryBestIndex = -1;
    public static int primaryBestIndex = -1;

    public Vector<Box> events = new Vector<Box>();
    public Vector<Cluster> samples = new Vector<Cluster>();

    int recordCount = 0; // mere (primarne + sekundarne)
    int secondaryCount = 0;
    int primaryCount = 0;
    /**
     * Chooses the binning in both find methods: true places a sample by its position in the
     * record, false by the running sum of stats.count scaled to the record's span.
     */
    boolean byIndex = true;

    /**
     * Set only inside computeBins: sampleInterval comes from the date-time setting, binSize is the
     * number of curve points per bin and binCounter is the running bin number.
     */
    private int binSize = 0;
    private int binCounter;
    private int sampleInterval;

    /**
     * Returns the index of the right-foot leaf record whose resampled curve is closest on average
     * to the mean curve of all right-foot leaves, or -1 when there are none.
     */
    public int findPrimaryBest() {
        int minLenF = Integer.MAX_VALUE;
        int measurementsN = 0;
        int measuresF = 0;

        int i = 0;
        // First pass: counts the right-foot leaf records and sums their sizes to get the common
        // bin count.
        while (i < this.recordCount) {
            if (this.records.elementAt(i).isRight && this.records.elementAt(i).leaf) {
                ++measurementsN;
                measuresF += this.records.elementAt(i).size;
                if (this.records.elementAt(i).size < minLenF) {
                    minLenF = this.records.elementAt(i).size;
                }
            }

            ++i;
        }

        if (measurementsN > 0) {
            // Integer average: sizes 10, 12 and 15 give 37 / 3 = 12 bins, and every leaf record is
            // stretched or squeezed onto this many bins.
            int avgLenF = measuresF / measurementsN;
            // One row per record index rather than per leaf, so a row can be looked up with j
            // later; rows of other records stay zero.
            double[][] binMeans = new double[this.recordCount][avgLenF];
            int lastBin = avgLenF - 1;
            this.primaryMeanCurve = new double[lastBin];
            this.primaryWeightCurve = new double[lastBin];
            double[] totalF = new double[avgLenF + 1];
            int[] totalN = new int[avgLenF + 1];

            for (int j = 0; j < this.recordCount; ++j) {
                if (this.records.elementAt(j).isRight && this.records.elementAt(j).leaf) {
                    double[] sums;
                    int[] counts;
                    double binScale;
                    if (this.byIndex) {
                        // Sample u goes to bin round(u * avgLen / size). With size 10 and avgLen
                        // 8, u = 6 gives round(4.8) = 5, and u = 7 and u = 8 both land in bin 6,
                        // so a bin can collect several samples or none.
                        binScale = (double) avgLenF / this.records.elementAt(j).size;
                        sums = new double[avgLenF];
                        counts = new int[avgLenF];

                        for (int u = 0; u < this.records.elementAt(j).size; ++u) {
                            int bin = (int) Math.round(u * binScale);
                            // This happens once a record is at least twice the bin count: size 20
                            // with avgLen 8 maps u = 19 to round(7.6) = 8, which is folded into
                            // the last bin.
                            if (bin >= avgLenF) {
                                bin = lastBin;
                            }

                            sums[bin] += this.records.elementAt(j).samples.elementAt(u).stats.total;
                            ++counts[bin];
                        }
                    } else {
                        // A sample's position is the running total of stats.count up to and
                        // including that sample, scaled by avgLen over the record's span.
                        binScale = (double) avgLenF / this.records.elementAt(j).span;
                        sums = new double[avgLenF];
                        counts = new int[avgLenF];
                        int cells = 0;

                        for (int kk = 0; kk < this.records.elementAt(j).size; ++kk) {
                            cells += this.records.elementAt(j).samples.elementAt(kk).stats.count;
                            int bin = (int) Math.round(cells * binScale);
                            if (bin >= avgLenF) {
                                bin = lastBin;
                            }

                            sums[bin] += this.records.elementAt(j).samples.elementAt(kk).stats.total;
                            ++counts[bin];
                        }
                    }

                    // fill empty bins from the nearest filled bins on both sides
                    int bin;
                    // Only interior bins are filled, so bin 0 and the last bin stay empty if no
                    // sample reached them. A filled bin gets count 1, so inside a gap the left
                    // search finds the value just filled: means 10 at bin 2 and 20 at bin 5 give
                    // bin 3 = (10 + 20) / 2 = 15 and bin 4 = (15 + 20) / 2 = 17.5.
                    for (bin = 1; bin < lastBin; ++bin) {
                        if (counts[bin] == 0) {
                            double fillSum = 0;
                            int fillCount = 0;

                            int neighbour;
                            for (neighbour = bin - 1; neighbour >= 0; --neighbour) {
                                if (counts[neighbour] > 0) {
                                    fillSum = sums[neighbour] / counts[neighbour];
                                    ++fillCount;
                                    break;
                                }
                            }

                            for (neighbour = bin + 1; neighbour < avgLenF; ++neighbour) {
                                if (counts[neighbour] > 0) {
                                    fillSum = fillSum + sums[neighbour] / counts[neighbour];
                                    ++fillCount;
                                    break;
                                }
                            }

                            // With no filled bin on either side the value is 0. Either way, count
                            // 1 makes the next loop treat the bin as filled.
                            sums[bin] = fillCount > 0 ? fillSum / fillCount : 0.0D;
                            counts[bin] = 1;
                        }
                    }

                    // Stores each record's per-bin mean in its own row and adds it to the
                    // cross-record total for that bin.
                    for (bin = 0; bin < avgLenF; ++bin) {
                        if (counts[bin] > 0) {
                            binMeans[j][bin] = sums[bin] / counts[bin];
                            totalF[bin] += sums[bin] / counts[bin];
                            ++totalN[bin];
                        }
                    }
                }
            }

            // Bin k of the cross-record totals becomes curve entry k - 1. For example, bin means 4
            // and 6 from two records give a mean of 5 and a weight of 10 * 2 = 20.
            for (int k = 1; k < avgLenF; ++k) {
                if (totalN[k] > 0) {
                    this.primaryMeanCurve[k - 1] = totalF[k] / totalN[k];
                    this.primaryWeightCurve[k - 1] = totalF[k] * totalN[k];
                } else {
                    this.primaryMeanCurve[k - 1] = 0.0D;
                    this.primaryWeightCurve[k - 1] = 0.0D;
                }
            }

            // pick the record with the smallest mean distance to the mean curve
            double bestDeltaF = 0.0D;
            // A minimizerF of 0 means nothing has been chosen yet, so the first qualifying record
            // is taken. Later records replace it only when they are strictly closer, so ties keep
            // the earlier record.
            int minimizerF = 0;
            for (int j = 1; j < this.recordCount; ++j) {
                if (this.records.elementAt(j).isRight && this.records.elementAt(j).leaf) {
                    double deltaF = 0.0D;
                    int diffN = 0;
                    // This is the mean absolute gap over the bins that had data: a curve of 5, 7
                    // against record bins 4, 9 gives (1 + 2) / 2 = 1.5.
                    for (int k = 1; k < avgLenF; ++k) {
                        if (totalN[k] > 0) {
                            deltaF += Math.abs(this.primaryMeanCurve[k - 1] - binMeans[j][k]);
                            ++diffN;
                        }
                    }
                    deltaF /= diffN;
                    if (deltaF < bestDeltaF || minimizerF == 0) {
                        minimizerF = j;
                        bestDeltaF = deltaF;
                    }
                }
            }

            // Written to the shared static field that computeBins reads to get the chosen record's
            // size and stepTime.
            this.primaryBestIndex = minimizerF;
        } else {
            this.primaryBestIndex = -1;
        }

        return this.primaryBestIndex;
    }

    /**
     * Same procedure as findPrimaryBest, restricted to left-foot leaf records; returns -1 when
     * there are none.
     */
    public int findSecondaryBest() {
        int minLenF = Integer.MAX_VALUE;
        int measurementsN = 0;
        int measuresF = 0;

        int i = 0;
        while (i < this.recordCount) {
            // Selects left-foot leaves only, while computeAggregates counts every left-foot
            // record, leaf or not.
            if (!this.records.elementAt(i).isRight && this.records.elementAt(i).leaf) {
                ++measurementsN;
                measuresF += this.records.elementAt(i).size;
                if (this.records.elementAt(i).size < minLenF) {
                    minLenF = this.records.elementAt(i).size;
                }
            }

            ++i;
        }

        if (measurementsN > 0) {
            int avgLenF = measuresF / measurementsN;
            double[][] binMeans = new double[this.recordCount][avgLenF];
            int lastBin = avgLenF - 1;
            this.secondaryMeanCurve = new double[lastBin];
            this.secondaryWeightCurve = new double[lastBin];
            double[] totalF = new double[avgLenF + 1];
            int[] totalN = new int[avgLenF + 1];

            for (int j = 0; j < this.recordCount; ++j) {
                if (!this.records.elementAt(j).isRight && this.records.elementAt(j).leaf) {
                    double[] sums;
                    int[] counts;
                    double binScale;
                    if (this.byIndex) {
                        // Same position-to-bin mapping and last-bin folding as on the primary
                        // side, using left-foot records only.
                        binScale = (double) avgLenF / (double) this.records.elementAt(j).size;
                        sums = new double[avgLenF];
                        counts = new int[avgLenF];

                        for (int u = 0; u < this.records.elementAt(j).size; ++u) {
                            int bin = (int) Math.round(u * binScale);
                            if (bin >= avgLenF) {
                                bin = lastBin;
                            }

                            sums[bin] += this.records.elementAt(j).samples.elementAt(u).stats.total;
                            ++counts[bin];
                        }
                    } else {
                        binScale = (double) avgLenF / (double) this.records.elementAt(j).span;
                        sums = new double[avgLenF];
                        counts = new int[avgLenF];
                        int cells = 0;

                        for (int kk = 0; kk < this.records.elementAt(j).size; ++kk) {
                            cells += this.records.elementAt(j).samples.elementAt(kk).stats.count;
                            int bin = (int) Math.round(cells * binScale);
                            if (bin >= avgLenF) {
                                bin = lastBin;
                            }

                            sums[bin] += this.records.elementAt(j).samples.elementAt(kk).stats.total;
                            ++counts[bin];
                        }
                    }

                    // fill empty bins from the nearest filled bins on both sides
                    int bin;
                    for (bin = 1; bin < lastBin; ++bin) {
                        if (counts[bin] == 0) {
                            double fillSum = 0;
                            int fillCount = 0;

                            int neighbour;
                            for (neighbour = bin - 1; neighbour >= 0; --neighbour) {
                                if (counts[neighbour] > 0) {
                                    fillSum = sums[neighbour] / counts[neighbour];
                                    ++fillCount;
                                    break;
                                }
                            }

                            for (neighbour = bin + 1; neighbour < avgLenF; ++neighbour) {
                                if (counts[neighbour] > 0) {
                                    fillSum = fillSum + sums[neighbour] / counts[neighbour];
                                    ++fillCount;
                                    break;
                                }
                            }

                            sums[bin] = fillCount > 0 ? fillSum / fillCount : 0.0D;
                            counts[bin] = 1;
                        }
                    }

                    // Starts at bin 1, so bin 0 never enters binMeans or the totals; the curve
                    // below also begins at bin 1, so its values are the same as they would be if
                    // bin 0 were included.
                    for (bin = 1; bin < avgLenF; ++bin) {
                        if (counts[bin] > 0) {
                            binMeans[j][bin] = sums[bin] / counts[bin];
                            totalF[bin] += sums[bin] / counts[bin];
                            ++totalN[bin];
                        }
                    }
                }
            }

            for (int k = 1; k < avgLenF; ++k) {
                if (totalN[k] > 0) {
                    this.secondaryMeanCurve[k - 1] = totalF[k] / totalN[k];
                    this.secondaryWeightCurve[k - 1] = totalF[k] * totalN[k];
                } else {
                    this.secondaryMeanCurve[k - 1] = 0.0D;
                    this.secondaryWeightCurve[k - 1] = 0.0D;
                }
            }

            // pick the record with the smallest mean distance to the mean curve
            double bestDeltaF = 0.0D;
            int minimizerF = 0;
            for (int j = 1; j < this.recordCount; ++j) {
                if (!this.records.elementAt(j).isRight && this.records.elementAt(j).leaf) {
                    double deltaF = 0.0D;
                    int diffN = 0;
                    for (int k = 1; k < avgLenF; ++k) {
                        if (totalN[k] > 0) {
                            deltaF += Math.abs(this.secondaryMeanCurve[k - 1] - binMeans[j][k]);
                            ++diffN;
                        }
                    }
                    deltaF /= diffN;
                    // Same first-taken, strictly-smaller rule as the primary selection, so ties
                    // keep the lower record index.
                    if (deltaF < bestDeltaF || minimizerF == 0) {
                        minimizerF = j;
                        bestDeltaF = deltaF;
                    }
                }
            }

            this.secondaryBestIndex = minimizerF;
        } else {
            this.secondaryBestIndex = -1;
        }

        return this.secondaryBestIndex;
    }

    /**
     * These are the per-group maxima, the maxima shared by both groups and the per-group means.
     * The E fields track stepTime and the F fields track size.
     */
    double maxSecondaryU;
    double maxSecondaryE;
    double maxSecondaryP;
    double maxSecondaryQ;
    double maxSecondaryR;
    double maxSecondaryF;
    double primaryMaxU;
    double primaryMaxE;
    double primaryMaxP;
    double primaryMaxQ;
    double primaryMaxR;
    double primaryMaxF;
    double maxE;
    double maxP;
    double maxQ;
    double maxR;
    double secondaryMeanU;
    double secondaryMeanE;
    double secondaryMeanP;
    double secondaryMeanQ;
    double secondaryMeanR;
    double secondarySumF;
    double primaryMeanU;
    double primaryMeanE;
    double primaryMeanP;
    double primaryMeanQ;
    double primaryMeanR;
    double primarySumF;

    /**
     * The order matters. reset must run before buildRecords so records starts empty, and the
     * aggregates and find methods need the records. computeBins reads the best indexes and curves
     * the find methods just stored. recordCount is taken from samples and matches records because
     * buildRecords adds one record per cluster.
     */
    public ProfileSeries(Vector<Cluster> sampv, Vector<Box> events) {
        this.samples = sampv;
        this.events = events;
        reset();
        this.recordCount = this.samples.size();
        buildRecords();
        computeAggregates();
        findPrimaryBest();
        findSecondaryBest();
        computeBins();
    }

    /**
     * Splits records by side into primary and secondary sums and maxima; maxE, maxP, maxQ and
     * maxR cover both groups.
     */
    public void computeAggregates() {
        // Only the sums, means, shared maxima and counts are cleared here. The per-group maxima
        // keep their values, which are 0 on a new object, so a value at or below 0 leaves them at
        // 0.
        this.secondaryMeanU = 0.0D;
        this.secondaryMeanE = 0.0D;
        this.secondaryMeanP = 0.0D;
        this.secondaryMeanQ = 0.0D;
        this.secondaryMeanR = 0.0D;
        this.secondarySumF = 0.0D;
        this.primaryMeanU = 0.0D;
        this.primaryMeanE = 0.0D;
        this.primaryMeanP = 0.0D;
        this.primaryMeanQ = 0.0D;
        this.primaryMeanR = 0.0D;
        this.primarySumF = 0.0D;
        this.maxE = 0.0D;
        this.maxP = 0.0D;
        this.maxQ = 0.0D;
        this.maxR = 0.0D;
        this.primaryCount = 0;
        this.secondaryCount = 0;

        // Unlike the find methods, every record counts here, leaf or not. Each mean field holds a
        // running sum until it is divided by its group count after the loop.
        for (int i = 0; i < this.recordCount; ++i) {
            if (this.records.elementAt(i).isRight) {
                ++this.primaryCount;
                this.primaryMeanR += this.records.elementAt(i).valueR;
                if (this.records.elementAt(i).valueR > this.primaryMaxR) {
                    this.primaryMaxR = this.records.elementAt(i).valueR;
                }

                this.primaryMeanU += this.records.elementAt(i).valueU;
                if (this.records.elementAt(i).valueU > this.primaryMaxU) {
                    this.primaryMaxU = this.records.elementAt(i).valueU;
                }

                this.primaryMeanQ += this.records.elementAt(i).valueQ;
                if (this.records.elementAt(i).valueQ > this.primaryMaxQ) {
                    this.primaryMaxQ = this.records.elementAt(i).valueQ;
                }

                this.primaryMeanE += (double) this.records.elementAt(i).stepTime;
                if (this.records.elementAt(i).stepTime > this.primaryMaxE) {
                    this.primaryMaxE = this.records.elementAt(i).stepTime;
                }

                // Size is summed into primarySumF, which holds the mean size after the division
                // below.
                this.primarySumF += this.records.elementAt(i).size;
                if (this.records.elementAt(i).size > this.primaryMaxF) {
                    this.primaryMaxF = this.records.elementAt(i).size;
                }

                this.primaryMeanP += this.records.elementAt(i).valueP;
                if (this.records.elementAt(i).valueP > this.primaryMaxP) {
                    this.primaryMaxP = this.records.elementAt(i).valueP;
                }
            } else {
                ++this.secondaryCount;
                this.secondaryMeanR += this.records.elementAt(i).valueR;
                if (this.records.elementAt(i).valueR > this.maxSecondaryR) {
                    this.maxSecondaryR = this.records.elementAt(i).valueR;
                }

                this.secondaryMeanU += this.records.elementAt(i).valueU;
                if (this.records.elementAt(i).valueU > this.maxSecondaryU) {
                    this.maxSecondaryU = this.records.elementAt(i).valueU;
                }

                this.secondaryMeanQ += this.records.elementAt(i).valueQ;
                if (this.records.elementAt(i).valueQ > this.maxSecondaryQ) {
                    this.maxSecondaryQ = this.records.elementAt(i).valueQ;
                }

                this.secondaryMeanE += (double) this.records.elementAt(i).stepTime;
                if (this.records.elementAt(i).stepTime > this.maxSecondaryE) {
                    this.maxSecondaryE = this.records.elementAt(i).stepTime;
                }

                this.secondarySumF += this.records.elementAt(i).size;
                if (this.records.elementAt(i).size > this.maxSecondaryF) {
                    this.maxSecondaryF = this.records.elementAt(i).size;
                }

                this.secondaryMeanP += this.records.elementAt(i).valueP;
                if (this.records.elementAt(i).valueP > this.maxSecondaryP) {
                    this.maxSecondaryP = this.records.elementAt(i).valueP;
                }
            }

            // These four maxima span both sides and start at 0, so values at or below 0 never
            // raise them.
            if (this.records.elementAt(i).valueR > this.maxR) {
                this.maxR = this.records.elementAt(i).valueR;
            }

            if (this.records.elementAt(i).valueQ > this.maxQ) {
                this.maxQ = this.records.elementAt(i).valueQ;
            }

            if (this.records.elementAt(i).valueP > this.maxP) {
                this.maxP = this.records.elementAt(i).valueP;
            }

            if (this.records.elementAt(i).stepTime > this.maxE) {
                this.maxE = this.records.elementAt(i).stepTime;
            }
        }

        // An empty group skips the division and keeps its sums at 0.
        if (this.primaryCount > 0) {
            this.primaryMeanR /= this.primaryCount;
            this.primaryMeanQ /= this.primaryCount;
            this.primaryMeanP /= this.primaryCount;
            this.primarySumF /= this.primaryCount;
            this.primaryMeanE /= this.primaryCount;
            this.primaryMeanU /= this.primaryCount;
        }

        if (this.secondaryCount > 0) {
            this.secondaryMeanR /= this.secondaryCount;
            this.secondaryMeanQ /= this.secondaryCount;
            this.secondaryMeanP /= this.secondaryCount;
            this.secondarySumF /= this.secondaryCount;
            this.secondaryMeanE /= this.secondaryCount;
            this.secondaryMeanU /= this.secondaryCount;
        }

    }

    /**
     * Static, so it clears the best indexes, curves and records for every instance. It must run
     * before buildRecords, which appends to records. The empty curves let computeBins size its
     * arrays to 0 for a group that has no leaf records.
     */
    public static void reset() {
        secondaryBestIndex = -1;
        primaryBestIndex = -1;
        secondaryMeanCurve = new double[0];
        primaryMeanCurve = new double[0];
        secondaryWeightCurve = new double[0];
        primaryWeightCurve = new double[0];
        records = new Vector<SegmentRecord>();
    }

    /**
     * Indexes records with both best indexes; a group without a best record counts as size 0.
     */
    private void computeBins() {
        // A group with no best record contributes 0, so sampleBins gets one slot per sample of the
        // two chosen records combined; for example, sizes 30 and 28 give 58.
        int secondarySize = secondaryBestIndex >= 0 ? records.elementAt(secondaryBestIndex).size : 0;
        int primarySize = primaryBestIndex >= 0 ? records.elementAt(primaryBestIndex).size : 0;
        int profileSize = secondarySize + primarySize;

        secondaryBins = new int[secondaryMeanCurve.length];
        primaryBins = new int[primaryMeanCurve.length];

        sampleBins = new int[profileSize];
        int secondaryStepTime =
                secondaryBestIndex >= 0 ? records.elementAt(secondaryBestIndex).stepTime : 0;
        int primaryStepTime =
                primaryBestIndex >= 0 ? records.elementAt(primaryBestIndex).stepTime : 0;
        // The code below expects Settings2.dateTime to hold a space-separated value; if there is
        // no second part, D_D[1] throws ArrayIndexOutOfBoundsException.
        String t2 = Settings2.dateTime;
        if (t2 != "") {
            String[] D_D = t2.split(" ");
            TimeDiff timeDiff = new TimeDiff();
            // sampleInterval is what TimeDiff.secondsBetween returns for that time part and
            // "00:00:00". Because binSize is the curve length divided by it, this value sets
            // roughly how many bins the curve is cut into.
            this.sampleInterval = timeDiff.secondsBetween(D_D[1], "00:00:00");
            binCounter = 0;
            // The longer of the two mean curves sets how many entries are written.
            int primarySize1 = secondaryMeanCurve.length;
            int primarySize2 = primaryMeanCurve.length;
            if (primarySize2 > primarySize1)
                primarySize1 = primarySize2;
            // Integer division. An interval of 0 throws ArithmeticException here, and an interval
            // longer than the curve gives a binSize of 0, which makes the modulo below throw once
            // the loop runs.
            binSize = primarySize1 / sampleInterval;
            // With curve length 10 and interval 3, binSize is 3 and sampleBins[0..8] become 0, 0,
            // 1, 1, 1, 2, 2, 2, 3. Index i - 1 is written, so sampleBins must hold at least length
            // - 1 slots.
            for (int i = 1; i < primarySize1; i++) {
                if (i % binSize == 0)
                    binCounter++;
                sampleBins[i - 1] = binCounter;
            } // for
        }

    }

    /**
     * Appends one record per cluster in the order of samples, so a record's index equals its
     * cluster's index. reset must run first, or records from an earlier instance would stay in
     * front.
     */
    private void buildRecords() {
        for (int k = 0; k < this.samples.size(); k++) {
            SegmentRecord record = new SegmentRecord(this.samples.elementAt(k).frames, samples.elementAt(k).rects, k);
            // size is the cluster's frame count, the length that the aggregates, averaging and
            // binning all use.
            record.size = this.samples.elementAt(k).frames.size();
            record.isRight = this.samples.elementAt(k).isRight;
            record.stepTime = this.samples.elementAt(k).stepTime;
            record.init(false, false, record.isRight, this.samples.elementAt(k).level);
            this.records.add(record);
        }
    }


}
