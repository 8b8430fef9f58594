package beltarix.biomech.GraphicPressureLibrary;

import android.graphics.Color;

import beltarix.biomech.Model.PlatformUtility.WifiConnector;

/**
 * Maps a pressure reading to a black, blue, cyan, green, yellow, red scale, 255 steps per segment.
 */
public class PressureColorMapper {

	//opengl uses rgba range from 0 to 1 while colors 
	//in android RGB Color class range from 0 to 255
	private float colorBuffer[] = {0.0f,0.0f,0.0f,1.0f};

	//returns an android rgb color int
	public int pressureToColor(double pressure, double maxPressure){

		//the pressure/maxPressure ratio is spread over 5 color ranges
		//of 255 steps each, from black over blue, cyan, green and
		//yellow up to red
		//1- currentRange<=255 : r=0, g=0, 0<=b<=255
		//2- 255<currentRange<=510 : r=0, 0<g<=255, b=255
		//3- 510<currentRange<=765 : r=0, g=255, 255>b>=0
		//4- 765<currentRange<=1020 : 0<r<=255, g=255, b=0
		//5- currentRange>1020 : r=255, 255>g>=0, b=0

		//255 is the max value of a color field

		double range = (double)255*5;
		// Example: pressure 30 of max 100 gives 382.5, in range 2, so green is 127 on full blue.
		double currentRange = range* (pressure/maxPressure);

		//check to see which color range of the 5 that the current color
		//pressure belongs to. set the field to their correct 
		//color value for the range

		//between range 1- r=0,g=0, b=range
		if(currentRange<=255){


			double colorField = currentRange;

			// Negative pressure is not clamped and reaches Color.rgb as a negative blue value.
			return Color.rgb(0, 0, (int)(colorField));
			//between range 2-r=0, b=255, g= 0 to 255
		}
		else if (currentRange>255 && currentRange<=255*2){
			double colorField = currentRange-255;

			return Color.rgb(0, (int)(colorField), 255);

			//between range 3-r=0, b=255-(currentRange-510), g=255
		}
		else if (currentRange>255*2 && currentRange<=255*3){
			double colorField = 255-(currentRange-255*2);
			return Color.rgb(0, 255, (int)(colorField));

			//between range 4-r=currentRange-765, g=255, b = 0 
		}

		else if (currentRange>255*3 && currentRange<=255*4){
			double colorField = currentRange-255*3;
			return Color.rgb((int)(colorField), 255, 0);
		


		//between range 5- r=255, g=255-(currentRange-1020), b=0
		//if current range is above the 5 ranges, set the 
		//current color to the last color of range 5
		//-which is r=255, g=0, b=0
		} else {

			double colorField = 255-(currentRange-255*4);
			// Pressures above max push currentRange past 1275, so green is held at 0 to stay on
			// pure red.
			if (colorField<0)
				colorField=0;
			return Color.rgb(255, (int)(colorField), 0);

		}


	}



	//return the color in a float buffer
	//in order-> r,g,b,a for rendering
	//in opengl
	public float[] pressureToRgba(double pressure, double maxPressure){

		//the pressure/maxPressure ratio is capped at 1 and spread
		//over 5 color ranges of 255 steps each
		//0- currentRange<1 : r=g=b=grey progress value, a=1
		//1- 1<=currentRange<=255 : r=0, g=0, 0.0<b<=1.0, a=1
		//2- 255<currentRange<=510 : r=0, 0.0<g<=1.0, b=1, a=1
		//3- 510<currentRange<=765 : r=0, g=1.0, 1.0>b>=0, a=1
		//4- 765<currentRange<=1020 : 0.0<r<=1.0, g=1.0, b=0, a=1
		//5- currentRange>1020 : r=1, 1.0>g>=0, b=0, a=1

		//the 255 steps are divided by 255 for the opengl range of 0 to 1

		float range = (float)255*5.0f;
		// A maxPressure of 0 gives infinity or NaN here; NaN fails every comparison and ends in
		// the last branch as red with NaN green.
		float ratio = (float)(pressure/maxPressure);
		// Capping the ratio at 1 keeps currentRange at most 1275, so range 5 never goes below
		// green 0.
		float currentRange = (ratio > 1.0 ? 1.0f : ratio) * range;
          
          
		//grey level for the lowest readings, defined in wifi connector
		if(currentRange<1.0f){
		    // Readings under one step, including zero and negative ones, show the WifiConnector
		    // grey level instead of black.
		    colorBuffer[0] = WifiConnector.backgroundGrayLevel;
		    colorBuffer[1] = WifiConnector.backgroundGrayLevel;
		    colorBuffer[2] = WifiConnector.backgroundGrayLevel;
		    colorBuffer[3] = 1.0f;
		    // The same array is returned on every call, so callers must copy it before the next
		    // call changes it.
		    return colorBuffer;
		}
		
		//check to see which color range of the 5 that the current color
		//pressure belongs to. set the field to their correct 
		//color value for the range

		//between range 1- r=0,g=0, b=range , a=1
		if(currentRange>0.0f && currentRange<=255.0f){


			float colorField = currentRange/255.0f;

			colorBuffer[0] = 0.0f;
			
			colorBuffer[1] = 0.0f;
			
			colorBuffer[2] = colorField;
			colorBuffer[3] = 1.0f;
			

			return colorBuffer;
			//between range 2-r=0, b=1, g= 0 to 1, a=1
		}
		else if (currentRange>255.0f && currentRange<=255.0f*2){
			float colorField = (currentRange-255.0f)/255.0f;

			colorBuffer[0] = 0.0f;
			
			colorBuffer[1] = colorField;
			
			colorBuffer[2] = 1.0f;
			
			colorBuffer[3] = 1.0f;
			
			
			return colorBuffer;

			//between range 3-r=0, b=1 to 0, g=1.0f, a=1
		}
		else if (currentRange>255.0f*2 && currentRange<=255.0f*3.0f){
		    // Example: currentRange 637.5 gives blue (255-127.5)/255 = 0.5.
		    float colorField = (255.0f-(currentRange-255.0f*2))/255.0f;
		    colorBuffer[0] = 0.0f;
		    
		    colorBuffer[1] = 1.0f;
		    
		    colorBuffer[2] = colorField;
		    colorBuffer[3] = 1.0f;
		   
			return colorBuffer;
			//between range 4-r=0 to 1, g=1.0f, b = 0, a=1
		}

		else if (currentRange>255.0f*3.0f && currentRange<=255.0f*4.0f){
		    float colorField = (currentRange-255.0f*3.0f)/255.0f;
		    colorBuffer[0] = colorField;
			
			colorBuffer[1] = 1.0f;
			
			colorBuffer[2] = 0.0f;
			colorBuffer[3] = 1.0f;
		   

			return colorBuffer;


		} else {

			// Green is computed in 0 to 255 steps and scaled to 0 to 1 only when stored.
			float colorField = 255.0f-(currentRange-255.0f*4.0f);
			if (colorField<0.0f)
				colorField=0.0f;
			colorBuffer[0] = 1.0f;
			
			colorBuffer[1] = colorField/255.0f;
			
			colorBuffer[2] = 0.0f;
			colorBuffer[3] = 1.0f;

			return colorBuffer;
		}

	}
}
