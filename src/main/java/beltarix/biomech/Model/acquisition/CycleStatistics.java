/*
 * Turns recorded cycle components into per-side statistics. analyze() wraps each component in a
 * FrameProcessor, then averages per-cycle measurements for mirrored (left) and non-mirrored
 * (right) cycles. It resamples each side's cycles onto a common length to build mean, power and
 * force curves and picks the cycle nearest the mean, then labels curve positions with segment
 * numbers taken from a time string. The curves, reference indices, segment arrays and
 * FrameProcessor list are static, so every instance shares them and resetState() wipes them. The
 * steps must run in analyze()'s order, because each one reads what the step before it stored.
 */
package beltarix.biomech.Model.acquisition;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;
import app.device.Bounds;
import beltarix.biomech.Model.cyclestats.cycle.Component;
import beltarix.biomech.Model.cyclestats.cycle.FrameProcessor;

public class CycleStatistics {
	/**
	 * Components and bounds handed to the constructor. Only trials is read by the analysis.
	 */
	public Vector<Bounds> events = new Vector<Bounds>();
	public Vector<Component> trials = new Vector<Component>();
	
	/**
	 * Static per-side curves, rebuilt by the reference-selection methods and read by
	 * computeSegments for their lengths.
	 */
	public static double rightMeanCurve[];
	public static double leftMeanCurve[];
	public static double rightForceCurve[];
	public static double leftForceCurve[];
	public static double rightPowerCurve[];
	public static double leftPowerCurve[];
	
	/**
	 * Segment arrays written by computeSegments. A side's index array exists only when that side
	 * has a reference cycle.
	 */
	public static int rightSegmentIndex[];
	public static int leftSegmentIndex[];
	public static int segmentLabels[];
	
	/**
	 * Fixed at construction to trials.size(). Every loop over frameProcessors uses it as the
	 * bound.
	 */
	int cycleCount = 0;
	int rightCount = 0;
	int leftCount = 0;
	
	/**
	 * When true, samples are binned by their position in the cycle. Otherwise they are binned by
	 * cumulative reading.count relative to pixelCount.
	 */
	boolean timeIndexed = true;
	
	private int segmentSize = 0;
	private int currentSegment = 0;
	private int segmentCount = 0;
	
	public static Vector<FrameProcessor> frameProcessors = new Vector<FrameProcessor>();
	
	/**
	 * -1 means the side had no eligible cycle. Otherwise it is an index into frameProcessors.
	 */
	public static int rightReferenceIndex = -1;
	public static int leftReferenceIndex = -1;
	
	/**
	 * Statistics filled by computeTotals. The ...Sum fields end up holding per-side averages, not
	 * totals.
	 */
	double rightAmplitudeMax;
	double rightVelocityMax;
	double rightForceMax;
	double rightSampleMax;
	double leftPowerSum;
	double leftDurationSum;
	double leftAmplitudeSum;
	double leftVelocitySum;
	double leftForceSum;
	double leftSampleSum;
	double leftPowerMax;
	double leftDurationMax;
	double leftAmplitudeMax;
	double leftVelocityMax;
	double leftForceMax;
	double leftSampleMax;
	double maxDuration;
	double maxAmplitude;
	double maxVelocity;
	double maxForce;
	double rightPowerSum;
	double rightDurationSum;
	double rightAmplitudeSum;
	double rightVelocitySum;
	double rightForceSum;
	double rightSampleSum;
	double rightPowerMax;
	double rightDurationMax;
	
	Context context;
	
	/**
	 * Clears all static results first, so a new instance never sees curves or processors left by
	 * an earlier analysis.
	 */
	public CycleStatistics(Context c, Vector<Component> components, Vector<Bounds> boundsVector) {
		context = c;
		
		trials = components;
		events = boundsVector;
		
		resetState();
		
		cycleCount = trials.size();
	}
	
