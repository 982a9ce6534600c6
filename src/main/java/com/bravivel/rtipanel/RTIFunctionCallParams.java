/*
 * Plain mutable record describing one function call to a driver; all fields are public and nothing
 * checks or sets them, so parameters starts out null.
 */
package com.bravivel.rtipanel;

import java.util.List;

public class RTIFunctionCallParams {
	public int driver_id;
	public int function_ordinal;
	public List< String > parameters;
	public int repeat_rate;
	public int dynamic_step;
	public int processor_address;
}
