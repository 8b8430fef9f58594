/*
 * Holds one region's data in public fields, set by one of three constructors: an index range with
 * orientation, child components, bounds and closed/visited flags; or a pixel grid with a level; or
 * a pixel grid with its size. Fields a constructor skips keep Java defaults, except label.
 */
package beltarix.biomech.Model.cyclestats.cycle;

import app.device.Bounds;

import java.util.Vector;

public class Component {
    public int startIndex;
    public int endIndex;
    public boolean horizontal;
    public Vector<Component> children;
    public Vector<Bounds> bounds;
    public boolean closed;
    public boolean visited;
    public String label = "";
    public int level;
    public double[][] pixels;
    public int cols;
    public int rows;

    public Component(int begin, int end, boolean type,
                     Vector<Component> set, Vector<Bounds> ranges,
                     boolean isClosed, boolean isVisited)
    {
        this.startIndex = begin;
        this.endIndex = end;
        this.horizontal = type;
        // Keeps the caller's vectors themselves, so later changes to them show here.
        this.children = set;
        this.bounds = ranges;
        this.closed = isClosed;
        this.visited = isVisited;
    }

    public Component(double[][] data, int elevation) {
        this.pixels = data;
        this.level = elevation;
    }

    public Component(double[][] data, int height, int width) {
        this.pixels = data;
        // Arguments come height first, then width, so rows takes height.
        this.cols = width; this.rows = height;
    }
}