	/**
	 * Entries are appended in trials order, so frameProcessors index i matches trials index i as
	 * long as the list starts empty, which the constructor's resetState() arranges. Mirroring
	 * comes from the component's visited flag and totalWeight from its startIndex.
	 */
	private void buildCycles() {
		for (int i = 0; i < trials.size(); i++) {
			FrameProcessor frameProcessor = new FrameProcessor(trials.elementAt(i).children, trials.elementAt(i).bounds, i);
			
			frameProcessor.elementCount = trials.elementAt(i).children.size();
			frameProcessor.mirrored = trials.elementAt(i).visited;
			frameProcessor.totalWeight = trials.elementAt(i).startIndex;
			frameProcessor.buildSamples(false, false, frameProcessor.mirrored, trials.elementAt(i).horizontal);
			
			frameProcessors.add(frameProcessor);
		}
	}
	
	private void computeSegments() {
		// Each index array is zero-filled and has the same length as its side's mean curve.
		if (rightReferenceIndex > -1) {
			rightSegmentIndex = new int[rightMeanCurve.length];
		}
		
		if (leftReferenceIndex > -1) {
			leftSegmentIndex = new int[leftMeanCurve.length];
		}
		
		// A side with no eligible cycles keeps the empty array from resetState, so the longer side
		// sets the label count.
		int max = Math.max(rightForceCurve.length, leftForceCurve.length);
		
		segmentLabels = new int[max];
		// Labels are filled only when WifiConnector.lastUrl is non-empty. Otherwise segmentLabels
		// stays all zeros.
		if (!WifiConnector.lastUrl.equals("")) {
			// The string is split on single spaces and only the second token is used.
			String parts[] = WifiConnector.lastUrl.split(" ");
			
			// second token is read as H:M:S and converted to seconds
			segmentCount = Integer.parseInt(parts[1].split(":")[0]) * 3600 + Integer.parseInt(parts[1].split(":")[1]) * 60 + Integer.parseInt(parts[1].split(":")[2]);
			currentSegment = 0;
			
			// Forced to at least 1 so the division below never divides by zero. segmentSize is
			// clamped the same way so the modulo is safe.
			if (segmentCount == 0) {
				segmentCount = 1;
			}
			
			segmentSize = max / segmentCount;
			
			if (segmentSize == 0) {
				segmentSize = 1;
			}
			
			// The segment number advances every segmentSize positions and stops at segmentCount.
			// Example: max=10, segmentCount=3 gives segmentSize=3, so labels[0..1]=0,
			// labels[2..4]=1, labels[5..7]=2 and labels[8]=3, while labels[9] is not written by
			// the loop.
			for (int i = 1; i < max; i++) {
				if ((i % segmentSize == 0) && (currentSegment < segmentCount)) {
					currentSegment++;
				}
				
				segmentLabels[i - 1] = currentSegment;
			}
		}
	}
	
	/**
	 * Uses empty arrays rather than null, so length reads in computeSegments work for a side that
	 * never builds its curves.
	 */
	public static void resetState() {
		rightReferenceIndex = -1;
		leftReferenceIndex = -1;
		
		rightMeanCurve = new double[0];
		leftMeanCurve = new double[0];
		
		rightForceCurve = new double[0];
		leftForceCurve = new double[0];
		
		rightPowerCurve = new double[0];
		leftPowerCurve = new double[0];
		
		frameProcessors = new Vector<FrameProcessor>();
	}

