/*
 * Holds six shared static Handler slots, each null until assigned.
 */
package beltarix.biomech.Model.device;

import android.os.Handler;

public class HandlerHub {

    public static Handler uiHandler;

    public static Handler fileHandler;

    public static Handler dataHandler;

    public static Handler plotHandler;

    public static Handler networkHandler;

    public static Handler logHandler;
}
