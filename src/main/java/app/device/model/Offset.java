/*
 * Plain pair of float x and y values, visible within the package.
 */
package app.device.model;

class Offset {
    float x;
    float y;
}