	/**
	 * Builds the left curves from mirrored cycles whose checkFlag is set and returns the cycle
	 * closest to their mean, or -1 if none qualify.
	 */
	public int selectLeftReference() {
		int minLength = Integer.MAX_VALUE;
		int maxLength = 0;
		int sampleCount = 0;
		
		for (int i = 0; i < cycleCount; i++) {
			if (frameProcessors.elementAt(i).mirrored && frameProcessors.elementAt(i).checkFlag) {
				sampleCount++;
				
				maxLength += frameProcessors.elementAt(i).elementCount;
				
				if (frameProcessors.elementAt(i).elementCount < minLength) {
					minLength = frameProcessors.elementAt(i).elementCount;
				}
			}
		}
		
		if (sampleCount > 0) {
			// The common length is the integer mean of the element counts. Example: cycles of 100,
			// 110 and 120 elements give 110 bins.
			maxLength = maxLength / sampleCount;
			
			// Rows belong to frameProcessors positions. Rows of cycles that do not qualify stay
			// zero and are never compared.
			double rawSamples[][] = new double[cycleCount][maxLength];
			
			// One shorter than the bin count because bin 0 is dropped: curve entry i-1 holds bin
			// i.
			leftMeanCurve = new double[maxLength - 1];
			leftPowerCurve = new double[maxLength - 1];
			leftForceCurve = new double[maxLength - 1];
			
			double meanSample[] = new double[maxLength + 1];
			int sampleCountHorizontal[] = new int[maxLength + 1];
			
			for (int i = 0; i < cycleCount; i++) {
				if (frameProcessors.elementAt(i).mirrored && frameProcessors.elementAt(i).checkFlag) {
					double originalSample[];
					int hitCount[];
					
					if (timeIndexed) {
						// Stretches or shrinks the cycle onto maxLength bins. Example: 100
						// elements into 110 bins gives scale 1.1, so element 50 lands in bin 55.
						// Several elements can share a bin, and hitCount lets the bin be averaged.
						double scale = maxLength / (double)frameProcessors.elementAt(i).elementCount;
						
						originalSample = new double[maxLength];
						hitCount = new int[maxLength];
						
						for (int j = 0; j < frameProcessors.elementAt(i).elementCount; j++) {
							int index = (int)Math.round(j * scale);
							// Rounding can reach maxLength once a cycle has at least twice as many
							// elements as there are bins, so the index is clamped into the last
							// bin.
							if (index >= maxLength) {
								index = maxLength - 1;
							}
							
							originalSample[index] += frameProcessors.elementAt(i).samples.elementAt(j).reading.phase;
							hitCount[index]++;
						}
					} else {
						// Here the bin follows how much of pixelCount the running total of
						// reading.count has reached, not the element position.
						double scale = maxLength / (double)frameProcessors.elementAt(i).pixelCount;
						
						originalSample = new double[maxLength];
						hitCount = new int[maxLength];
						
						int pixelCount = 0;
						
						for (int j = 0; j < frameProcessors.elementAt(i).elementCount; j++) {
							pixelCount += frameProcessors.elementAt(i).samples.elementAt(j).reading.count;
							
							int index = (int)Math.round(pixelCount * scale);
							if  (index >= maxLength) {
								index = maxLength - 1;
							}
							
							originalSample[index] += frameProcessors.elementAt(i).samples.elementAt(j).reading.phase;
							hitCount[index]++;
						}
					}
					
					// fill empty bins from the nearest filled neighbours
					for (int j = 1; j < maxLength - 1; j++) {
						// An interior empty bin gets the average of the nearest filled bins on
						// each side, or the single one found. Example: neighbours averaging 2.0
						// and 4.0 give 3.0. Marking it filled with hitCount 1 lets the next empty
						// bin use it as its left neighbour. Bins 0 and maxLength-1 are never
						// filled this way.
						if (hitCount[j] == 0) {
							double previousCount = 0;
							int neighbourCount = 0;
							for (int k = j - 1; k >= 0; k--) {
								if (hitCount[k] > 0) {
									previousCount = originalSample[k] / hitCount[k];
									neighbourCount++;
									break;
								}
							}
							
							double nextCount = 0;
							for (int k = j + 1; k < maxLength; k++) {
								if (hitCount[k] > 0) {
									nextCount = originalSample[k] / hitCount[k];
									neighbourCount++;
									break;
								}
							}
							
							previousCount = previousCount + nextCount;
							
							originalSample[j] = neighbourCount > 0 ? previousCount / neighbourCount : 0;
							hitCount[j] = 1;
						}
					}
					
					// Each filled bin's average is stored per cycle and added to the cross-cycle
					// total, counting how many cycles contributed.
					for (int j = 0; j < maxLength; j++) {
						if (hitCount[j] > 0) {
							rawSamples[i][j] = originalSample[j] / hitCount[j];
							meanSample[j] += originalSample[j] / hitCount[j];
							
							sampleCountHorizontal[j]++;
						}
					}
				}
			}
			
			// Example: bin 3 holding 10 and 14 from two cycles gives mean 12, power entry
			// (10+14)*2=48 and force entry 12/98.1.
			for (int i = 1; i < maxLength; i++) {
				if (sampleCountHorizontal[i] > 0) {
					leftMeanCurve[i - 1] = meanSample[i] / sampleCountHorizontal[i];
					leftPowerCurve[i - 1] = meanSample[i] * sampleCountHorizontal[i];
					leftForceCurve[i - 1] = meanSample[i] / sampleCountHorizontal[i] / 98.1;

				} else {
					leftMeanCurve[i - 1] = 0;
					leftPowerCurve[i - 1] = 0;
					leftForceCurve[i - 1] = 0;
				}
			}
			
			// pick the cycle closest to the mean curve
			int referenceIndex = 0;
			// A diff of 0 means no candidate yet, so the first eligible cycle is always taken.
			// After that, only a strictly smaller mean error replaces it.
			double diff = 0;
			
			for (int i = 0; i < cycleCount; i++) {
				if (frameProcessors.elementAt(i).mirrored && frameProcessors.elementAt(i).checkFlag) {
					double error = 0;
					int errorCount = 0;
					for (int j = 1; j < maxLength; j++) {
						if (sampleCountHorizontal[j] > 0) {
							error += Math.abs(leftMeanCurve[j - 1] - rawSamples[i][j]);

							errorCount++;
						}
					}
					// Mean absolute difference over the bins that had data in at least one cycle.
					error /= errorCount;
					
					if (error < diff || diff == 0) {
						referenceIndex = i;
						diff = error;
					}
				}
			}
			leftReferenceIndex = referenceIndex;
		} else {
			leftReferenceIndex = -1;
		}
		
		return leftReferenceIndex;
	}
	
