/*
 * Builds complete HTML pages that draw Highcharts charts from row strings that already hold
 * JavaScript array text, for loading into a WebView. buildLineGraphHtml joins a fixed chart header
 * with series objects from buildPainSeries and buildSeries, plus one dotted Speed series per row.
 * buildBarGraphHtml builds a column chart with green plot bands and four series. Row values and
 * titles are pasted into the script as they are, so each row entry must be valid array text and
 * titles must not contain a single quote. The script tags use relative paths, so callers pass a
 * base URL under which those files resolve.
 */
package beltarix.biomech.WivaScience.Overall;

import android.util.Log;

public class GraphHtmlBuilder {

	// Main series followed by one red "Pain" series per non-empty '*'-separated chunk of row[1],
	// each chunk stripped of its first and last character
	public static String buildPainSeries(String[] row, String seriesRow, String plotColor){
			String measures = row[0];
			String areas = row.length > 3 ? row[3] : null;
			String cog = row[1];
			String sel = row.length > 4 ? row[4] : null;
			// split drops trailing empty strings but keeps a leading one, so "*[1,2]*[3,4]" gives
			// "", "[1,2]" and "[3,4]", and the empty entry is skipped below.
			String[] arr = cog.split("\\*");

			// row[0] goes in raw as the main series data; every series object ends in a comma so
			// the caller can append more objects after it.
			String ret = "{name: ' " + seriesRow + " ',color: ' " + plotColor + "', data: " + row[0] + "} ,";
			int j=0;
			for(String i:arr){
				if(i.equals("")) continue;
				j++;
				if(j==1 || j>1) {
					// Strips the outer characters, so "[1,2]" becomes "1,2" and is wrapped in
					// brackets again below; a one-character chunk makes the second substring throw
					// StringIndexOutOfBoundsException.
					i = i.substring(1);
					i = i.substring(0,i.length()-1);
				}
				ret += "{name: ' Pain ',color: ' rgba(255,0,0,1)', data: [" + i + "]} ,";
			}

			return ret;
	}

	/**
	 * Gives the same object text as the main series of buildPainSeries, with no pain series; row
	 * needs at least one entry.
	 */
	public static String buildSeries(String[] row, String seriesRow, String plotColor){
		return "{name: ' " + seriesRow + " ',color: ' " + plotColor + "', data: " + row[0] + "} ,";
	}

	/**
	 * firstAngles, secondAngles and thirdAngles need index 2 (speed data). firstAngles also needs
	 * index 1 for the pain series. meta needs at least 3 entries.
	 */
	public static String buildLineGraphHtml(String[] firstAngles, String[] secondAngles, String[] thirdAngles, String[] meta, String tp, String subTitle, String axisTitle){
		// This copy is only written to the log, and the page that is returned is built again
		// below. In the logged copy the last Speed series also has a °/S tooltip suffix and yAxis:
		// 1, which the returned page lacks.
		String preLog = "<html>\n" +
				"<head> \n" +
				"<script src= \"jquery311min.js\"></script>\n" +
				"<script src= \"highchartsNew.js\"></script>\n" +
				"<script src= \"exporting.js\"></script>\n" +
				"<style>\n"+
				"html,body {width: 100%;height: 100%;padding:0;margin:0;}\n"+
				"#myChart {height: 100%;width: 100%;}\n"+
				"</style>\n"+
				"</head>\n"+
				"<body>\n"+
				"<div id=\"container\" style=\"min-width: 400px; height: 400px; margin: 0 auto\"></div><script type='text/javascript'> \n" +
				"Highcharts.chart('container', {chart: {  backgroundColor: null,type: '" + tp +"'},title: {text: '" + subTitle + "'},yAxis: [{title: {text: '" + axisTitle + "'},height: '100%',}, { opposite: true,  linkedTo: 0,title: {text: 'Angle speed m/s'},opposite: true}],legend: {shadow: false},tooltip: {shared: true},credits: {enabled: false },plotOptions: { column: { grouping: true,shadow: false,borderWidth: 0,pointPadding: 0,groupPadding: 0 },line: { \n" +
				"dataLabels: { \n" +
				"enabled: false \n" +
				" }, \n" +
				"marker: { \n" +
				"enabled: false, \n" +
				"states: { \n" +
				"hover: { \n" +
				"enabled: false \n" +
				"} \n" +
				"} \n" +
				"} \n" +
				"} \n" +
				"},series: [ ";

		// meta[0] names the black main series; the Speed series that follows each row takes that
		// row's index 2.
		preLog = preLog + buildPainSeries(firstAngles,meta[0],"rgba(0,0,0,1)");
		preLog = preLog + "  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(255,190,80,1)" + "',data: " + firstAngles[2] + "},";


		preLog = preLog + buildSeries(secondAngles,meta[1],"rgba(140,170,255,.9)");
		preLog = preLog + "  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(0,0,255,1)" + "',data: " + secondAngles[2] + "},";

		preLog = preLog + buildSeries(thirdAngles,meta[2],"rgba(50,255,150,.9)");
		preLog = preLog + "  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(0,190,50,1)" + "',data: " + thirdAngles[2] + ", tooltip: {valuePrefix: '',valueSuffix: '°/S'},pointPadding: 0.0,pointPlacement: 0.0,yAxis: 1}]});</script> \n" +
				"</body> \n" +
				"</html>";

		// Logs the whole page at error level, so long rows produce large log entries.
		Log.e("LINE_GRAPH",preLog);

		// Returned page, with series in this order: main, one Pain per chunk, Speed, second row,
		// Speed, third row, Speed; the last object closes the series array and the chart call.
		return "<html>\n" +
				"<head> \n" +
				"<script src= \"jquery311min.js\"></script>\n" +
				"<script src= \"highchartsNew.js\"></script>\n" +
				"<script src= \"exporting.js\"></script>\n" +
				"<style>\n"+
				"html,body {width: 100%;height: 100%;padding:0;margin:0;}\n"+
				"#myChart {height: 100%;width: 100%;}\n"+
				"</style>\n"+
				"</head>\n"+
				"<body>\n"+
				"<div id=\"container\" style=\"min-width: 400px; height: 400px; margin: 0 auto\"></div><script type='text/javascript'> \n" +
				"Highcharts.chart('container', {chart: {  backgroundColor: null,type: '" + tp +"'},title: {text: '" + subTitle + "'},yAxis: [{title: {text: '" + axisTitle + "'},height: '100%',}, { opposite: true,  linkedTo: 0,title: {text: 'Angle speed m/s'},opposite: true}],legend: {shadow: false},tooltip: {shared: true},credits: {enabled: false },plotOptions: { column: { grouping: true,shadow: false,borderWidth: 0,pointPadding: 0,groupPadding: 0 },line: { \n" +
				"dataLabels: { \n" +
				"enabled: false \n" +
				" }, \n" +
				"marker: { \n" +
				"enabled: false, \n" +
				"states: { \n" +
				"hover: { \n" +
				"enabled: false \n" +
				"} \n" +
				"} \n" +
				"} \n" +
				"} \n" +
				"},series: [ "+
				buildPainSeries(firstAngles,meta[0],"rgba(0,0,0,1)")+
				"  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(255,190,80,1)" + "',data: " + firstAngles[2] + "},"+

				buildSeries(secondAngles,meta[1],"rgba(140,170,255,.9)")+
				"  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(0,0,255,1)" + "',data: " + secondAngles[2] + "},"+

				buildSeries(thirdAngles,meta[2],"rgba(50,255,150,.9)")+
				"  {dashStyle: 'dot',name: 'Speed',color: '" + "rgba(0,190,50,1)" + "',data: " + thirdAngles[2]+
				"}]});</script> \n" +
				"</body> \n" +
				"</html>";


	}

