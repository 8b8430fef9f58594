package app.device.model;

import java.util.Vector;

/**
 * A treadmill step (step time in ms, frame span, frames, support boxes, side) or one of its
 * frames as a matrix at a level. Fields the chosen constructor leaves out keep their defaults.
 */
public class Cluster{
        public int stepTime;
        public int frameSpan;
        public boolean leaf;
        public Vector<Cluster> frames;
        public Vector<Box> rects;
        public boolean merged;
        public boolean isRight;
        public double[][] matrix;
        public String label = "";
        public int level;

        public Cluster(int stepTime, int frameSpan, boolean leaf, Vector<Cluster> frames,
                       Vector<Box> rects, boolean merged, boolean isRight) {
            this.stepTime = stepTime;
            this.frameSpan = frameSpan;
            this.leaf = leaf;
            this.frames = frames;
            this.rects = rects;
            this.merged = merged;
            this.isRight = isRight;
        }

        /**
         * With this constructor frames and rects stay null and label stays "".
         */
        public Cluster(double[][] matrix, int level){
            this.matrix = matrix;
            this.level = level;
        }
    }
