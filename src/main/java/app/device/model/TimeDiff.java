/*
 * Computes how many seconds the first clock time lies after the second, parsing both as
 * colon-separated hours, minutes and seconds.
 */
package app.device.model;

public class TimeDiff {
    public int secondsBetween(String firstTime, String secondTime){
        int seconds;
        // An empty first time returns 1 without reading the second.
        if (firstTime.equals(""))
             seconds = 1;
        else {
            int firstHour = Integer.parseInt(firstTime.split(":")[0]);
            int firstMinute = Integer.parseInt(firstTime.split(":")[1]);
            int firstSecond = Integer.parseInt(firstTime.split(":")[2]);
            int secondHour = Integer.parseInt(secondTime.split(":")[0]);
            int secondMinute = Integer.parseInt(secondTime.split(":")[1]);
            int secondSecond = Integer.parseInt(secondTime.split(":")[2]);
            // No wrap past midnight is applied, so 00:00:10 minus 23:59:50 gives -86380.
            seconds = (firstHour - secondHour) * 3600
                    + (firstMinute - secondMinute) * 60 + firstSecond - secondSecond;
        }
        return seconds;
    }
}
