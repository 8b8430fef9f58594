package beltarix.biomech.Model.cyclestats.cycle;

//an index (x,y) with its associated values
public class Reading {
    public int x, y;
    public double phase, amplitude;
    public int count;
    public double duration;
}
