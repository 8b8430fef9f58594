/*
 * Carries either a sized node with flags, child chunks and link bounds, or a numeric matrix with
 * an index. Each constructor sets only its own group of fields, so the other group stays null,
 * zero or false.
 */
package app.device;

import java.util.Vector;

public class Chunk {
    public double[][] matrix;
    public Vector<Chunk> children;
    public Vector<Bounds> links;
    public int width;
    public int height;
    public int index;
    public String label = "";
    public boolean visible;
    public boolean active;
    public boolean locked;

    public Chunk(int width, int height, boolean visible, Vector<Chunk> children, Vector<Bounds> links, boolean active, boolean locked) {
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.children = children;
        this.links = links;
        this.active = active;
        this.locked = locked;
    }

    public Chunk(double[][] matrix, int index) {
        this.matrix = matrix;
        this.index = index;
    }
}
