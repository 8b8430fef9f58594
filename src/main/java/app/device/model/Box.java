/*
 * Holds an inclusive integer rectangle, measures it, and converts it to a Rect or a Bounds.
 */
package app.device.model;

import android.graphics.Rect;

import app.device.Bounds;

public class Box {
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    public Box(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public Box() {
    }

    public int width() {
        // Bounds are inclusive, so minX 2 and maxX 5 give a width of 4.
        return maxX - minX + 1;
    }

    public int height() {
        return maxY - minY + 1;
    }

    public int area() {
        int area = 0;
        // An inverted box, where a max lies below its min, gives area 0 instead of a product.
        if (height() > 0 && width() > 0) {
            area = height() * width();
        }
        return area;
    }

    public Rect toRect() {
        return new Rect(minX, minY, maxX, maxY);
    }

    public Bounds toBounds() {
        return new Bounds(minX, minY, maxX, maxY);
    }
}
