package app.device.model;

import java.util.Vector;

/**
 * A node may be built as a tree node (depth, index, children, rects) or as a matrix at a level.
 * Fields the chosen constructor leaves out keep their defaults.
 */
public class Cluster{
        public int depth;
        public int index;
        public boolean leaf;
        public Vector<Cluster> children;
        public Vector<Box> rects;
        public boolean merged;
        public boolean visited;
        public double[][] matrix;
        public String label = "";
        public int level;

        public Cluster(int depth, int index, boolean leaf, Vector<Cluster> children, Vector<Box> rects,
                       boolean merged, boolean visited) {
            this.depth = depth;
            this.index = index;
            this.leaf = leaf;
            this.children = children;
            this.rects = rects;
            this.merged = merged;
            this.visited = visited;
        }

        /**
         * With this constructor children and rects stay null and label stays "".
         */
        public Cluster(double[][] matrix, int level){
            this.matrix = matrix;
            this.level = level;
        }
    }