	/**
	 * Same binning, gap filling and selection as selectLeftReference, applied to non-mirrored
	 * cycles with checkFlag set, writing the right curves and rightReferenceIndex.
	 */
	public int selectRightReference() {
		int minLength = Integer.MAX_VALUE;
		int maxLength = 0;
		int sampleCount = 0;
		
		for (int i = 0; i < cycleCount; i++) {
			if (!(frameProcessors.elementAt(i).mirrored) && frameProcessors.elementAt(i).checkFlag) {
				sampleCount++;
				
				maxLength += frameProcessors.elementAt(i).elementCount;
				
				if (frameProcessors.elementAt(i).elementCount < minLength) {
					minLength = frameProcessors.elementAt(i).elementCount;
				}
			}
		}
		
		if (sampleCount > 0) {
			maxLength = maxLength / sampleCount;
			
			double rawSamples[][] = new double[cycleCount][maxLength];
			
			rightMeanCurve = new double[maxLength - 1];
			rightPowerCurve = new double[maxLength - 1];
			rightForceCurve = new double[maxLength - 1];
			
			double meanSample[] = new double[maxLength + 1];
			int sampleCountHorizontal[] = new int[maxLength + 1];
			
			for (int i = 0; i < cycleCount; i++) {
				if (!(frameProcessors.elementAt(i).mirrored) && frameProcessors.elementAt(i).checkFlag) {
					double originalSample[];
					int hitCount[];
					
					if (timeIndexed) {
						double scale = maxLength / (double)frameProcessors.elementAt(i).elementCount;
						
						originalSample = new double[maxLength];
						hitCount = new int[maxLength];
						
						for (int j = 0; j < frameProcessors.elementAt(i).elementCount; j++) {
							int index = (int)Math.round(j * scale);
							if (index >= maxLength) {
								index = maxLength - 1;
							}
							
							originalSample[index] += frameProcessors.elementAt(i).samples.elementAt(j).reading.phase;
							hitCount[index]++;
						}
					} else {
						double scale = maxLength / (double)frameProcessors.elementAt(i).pixelCount;
						
						originalSample = new double[maxLength];
						hitCount = new int[maxLength];
						
						int pixelCount = 0;
						
						for (int j = 0; j < frameProcessors.elementAt(i).elementCount; j++) {
							pixelCount += frameProcessors.elementAt(i).samples.elementAt(j).reading.count;
							
							int index = (int)Math.round(pixelCount * scale);
							if  (index >= maxLength) {
								index = maxLength - 1;
							}
							
							originalSample[index] += frameProcessors.elementAt(i).samples.elementAt(j).reading.phase;
							hitCount[index]++;
						}
					}
					
					// fill empty bins from the nearest filled neighbours
					for (int j = 1; j < maxLength - 1; j++) {
						if (hitCount[j] == 0) {
							double previousCount = 0;
							int neighbourCount = 0;
							for (int k = j - 1; k >= 0; k--) {
								if (hitCount[k] > 0) {
									previousCount = originalSample[k] / hitCount[k];
									neighbourCount++;
									break;
								}
							}
							
							double nextCount = 0;
							for (int k = j + 1; k < maxLength; k++) {
								if (hitCount[k] > 0) {
									nextCount = originalSample[k] / hitCount[k];
									neighbourCount++;
									break;
								}
							}
							
							previousCount = previousCount + nextCount;
							
							originalSample[j] = neighbourCount > 0 ? previousCount / neighbourCount : 0;
							hitCount[j] = 1;
						}
					}
					
					for (int j = 1; j < maxLength; j++) {
						if (hitCount[j] > 0) {
							rawSamples[i][j] = originalSample[j] / hitCount[j];
							meanSample[j] += originalSample[j] / hitCount[j];
							
							sampleCountHorizontal[j]++;
						}
					}
				}
			}
			
			for (int i = 1; i < maxLength; i++) {
				if (sampleCountHorizontal[i] > 0) {
					rightMeanCurve[i - 1] = meanSample[i] / sampleCountHorizontal[i];
					rightPowerCurve[i - 1] = meanSample[i] * sampleCountHorizontal[i];
					rightForceCurve[i - 1] = meanSample[i] / sampleCountHorizontal[i] / 98.1;
				} else {
					rightMeanCurve[i - 1] = 0;
					rightPowerCurve[i - 1] = 0;
					rightForceCurve[i - 1] = 0;
				}
			}
			
			// pick the cycle closest to the mean curve
			int referenceIndex = 0;
			double diff = 0;
			
			for (int i = 0; i < cycleCount; i++) {
				if (!(frameProcessors.elementAt(i).mirrored) && frameProcessors.elementAt(i).checkFlag) {
					double error = 0;
					int errorCount = 0;
					for (int j = 1; j < maxLength; j++) {
						if (sampleCountHorizontal[j] > 0) {
							error += Math.abs(rightMeanCurve[j - 1] - rawSamples[i][j]);
							
							errorCount++;
						}
					}
					error /= errorCount;
					
					if (error < diff || diff == 0) {
						referenceIndex = i;
						diff = error;
					}
				}
			}
			rightReferenceIndex = referenceIndex;
		} else {
			rightReferenceIndex = -1;
		}
		
		return rightReferenceIndex;
	}

