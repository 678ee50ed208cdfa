package ca.syverex.marinewx;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
	Collection of buoy names
*/

public class MWX_BuoyList {

    // The main item (generic item) in this list
    public List<MWX_BuoyName> the_list = new ArrayList<MWX_BuoyName>();

    // Load the definitions
    public void buildList(Context context) {

        // Open the resource in the raw folder
        try {
            // If reading fails, the lines read so far stay in the list and the rest are lost. With
            // an empty list, getBuoyName returns "" and isBuoy returns false.
            InputStream inputStream = context.getResources().openRawResource(R.raw.mwx_buoynames);

            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            // Read file line by line
            String line;
            while ((line = r.readLine()) != null) {
                addLine(""+line);
            }
            r.close();
        }
        catch (IOException e) {
            // Something went wrong reading the resource
        }
    }

    // Process a line of data and add it to the list
    private void addLine(String line) {

        // Extract tab deliminated values
        String[] tokens = line.split("\t");
        // Lines with fewer than two tab-separated fields are skipped, and any fields after the
        // second are ignored.
        if (tokens.length < 2) return;

        // Create an item and add it to the list
        MWX_BuoyName nbn = new MWX_BuoyName();
        nbn.id = tokens[0].trim();
        nbn.name = tokens[1].trim();
        // The test below compares characters: digits '0' to '9' sort below '<' and letters above
        // it. So an id like "12345" stays a buoy and "ABCD" does not.
        nbn.is_buoy = true;

        // If the id does not start with a number, then it is not actually a buoy
        if (nbn.id.charAt(0) > '<') nbn.is_buoy = false;

        // Add item to the list, but only if it has a name
        if (!nbn.name.equals("")) addItem(nbn);
    }

    // Add a buoy name to the list
    private void addItem(MWX_BuoyName new_bn) {
        the_list.add(new_bn);
    }

    // Return the buoy name assoc with the specified id ("" if not found)
    public String getBuoyName(String id) {
        for (int i=0;i<the_list.size();i++) {
            // With duplicate ids the first entry read wins.
            if (the_list.get(i).id.equals(id)) return the_list.get(i).name;
        }
        return "";
    }

    // Return the true if the buoy (as opposed to a lighthouse, etc.)
    public boolean isBuoy(String id) {
        for (int i=0;i<the_list.size();i++) {
            // With duplicate ids the first entry read wins, and an unknown id is treated as not a
            // buoy.
            if (the_list.get(i).id.equals(id)) return the_list.get(i).is_buoy;
        }
        return false;
    }
}
