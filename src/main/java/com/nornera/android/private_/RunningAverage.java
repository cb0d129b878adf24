/*
 * Adds up a sum and a count of doubles to give their mean, using pooled instances: obtain takes
 * one from the shared pool and clears it, and release hands it back.
 */
package com.nornera.android.private_;

public class RunningAverage {

    private double sum;
    private int count;

    RunningAverage() {
        reset();
    }

    public void release() {
        RunningAveragePool.getPool().release(this);
    }

    public static RunningAverage obtain() {
        RunningAverage average = (RunningAverage) RunningAveragePool.getPool().acquire();
        average.reset();
        return average;
    }

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void add(double value) {
        this.sum += value;
        count++;
    }

    /**
     * Adds the other object's totals, so every value weighs the same; a mean of 2 over 1 value
     * merged with 4 over 3 values gives 14/4 = 3.5.
     */
    public void merge(RunningAverage average) {
        this.sum += average.sum;
        this.count += average.count;
    }


    /**
     * With no values added this is 0/0, which gives NaN.
     */
    public double average() {
        return sum / count;
    }
}
