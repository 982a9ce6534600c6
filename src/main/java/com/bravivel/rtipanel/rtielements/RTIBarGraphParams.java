/*
 * Bar graph limits and function id, filled by RTIModel.getBarGraphParameters.
 */
package com.bravivel.rtipanel.rtielements;

public class RTIBarGraphParams
{
		public int minimum;
		public int maximum;
		public int steps;
		public int function_id;
}
