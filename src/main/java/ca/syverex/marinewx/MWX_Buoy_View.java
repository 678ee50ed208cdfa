package ca.syverex.marinewx;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/*
    Buoy data to display
 */
public class MWX_Buoy_View extends LinearLayout {
    ImageView im_heading;
    TextView tx_heading;
    LinearLayout ll_heading; // Contains picture and heading (stacks elements horizontally)
    TextView tx_data; // Contains general single line text
    LinearLayout ll_data; // Contains more complex table
    MWX_DisplayItem the_item;
    /**
     * Text mode is the default until addDataItem is called.
     */
    boolean is_text = true;

    // Data type: corresponds to icon
    public static final int DATA_BUOY = 0;
    public static final int DATA_CANWXSTATION = 1;
    public static final int DATA_USAWXSTATION = 2;
    public static final int DATA_LIGHTHOUSE = 3;
    public static final int DATA_CANFORECAST = 4;
    public static final int DATA_USAFORECAST = 5;
    public static final int DATA_MEXWXSTATION = 6;
    public static final int DATA_HELP = 7;
    public static final int DATA_ERROR = 8; // Fatal
    public static final int DATA_LOADING = 9; // Unfull text possibly
    public static final int DATA_CANBUOY = 10; // A buoy in Canada
    public static final int DATA_GREENFORECAST = 11; // A forecast with green background

    public MWX_Buoy_View(Context context, MWX_DisplayItem new_di) {
        super(context);

        // The raised box around the element
        LinearLayout.LayoutParams lp_box = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_box.gravity = Gravity.CENTER;
        this.setLayoutParams(lp_box);
        the_item = new_di;

        // Choose an appropriate icon image
        int res_image = 0;
        // Every DATA_ constant has a case. A new constant needs one too, or the icon resource
        // stays 0.
        switch (new_di.data_type) {
            case DATA_CANWXSTATION:
            case DATA_USAWXSTATION:
            case DATA_MEXWXSTATION:
                res_image = R.drawable.wxstation;
                break;
            case DATA_LIGHTHOUSE:
                res_image = R.drawable.lighthouse;
                break;
            case DATA_BUOY:
            case DATA_CANBUOY:
                res_image = R.drawable.buoy;
                break;
            case DATA_CANFORECAST:
            case DATA_USAFORECAST:
            case DATA_GREENFORECAST:
                res_image = R.drawable.forecast;
                break;
            case DATA_ERROR:
                res_image = R.drawable.error;
                break;
            case DATA_LOADING:
                res_image = R.drawable.loading0;
                break;
            case DATA_HELP:
                res_image = R.drawable.help;
                break;
        }
        im_heading = new ImageView(context);
        // 96 by 96 pixels with weight 0, so the heading text, which has weight 1, takes the rest
        // of the row.
        im_heading.setLayoutParams(new LayoutParams(96, 96, 0));
        im_heading.setImageResource(res_image);

        // The header center on the line and expands laterally
        // The stationID should be removed from a buoy header
        // A US weather station header keeps only the part after the dash
        tx_heading = new TextView(context);
        String headername = new_di.name;
        // Only a dash after the first character splits the name. A buoy "Alpha - 123" becomes
        // "Alpha", and a US station "ABC - Some Port" becomes "Some Port". Other types keep the
        // full name.
        int idx_headername = headername.indexOf('-');
        if (new_di.data_type == DATA_BUOY && idx_headername > 0) {
            headername = headername.substring(0,idx_headername).trim();
        }
        if (new_di.data_type == DATA_USAWXSTATION && idx_headername > 0) {
            headername = headername.substring(idx_headername+1,headername.length()).trim();
        }
        tx_heading.setText(headername);
        tx_heading.setTextSize(18);
        tx_heading.setTypeface(tx_heading.getTypeface(), Typeface.BOLD);
        LinearLayout.LayoutParams lp_heading = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1);
        lp_heading.gravity = Gravity.CENTER;
        tx_heading.setLayoutParams(lp_heading);

        ll_heading = new LinearLayout(context);
        ll_heading.setOrientation(LinearLayout.HORIZONTAL);
        ll_heading.addView(im_heading);
        ll_heading.addView(tx_heading);

        tx_data = new TextView(context);
        tx_data.setText(new_di.data);

        ll_data = new LinearLayout(context);
        ll_data.setOrientation(LinearLayout.VERTICAL);

        // Define appearance of header
        this.setBackground(ContextCompat.getDrawable(context, R.drawable.border));
        this.setPadding(1, 1, 1, 1);

        // Child order is heading, then single-line text, then sub-item table. Only one of the last
        // two is toggled by a tap.
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(ll_heading);
        this.addView(tx_data);
        this.addView(ll_data);

        // Set data to hidden
        tx_data.setVisibility(View.GONE);
        ll_data.setVisibility(View.GONE);

        this.setOnClickListener(headingOnClickListener);
    }

    // Indicate as text
    public void setAsText() {
        is_text = true;
    }

    // Indicate as list
    public void setAsList() {
        is_text = false;
    }

    // Click on heading to switch to tx_data
    private View.OnClickListener headingOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Heading was clicked
            if (is_text) {
                if (tx_data.getVisibility() == View.GONE) {
                    tx_data.setVisibility(View.VISIBLE);
                }
                else {
                    tx_data.setVisibility(View.GONE);
                }
            }
            else {
                if (ll_data.getVisibility() == View.GONE) {
                    ll_data.setVisibility(View.VISIBLE);
                }
                else {
                    ll_data.setVisibility(View.GONE);
                }
            }
        }
    };

    // Add an item to the ll_data
    public void addDataItem(MWX_SubItem_View si_view) {
        ll_data.addView(si_view);
        // Adding any sub-item switches the view to list mode, so taps then toggle the table
        // instead of tx_data.
        setAsList();
    }
}
