/*
 * A single callback that delivers a report as an insertion-ordered map of strings.
 */
package beltarix.biomech.report;

import java.util.LinkedHashMap;

public interface ReportListener {
    void onReport(LinkedHashMap<String, String> result);
}
