// Stand-in for MPAndroidChart's Entry, written from the app's calls: one point (x, y) of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Exact match here; MPAndroidChart allows a tiny tolerance and compares data.
     */
    public boolean equalTo(Entry e) {
        return e != null && e.x == x && e.y == y;
    }
}
