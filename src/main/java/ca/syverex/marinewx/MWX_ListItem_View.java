/*
 * Renders one MWX_ListItem as a horizontal bordered row. The row has an optional image at the
 * left, a column in the middle with a small header above a bold 20sp title, and an icon button at
 * the right. setItem binds an item and chooses the image, the header and the button icon. checkBox
 * and archiveBox then write flags into that same bound item and redraw the button, so setItem must
 * have run first. A tap on the row body and a tap on the right-hand icon go to separate listeners.
 */
package ca.syverex.marinewx;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MWX_ListItem_View extends LinearLayout {

    /**
     * The bound item. This view changes its is_fav and is_archive fields in place, so any other
     * holder of the same item sees the new state.
     */
    public MWX_ListItem the_listitem;
    private Button the_text;
    private TextView the_title;
    private TextView the_header;
    private ImageView the_button;
    private ImageView the_image;
    private LinearLayout the_ll;

    public MWX_ListItem_View(Context context) {
        super(context);


        the_text = new Button(context);
        the_button = new ImageView(context);
        LinearLayout.LayoutParams lp_button = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 0 keeps the button at its natural size, so only the middle column grows with the
        // row width.
        lp_button.weight = 0;
        the_button.setLayoutParams(lp_button);
        the_image = new ImageView(context);
        // A placeholder drawable that stays until setItem picks a real image or narrows the slot.
        the_image.setImageResource(R.drawable.blank);
        LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp_image.weight = 0;
        the_image.setLayoutParams(lp_image);

        the_ll = new LinearLayout(context);
        the_ll.setOrientation(VERTICAL);
        LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the text column all the width left over by the image and the button.
        lp_ll.weight = 1;
        lp_ll.gravity = Gravity.CENTER;
        the_ll.setLayoutParams(lp_ll);
        the_title = new TextView(context);
        the_header = new TextView(context);
        // The header is added first so it sits above the title.
        the_ll.addView(the_header);
        the_ll.addView(the_title);
        the_title.setTextSize(20);
        the_title.setTypeface(the_title.getTypeface(), Typeface.BOLD);
        the_text.setTextSize(18);
        the_text.setBackgroundTintList(ContextCompat.getColorStateList(getContext(),android.R.color.background_light));

        // Child order sets the left-to-right layout: image, then text column, then button.
        addView(the_image);
        addView(the_ll);
        addView(the_button);

        setOrientation(HORIZONTAL);
        setBackground(ContextCompat.getDrawable(context, R.drawable.border));
        this.setPadding(1,1,1,1);
    }

    public MWX_ListItem_View(Context context, MWX_ListItem item) {
        this(context);
        setItem(item);
    }

    /**
     * The right-hand icon has its own click and long-click handlers, separate from the row's main
     * action.
     */
    public void setFavOnCLickListener(OnClickListener listener) {
        the_button.setOnClickListener(listener);
    }

    public void setFavOnLongCLickListener(OnLongClickListener listener) {
        the_button.setOnLongClickListener(listener);
    }

    /**
     * The same listener goes on the text, the middle column and the image, so a tap anywhere in
     * the row except the icon runs the main action.
     */
    public void setMainOnCLickListener(OnClickListener listener) {
        the_text.setOnClickListener(listener);
        the_ll.setOnClickListener(listener);
        the_image.setOnClickListener(listener);
    }

    /**
     * Picks the right-hand icon from checkbox_type and the item flags. A checkbox_type that
     * matches none of the constants leaves the button's visibility and image as they were.
     */
    private void updateCheckbox()
    {
        if (the_listitem.checkbox_type == MWX_ListItem.CHECKBOX_NONE)
        {
            the_button.setVisibility(View.GONE);
        }
        else if (the_listitem.checkbox_type == MWX_ListItem.CHECKBOX_NORMAL)
        {
            the_button.setVisibility(View.VISIBLE);
            // The archive icon appears only when the item is both a favourite and archived.
            // is_archive without is_fav still shows the empty box.
            if (the_listitem.is_fav)
            {
                the_button.setImageResource(R.drawable.checkbox_full);
                if (the_listitem.is_archive)
                {
                    the_button.setImageResource(R.drawable.checkbox_archive);
                }
            }
            else
            {
                the_button.setImageResource(R.drawable.checkbox_empty);
            }
        }
        else if (the_listitem.checkbox_type == MWX_ListItem.CHECKBOX_MAP)
        {
            the_button.setVisibility(View.VISIBLE);
            // For CHECKBOX_MAP, is_fav works as a toggle between the map icon and the list icon,
            // not as a favourite mark.
            if(the_listitem.is_fav) {
                the_button.setImageResource(R.drawable.mapview);
            }
            else {
                the_button.setImageResource(R.drawable.listview);
            }
        }
        else if (the_listitem.checkbox_type == MWX_ListItem.CHECKBOX_TIME)
        {
            the_button.setVisibility(View.VISIBLE);
            // For CHECKBOX_TIME, is_fav true shows the archive icon and false shows the now icon.
            if(the_listitem.is_fav) {
                the_button.setImageResource(R.drawable.archive);
            }
            else {
                the_button.setImageResource(R.drawable.now);
            }
        }
        else if (the_listitem.checkbox_type == MWX_ListItem.CHECKBOX_REFRESH)
        {
            // The refresh icon is shown whatever the flags are.
            the_button.setVisibility(View.VISIBLE);
            the_button.setImageResource(R.drawable.refresh);
        }
    }

    /**
     * Writes the flag into the bound item and then redraws, so the_listitem must already be set by
     * setItem.
     */
    public void checkBox(boolean is_fav) {
        the_listitem.is_fav = is_fav;
        updateCheckbox();
    }

    public void archiveBox(boolean is_archive) {
        the_listitem.is_archive = is_archive;
        updateCheckbox();
    }

    public void setItem(MWX_ListItem the_listitem)
    {
        this.the_listitem = the_listitem;
        // show images
        boolean image_set = false;
        // An explicit image needs both a nonzero img_id and show_img. Otherwise only group rows
        // get a picture, chosen from the start of their name.
        if (the_listitem.img_id != 0 && this.the_listitem.show_img)
        {
            image_set = true;
            the_image.setVisibility(View.VISIBLE);
            the_image.setImageResource(this.the_listitem.img_id);
        }
        else if (the_listitem.action_type == MWX_ListItem.ACTION_GROUPS)
        {

            // group image
            if (the_listitem.name_text.length() >= 3 && the_listitem.name_text.toLowerCase().substring(0, 3).equals("usa")) {
                image_set = true;
                the_image.setImageResource(R.drawable.usa);

            }

            // Each test lowercases the name and checks its length first, so substring never runs
            // past a short name. For example, "Canada West" starts with "canada" and gets the
            // canada image. A later matching test would overwrite an earlier one.
            if (the_listitem.name_text.length() >= 6) {
                if (the_listitem.name_text.toLowerCase().substring(0, 6).equals("canada")) {
                    image_set = true;
                    the_image.setImageResource(R.drawable.canada);

                }
                if (the_listitem.name_text.toLowerCase().substring(0, 6).equals("mexico")) {
                    image_set = true;
                    the_image.setImageResource(R.drawable.mexico);

                    }
                if (the_listitem.name_text.toLowerCase().substring(0, 6).equals("arctic")) {
                    image_set = true;
                    the_image.setImageResource(R.drawable.arctic);

                }
            }

            if (the_listitem.name_text.length() >= 7 && the_listitem.name_text.toLowerCase().substring(0, 7).equals("pacific")) {
                image_set = true;
                the_image.setImageResource(R.drawable.pacific);

            }

            if (the_listitem.name_text.length() >= 8 && the_listitem.name_text.toLowerCase().substring(0, 8).equals("atlantic")) {
                image_set = true;
                the_image.setImageResource(R.drawable.atlantic);

            }

            if (the_listitem.name_text.length() >= 9 && the_listitem.name_text.toLowerCase().substring(0, 9).equals("greenland")) {
                image_set = true;
                the_image.setImageResource(R.drawable.greenland);

                }

            if (the_listitem.name_text.length() >= 11 && the_listitem.name_text.toLowerCase().substring(0, 11).equals("great lakes")) {
                image_set = true;
                the_image.setImageResource(R.drawable.greatlakes);

                }

            if (the_listitem.name_text.length() >= 14 && the_listitem.name_text.toLowerCase().substring(0, 14).equals("gulf of mexico")) {
                image_set = true;
                the_image.setImageResource(R.drawable.gom);

                }
            }
        // When no image is chosen, the slot is narrowed to 1 pixel wide so the placeholder takes
        // no visible room.
        if (!image_set) {
            LinearLayout.LayoutParams lp_image = new LinearLayout.LayoutParams(1,LayoutParams.WRAP_CONTENT);
            lp_image.weight = 0;
            this.the_image.setLayoutParams(lp_image);
        }

        the_text.setText(this.the_listitem.name_text);
        the_title.setText(this.the_listitem.name_text);
        String header_text = "";
        // Only favourite rows and data rows get a header. For example, region "Pacific" with group
        // "South East" gives "Pacific - South East", while equal region and group give just
        // "Pacific".
        if (this.the_listitem.action_type == MWX_ListItem.ACTION_FAVS || this.the_listitem.action_type == MWX_ListItem.ACTION_DATA) {
            header_text = this.the_listitem.name_region;
            if (!this.the_listitem.name_region.equals(this.the_listitem.name_group)) {
                header_text = header_text.concat(" - " + this.the_listitem.name_group);
            }
        }
        the_header.setText(header_text);
        // An empty header is set GONE so it leaves no blank line above the title.
        if(header_text.length()==0) {
            the_header.setVisibility(GONE);
        }else{
            the_header.setVisibility(VISIBLE);
        }
        updateCheckbox();
    }
}
