/*
 * Builds a compact row: a 72×72 pixel icon beside a bold 14sp title stacked over a 14sp data line.
 * The setters later replace the title, the text or the icon in place.
 */
package ca.syverex.marinewx;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MWX_SubItem_View extends LinearLayout {

    ImageView im_icon;
    TextView tx_data;
    LinearLayout ll_text;
    TextView tx_title;

    public MWX_SubItem_View(Context context, String title, String text, int icon_id) {
        super(context);

        im_icon = new ImageView(context);
        tx_data = new TextView(context);
        tx_title = new TextView(context);
        ll_text = new LinearLayout(context);

        int icon_size = 72;

        this.setOrientation(LinearLayout.HORIZONTAL);
        ll_text.setOrientation(LinearLayout.VERTICAL);
        // LayoutParams sizes are raw pixels, so the icon's physical size changes with screen
        // density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(icon_size, icon_size);
        lp.gravity = Gravity.CENTER;
        im_icon.setLayoutParams(lp);

        this.addView(im_icon);
        this.addView(ll_text);
        ll_text.addView(tx_title);
        ll_text.addView(tx_data);
        tx_title.setText(title);
        tx_data.setText(text);
        im_icon.setImageResource(icon_id);

        tx_title.setTextSize(14);
        tx_title.setTypeface(tx_title.getTypeface(), Typeface.BOLD);
        tx_data.setTextSize(14);
    }

    public void setTitle(String data) {
        tx_title.setText(data);
    }

    public void setText(String data) {
        tx_data.setText(data);
    }

    /**
     * Adds to the end of the current data text. For example, "10 kt" followed by " NW" shows "10
     * kt NW".
     */
    public void appendText(String data) {
        tx_data.setText(tx_data.getText().toString().concat(data));
    }

    public void setIcon(int icon_id) {
        im_icon.setImageResource(icon_id);
    }
}
