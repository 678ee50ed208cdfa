/*
 * Holds a name, a data string, a data type and a text-or-list output choice.
 */
package ca.syverex.marinewx;

public class MWX_DisplayItem
{
	public static final int OUTPUT_TEXT = 0;
	public static final int OUTPUT_LIST = 1;

	int data_type = 0;
	String name = "";
	String data = "";
	int output_type = OUTPUT_TEXT;
}
