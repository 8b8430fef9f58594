/*
 * Groups two summaries, a workspace and an outline, each created with the analyzer.
 */
package app.device.model;

public class Analyzer {
    public Summary rawStats = new Summary();
    public Summary normStats = new Summary();
    public Workspace workspace = new Workspace();
    public Outline outline = new Outline();
}