	/**
	 * The four ints become two green plot bands, lowRangeMax to highRangeMax and lowRangeMin to
	 * highRangeMin, next to a zero-width band at 0. The chart declares three y axes: the second
	 * starts at 0 and the third sits on the opposite side.
	 */
	public static String buildBarGraphHtml(String[] firstAngles, String[] secondAngles, String[] thirdAngles, String[] meta,int lowRangeMax, int highRangeMax,int lowRangeMin, int highRangeMin, String title, String axisTitle, boolean isArg){
		String str = "<html>\n" +
				"<head> \n" +
					"<script src= \"jquery311min.js\"></script>\n" +
					"<script src= \"highchartsNew.js\"></script>\n" +
					"<script src= \"exporting.js\"></script>\n" +
				"<style>\n"+
					"html,body {width: 100%;height: 100%;padding:0;margin:0;}\n"+
					"#myChart {height: 100%;width: 100%;}\n"+
				"</style>\n"+
				"</head>\n"+
				"<body>\n"+
				"<div id=\"container\" style=\"min-width: 400px; height: 400px; margin: 0 auto\"></div>" +
				"<script type='text/javascript'> \n" +
				"Highcharts.chart('container', {" +
				" chart: {" +
				" backgroundColor: 'rgba(255, 255, 255, 0.1)'," +
				"type: 'column' " +
				"}, " +
				"title: {" +
				" text: '" + title + "' }, " +
				"credits: {\n"+
				"enabled: false \n"+
				"},"+
				"yAxis:[{title: {text:  '" +  axisTitle + "'},minorGridLineWidth: 0,gridLineWidth: 0,alternateGridColor: null,plotBands: [{from:0,to:0,color: 'rgba(0, 0, 0, 0.6)',label: {style: {color: '#606060'}}},{from:" + String.valueOf(lowRangeMax) + ",to:" + String.valueOf(highRangeMax) + ",color: 'rgba(0, 255, 0, 0.6)',label: {style: {color: '#606060'}}},{from:" + String.valueOf(lowRangeMin) + ",to:" + String.valueOf(highRangeMin) + ",color: 'rgba(0, 255, 0, 0.6)',label: {style: {color: '#606060'}}}]},{min: 0,title: {text: ''} }, {title: {text: ''},opposite: true}],legend: {shadow: false},tooltip: {shared: true},plotOptions: {column: {pointPadding: 0,borderWidth: 0}},series: [";



		// The first series is always named Angle, whatever meta[0] holds, and takes firstAngles[0]
		// raw.
		str = str + "{name: '" + "Angle" + "',color: 'rgba(0,0,255,1)'";
			str = str + ",data: ";
        str = str + firstAngles[0];
		// The pain series comes from firstAngles[1], inserted as raw data. Only firstAngles has a
		// pain series; secondAngles and thirdAngles contribute only their index 0.
		str = str + ",pointPadding: 0.0,pointPlacement: -0.0}, {name: '" + "Pain"+ "',color: 'rgba(255,0,0,.9)'";
		str = str + ",data:" + firstAngles[1];
		// meta[1] and meta[2] name the second and third series.
		str = str + ",pointPadding: 0.0,pointPlacement: -0.0}, {name: '" + meta[1] + "',color: 'rgba(0,102,255,.9)'";
		str = str + ",data:" + secondAngles[0];
		str = str + ",pointPadding: 0.0,pointPlacement: -0.0}, {name: '" + meta[2] + "',color: 'rgba(51, 153, 255,.9)'";
		str = str + ",data:" + thirdAngles[0];
		str = str + ",pointPadding: 0.0,pointPlacement: -0.0}]});</script> \n" +
				"</body> \n" +
				"</html>";

			Log.e("BAR_GRAPH",str);
		return str;
	}
}
