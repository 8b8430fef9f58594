package app.device;

/**
 * Package-private counters, starting at zero steps and zero progress.
 */
public class StepState {
    int stepCount = 0;
    float progress = 0.0f;
}
