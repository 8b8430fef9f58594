/*
 * Pairs a label with a date and orders records by date, so sorting a list of them puts it in date
 * order; compareTo throws NullPointerException if either date is null.
 */
package beltarix.biomech.Utility;

import java.util.Date;

public class TimedRecord implements Comparable<TimedRecord>{
    private Date date;
    private String label;

    @Override
    public int compareTo(TimedRecord foo) {
        return this.getDate().compareTo(foo.getDate());
    }

    public Date getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
