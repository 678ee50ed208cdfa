package ca.syverex.marinewx;

/*
	Id and name of a buoy, lighthouse, etc.
*/

public class MWX_BuoyName {
    // Id of buoy, etc.
    public String id;
    // The buoy name
    public String name;
    // = true if it is a buoy, false if lighthouse, etc.
    public boolean is_buoy;
}
