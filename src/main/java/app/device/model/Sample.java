package app.device.model;

/**
 * All fields start at zero. The values are set by their users.
 */
class Sample {
    float x = 0;
    float y = 0;
    float w = 0;
    float h = 0;
    double sum = 0;
    double weight = 0;
}
