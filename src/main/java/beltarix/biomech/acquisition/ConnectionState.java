package beltarix.biomech.acquisition;

/**
 * The model of the connected sensor, as SensorConnectActivity.identifyFirmware names it from the
 * firmware readout (for the insoles "LA041_REV1-Insole_15x6" or "LA041_REV1-Insole_16x6").
 * ConnectionController picks the insole grid rows from it.
 */
public class ConnectionState {
    /**
     * The empty start value matches no insole name, so grids count as 15 rows until a readout is
     * identified.
     */
    public static String firmwareVersion = "";
}
