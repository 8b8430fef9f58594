package app.device;

/**
 * Package-private: a treadmill level and how often it occurs, both starting at zero.
 */
public class StepState {
    int occurrences = 0;
    float level = 0.0f;
}
