/*
 * Plain holder for one retrieval request: the URL, the target views, the list item, a buoy list
 * and a DISPLAY_ constant in display_type.
 */
package ca.syverex.marinewx;

import android.view.View;
import android.widget.LinearLayout;

public class MWX_URLinfo {
    public final static int DISPLAY_TEXT = 0;
    public final static int DISPLAY_IMAGE = 1;
    public final static int DISPLAY_LINEAR = 2;
    public MWX_BuoyList buoy_list;
    public View the_view;
    public LinearLayout the_lin;
    public String url;
    public MWX_ListItem the_item;
    public int display_type;
}
