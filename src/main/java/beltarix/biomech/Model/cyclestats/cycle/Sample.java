/*
 * Package-private rectangle edges plus a time value and weight, all zeroed at construction.
 */
package beltarix.biomech.Model.cyclestats.cycle;

class Sample
{
	float left, top, right, bottom;
	double timeValue, weight;
	Sample()
	{
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		timeValue = 0;
		weight = 0;
	}
}