	/**
	 * Splits cycles by the mirrored flag into left and right. It accumulates per-side sums and
	 * maxima of maxExtentY, meanWidth, maxExtentX, totalWeight, elementCount and maxSpan, plus
	 * overall maxima across both sides.
	 */
	public void computeTotals() {
		rightPowerSum = 0;
		rightDurationSum = 0;
		rightAmplitudeSum = 0;
		rightVelocitySum = 0;
		rightForceSum = 0;
		rightSampleSum = 0;
		
		leftPowerSum = 0;
		leftDurationSum = 0;
		leftAmplitudeSum = 0;
		leftVelocitySum = 0;
		leftForceSum = 0;
		leftSampleSum = 0;
		
		maxDuration = 0;
		maxAmplitude = 0;
		maxVelocity = 0;
		maxForce = 0;
		
		leftCount = 0;
		rightCount = 0;
		
		for(int j = 0; j < cycleCount; j++) {
			if (frameProcessors.elementAt(j).mirrored) {
				leftCount++;
				
				leftForceSum += frameProcessors.elementAt(j).maxExtentY;
				
				if (frameProcessors.elementAt(j).maxExtentY > leftForceMax) {
					leftForceMax = frameProcessors.elementAt(j).maxExtentY;
				}
				
				leftPowerSum += frameProcessors.elementAt(j).meanWidth;
				
				if (frameProcessors.elementAt(j).meanWidth > leftPowerMax) {
					leftPowerMax = frameProcessors.elementAt(j).meanWidth;
				}
				
				leftVelocitySum += frameProcessors.elementAt(j).maxExtentX;
				
				if (frameProcessors.elementAt(j).maxExtentX > leftVelocityMax) {
					leftVelocityMax = frameProcessors.elementAt(j).maxExtentX;
				}
      	
				leftDurationSum += frameProcessors.elementAt(j).totalWeight;
				
				if (frameProcessors.elementAt(j).totalWeight > leftDurationMax) {
					leftDurationMax = frameProcessors.elementAt(j).totalWeight;
				}
        
				leftSampleSum += frameProcessors.elementAt(j).elementCount;
				
				if (frameProcessors.elementAt(j).elementCount > leftSampleMax) {
					leftSampleMax = frameProcessors.elementAt(j).elementCount;
				}
				
				leftAmplitudeSum += frameProcessors.elementAt(j).maxSpan;
				
				if (frameProcessors.elementAt(j).maxSpan > leftAmplitudeMax) {
					leftAmplitudeMax = frameProcessors.elementAt(j).maxSpan;
				}
			} else {
				rightCount++;
				
				rightForceSum += frameProcessors.elementAt(j).maxExtentY;
				
				if (frameProcessors.elementAt(j).maxExtentY > rightForceMax) {
					rightForceMax = frameProcessors.elementAt(j).maxExtentY;
				}
				
				rightPowerSum += frameProcessors.elementAt(j).meanWidth;
				
				if (frameProcessors.elementAt(j).meanWidth > rightPowerMax) {
					rightPowerMax = frameProcessors.elementAt(j).meanWidth;
				}
				
				rightVelocitySum += frameProcessors.elementAt(j).maxExtentX;
				
				if (frameProcessors.elementAt(j).maxExtentX > rightVelocityMax) {
					rightVelocityMax = frameProcessors.elementAt(j).maxExtentX;
				}
				
				rightDurationSum += frameProcessors.elementAt(j).totalWeight;
				
				if (frameProcessors.elementAt(j).totalWeight > rightDurationMax) {
					rightDurationMax = frameProcessors.elementAt(j).totalWeight;
				}
				
				rightSampleSum += frameProcessors.elementAt(j).elementCount;
				
				if (frameProcessors.elementAt(j).elementCount > rightSampleMax) {
					rightSampleMax = frameProcessors.elementAt(j).elementCount;
				}
				
				rightAmplitudeSum += frameProcessors.elementAt(j).maxSpan;
				
				if (frameProcessors.elementAt(j).maxSpan > rightAmplitudeMax) {
					rightAmplitudeMax = frameProcessors.elementAt(j).maxSpan;
				}
			}
			
			// These overall maxima ignore the side, so they equal the larger of the left and right
			// maxima.
			if (frameProcessors.elementAt(j).maxExtentY > maxForce) {
				maxForce = frameProcessors.elementAt(j).maxExtentY;
			}
			
			if (frameProcessors.elementAt(j).maxExtentX > maxVelocity) {
				maxVelocity = frameProcessors.elementAt(j).maxExtentX;
			}
			
			if (frameProcessors.elementAt(j).maxSpan > maxAmplitude) {
				maxAmplitude = frameProcessors.elementAt(j).maxSpan;
			}
			
			if (frameProcessors.elementAt(j).totalWeight > maxDuration) {
				maxDuration = frameProcessors.elementAt(j).totalWeight;
			}
		}
		
		// Turns the sums into per-side means. A side with no cycles keeps 0 and avoids division by
		// zero.
		if (leftCount > 0) {
			leftForceSum /= leftCount;
			leftVelocitySum /= leftCount;
			leftAmplitudeSum /= leftCount;
			leftSampleSum /= leftCount;
			leftDurationSum /= leftCount;
			leftPowerSum /= leftCount;
		}
		
		if (rightCount > 0) {
			rightForceSum /= rightCount;
			rightVelocitySum /= rightCount;
			rightAmplitudeSum /= rightCount;
			rightSampleSum /= rightCount;
			rightDurationSum /= rightCount;
			rightPowerSum /= rightCount;
		}
	}
	
	/**
	 * buildCycles must run first, because every later step reads frameProcessors. computeSegments
	 * must run last, because it sizes its arrays from the force curves.
	 */
	public boolean analyze() {
		boolean successful = true;
		
		try {
			buildCycles();
			computeTotals();
			selectLeftReference();
			selectRightReference();
			computeSegments();
		} catch (Exception e) {
			// Any exception in the sequence stops the remaining steps and is reported as false.
			// Static results written before the failure are kept.
			Log.e("clsDocDinamica", "protocolException: " + e);
			successful = false;
		}
		
		return successful;
	}
}
