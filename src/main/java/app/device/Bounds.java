package app.device;

import android.graphics.Rect;

/**
 * Edge coordinates; the empty constructor leaves all four at 0.
 */
public class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds() {
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect toRect() {
        return new Rect(left, top, right, bottom);
    }

    // Swaps edges given the wrong way round, so that left <= right and top <= bottom.
    public void normalize() {
        int edge = left;
        if (left > right) { left = right; right = edge; }
        edge = top;
        if (top > bottom) { top = bottom; bottom = edge; }
    }

    // Keeps every edge inside the 48x48 plate grid.
    public void validate() {
        left = Math.max(0, Math.min(left, 47));
        top = Math.max(0, Math.min(top, 47));
        right = Math.max(0, Math.min(right, 47));
        bottom = Math.max(0, Math.min(bottom, 47));
    }
}
