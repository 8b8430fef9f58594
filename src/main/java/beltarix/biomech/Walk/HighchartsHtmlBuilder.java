/*
 * Builds a self-contained HTML page that draws one Highcharts chart in a WebView. The page loads
 * jQuery and Highcharts from the app's assets, creates a full-size div, and passes Highcharts a
 * fixed option block followed by a series array whose makeup is chosen by typeOfChart. Series data
 * arrive as ready-made JavaScript text and are pasted in unchanged; only the title is escaped. The
 * builder keeps one StringBuilder that every call clears and refills, so calls on one instance
 * must not overlap, and each returned String is a separate copy.
 */
package beltarix.biomech.Walk;

class HighchartsHtmlBuilder {
    /**
     * Reused buffer: cleared at the start of each build and copied out by toString at the end, so
     * an earlier result is not changed by a later call.
     */
    private final StringBuilder sb = new StringBuilder();

    /**
     * typeOfChart picks the series: 1 reads seriesTable1[0..4] and seriesTable4; 2 reads
     * seriesTable2, 3, 4 and six line series; 3 reads seriesTable2, 3, 4 plus dashSeries1 and 2; 4
     * reads seriesTable2, 3 and 5; 5 reads seriesTable5, 6 and 7. Arguments a mode does not read
     * may be null or empty, as seriesTable1 is outside mode 1; a read String that is null is
     * written as the word null. titleChart must not be null, since replace is called on it. Any
     * other typeOfChart gives an empty series array.
     */
    String buildChartHtml(int typeOfChart,int idChart,String titleChart, String[] seriesTable1,
                               String seriesTable2, String seriesTable3, String seriesTable4, String dashSeries1, String dashSeries2,
                               String seriesTable5, String seriesTable6, String seriesTable7, String seriesTable8,
                               String seriesTableLine1, String seriesTableLine2, String seriesTableLine3, String seriesTableLine4,
                               String seriesTableLine5){
        sb.setLength(0);
        sb.append("<html> \n<head> \n");
        sb.append("    <script src=\"file:///android_asset/html/jquery.js\" type=\"text/javascript\"></script>\n    <script src=\"file:///android_asset/html/highcharts.js\" type=\"text/javascript\"></script>\n    <script src=\"file:///android_asset/html/highchartsmore.js\" type=\"text/javascript\"></script>\n    <script src=\"file:///android_asset/html/highcharts-More.js\" type=\"text/javascript\"></script>\n");
        sb.append("</head>\n<body>\n");
        // idChart makes the div id unique, for example idChart 3 gives container3, and the
        // Highcharts.chart call below must name the same id for the chart to find its target.
        sb.append("<div id=\"container").append(idChart).append("\" style=\"width: 100%; height: 100%; margin: 0 auto\"></div> \n");
        sb.append("<script type='text/javascript'> \n");
        sb.append("Highcharts.chart('").append("container").append(idChart).append("', { \n");
        sb.append("title: { \n");
        // The title is placed inside single quotes in the script, so backslashes and quotes in
        // titleChart are escaped first.
        sb.append("text: ").append("'").append(titleChart.replace("\\", "\\\\").replace("'", "\\'")).append("'").append(" \n");
        sb.append("}, \n");
        sb.append("legend: { \n");
        sb.append("enabled: false \n");
        sb.append("}, \n");
        // The x axis is fixed to 0..100 and each label gets a percent sign, so an x value of 50
        // shows as 50%.
        sb.append("xAxis: { \n");
        sb.append("visible: true, \n");
        sb.append("min: 0, \n");
        sb.append("max: 100, \n");
        sb.append("labels: { \n");
        sb.append("formatter: function(){ \n");
        sb.append("return this.value + '%'; \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("}, \n");
        // The y axis keeps its labels but shows no title text.
        sb.append("yAxis: { \n");
        sb.append("title: { \n");
        sb.append("text: null \n");
        sb.append("}, \n");
        sb.append("visible: true \n");
        sb.append("}, \n");
        sb.append("credits: { \n");
        sb.append("enabled: false \n");
        sb.append("}, \n");
        // Point markers and their hover state are turned off for areaspline, spline and line
        // series; areasplinerange keeps markers on but with hover off.
        sb.append("plotOptions: { \n");
        sb.append("areaspline: { \n");
        sb.append("marker: { \n");
        sb.append("enabled: false, \n");
        sb.append("states: { \n");
        sb.append("hover: { \n");
        sb.append("enabled: false \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("}, \n");
        sb.append("spline: { \n");
        sb.append("marker: { \n");
        sb.append("enabled: false, \n");
        sb.append("states: { \n");
        sb.append("hover: { \n");
        sb.append("enabled: false \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("}, \n");
        sb.append("line: { \n");
        sb.append("marker: { \n");
        sb.append("enabled: false, \n");
        sb.append("states: { \n");
        sb.append("hover: { \n");
        sb.append("enabled: false \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("}, \n");
        sb.append("areasplinerange: { \n");
        sb.append("marker: { \n");
        sb.append("enabled: true, \n");
        sb.append("states: { \n");
        sb.append("hover: { \n");
        sb.append("enabled: false \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("} \n");
        sb.append("}, \n");
        sb.append("series: [ \n");
        // Mode 1 draws five areaspline series, each with a green line and its own fill colour,
        // from seriesTable1 entries 0 to 4, so the array needs at least five elements, then the
        // shaded band from seriesTable4.
        if(typeOfChart==1) {
            sb.append("{ \n");
            // threshold: null makes the area fill down to the axis minimum instead of to zero.
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            // Data text is appended raw, so the caller must pass text that is already a valid
            // JavaScript array literal; anything else breaks the whole script.
            sb.append("data: ").append(seriesTable1[0]).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("blue").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable1[1]).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#1E90FF").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable1[2]).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#00BFFF").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable1[3]).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#DC143C").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable1[4]).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#F08080").append("', \n");
            sb.append("} \n");
            // The areasplinerange series draws a translucent green band from seriesTable4; in
            // Highcharts each of its points carries a low and a high value.
            sb.append(",").append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable4).append(", \n");
            sb.append("type: 'areasplinerange', \n");
            sb.append("lineWidth: 0.2, \n");
            sb.append("color: '#23f623', \n");
            sb.append("fillOpacity: 0.4 \n");
            sb.append("} \n");
        }

        // Modes 2 and 3 share this start: two areaspline fills from seriesTable2 and seriesTable3
        // and the green band from seriesTable4; each mode then appends its own lines.
        if(typeOfChart==2||typeOfChart==3) {
            sb.append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable2).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#b2bdf7").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable3).append(", \n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#f7bbbb").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable4).append(", \n");
            sb.append("type: 'areasplinerange', \n");
            sb.append("lineWidth: 0.2, \n");
            sb.append("color: '#23f623', \n");
            sb.append("fillOpacity: 0.4 \n");
            sb.append("} \n");
            // Mode 2 adds six solid lines in this order: seriesTableLine3, Line5 and Line4 in
            // blue, then seriesTable8, Line2 and Line1 in red.
            if (typeOfChart == 2) {
                // Each added series starts with a comma, which works because the shared block
                // above always emits at least one series first.
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTableLine3).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("blue").append("', \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTableLine5).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("blue").append("', \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTableLine4).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("blue").append("', \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTable8).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("red").append("', \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTableLine2).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("red").append("', \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(seriesTableLine1).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("red").append("', \n");
                sb.append("} \n");

            }
            // Mode 3 adds two dashed lines instead, dashSeries1 in blue and dashSeries2 in red.
            if(typeOfChart ==3) {
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(dashSeries1).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("blue").append("', \n");
                sb.append("dashStyle: 'Dash' \n");
                sb.append("} \n");
                sb.append(",").append("{ \n");
                sb.append("name: '', \n");
                sb.append("data: ").append(dashSeries2).append(", \n");
                sb.append("type: 'line', \n");
                sb.append("lineColor: '").append("red").append("', \n");
                sb.append("dashStyle: 'Dash' \n");
                sb.append("} \n");
            }
        }

        // Mode 4 draws the two areaspline fills from seriesTable2 and seriesTable3 and a gray
        // dashed spline from seriesTable5 on top.
        if(typeOfChart==4){
            sb.append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable2).append(",\n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#b2bdf7").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("threshold: null, \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable3).append(", \n");
            sb.append("type: 'areaspline', \n");
            sb.append("lineColor: 'green', \n");
            sb.append("color: '").append("#f7bbbb").append("', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable5).append(", \n");
            sb.append("type: 'spline', \n");
            sb.append("lineColor: 'gray', \n");
            sb.append("dashStyle: 'Dash' \n");
            sb.append("}, \n");
        }
        // Mode 5 draws only lines: seriesTable6 in blue, seriesTable7 in red and seriesTable5 as
        // the same gray dashed spline mode 4 uses.
        if(typeOfChart==5){
            sb.append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable6).append(", \n");
            sb.append("type: 'spline', \n");
            sb.append("lineColor: 'blue', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable7).append(", \n");
            sb.append("type: 'spline', \n");
            sb.append("lineColor: 'red', \n");
            sb.append("} \n");
            sb.append(",").append("{ \n");
            sb.append("name: '', \n");
            sb.append("data: ").append(seriesTable5).append(", \n");
            sb.append("type: 'spline', \n");
            sb.append("lineColor: 'gray', \n");
            sb.append("dashStyle: 'Dash' \n");
            sb.append("}, \n");
        }
        // Closes the series array, the options object and the Highcharts.chart call opened above.
        sb.append("]}); \n");
        sb.append("</script> \n");
        sb.append("</body> \n</html>");
        return sb.toString();
    }
}
