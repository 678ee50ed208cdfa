package ca.syverex.marinewx;

/**
 * One row in a list, as a plain data holder. MWX_ListItem_View reads these public fields whenever
 * setItem or updateCheckbox runs.
 */
public class MWX_ListItem {
    public static final int ACTION_FAVS = 0; // stars list
    public static final int ACTION_TYPES = 1; // list types
    public static final int ACTION_REGIONS = 2; // list regions
    public static final int ACTION_GROUPS = 3; // list buoy groups
    public static final int ACTION_ITEMS = 4; // list buoys / forecasts / radar
    public static final int ACTION_DATA = 5; // data source


    public static final int CHECKBOX_NONE = 0;
    public static final int CHECKBOX_NORMAL = 1;
    public static final int CHECKBOX_MAP = 2;
    public static final int CHECKBOX_TIME = 3;
    public static final int CHECKBOX_REFRESH = 4;

    public String name_text = ""; // what appears in big bold type
    /**
     * A value of 0 means no explicit image. Group rows may then get a flag chosen from name_text.
     */
    public int img_id = 0; // optional image
    /**
     * is_fav drives more than the star. For CHECKBOX_MAP it picks map or list, and for
     * CHECKBOX_TIME it picks archive or now. is_archive only shows when is_fav is also set on a
     * CHECKBOX_NORMAL row.
     */
    public boolean is_fav = false; // states of checkboxes
    public boolean is_archive = false;
    public boolean show_img = true;
    public int checkbox_type = CHECKBOX_NONE; // how to display the button (if any)
    public int action_type; // what to do when clicked here -- see ACTION constants

    public String name_type = ""; // cached strings to help display content properly
    public String name_region = "";
    public String name_group = "";
    public String name_item = "";
    public int id_type = 0;
    public int id_region = 0;
    public int id_group = 0;
    public int id_item = 0;
    public String data_url = "";
    public int sourceurl_type = 0;
    public int sourceurl_pm = 0;
    public int sourcedata_type = 0;
    public int sourcedata_pm = 0;
    public int outfile_type = 0;
    public int outdata_type = 0;

    /**
     * Sets only the display and action fields. Ids, names, URL and data parameters stay 0 or ""
     * until their setters run.
     */
    public MWX_ListItem(String name_text, int img_id, boolean is_fav, boolean is_archive, boolean show_img, int checkbox_type, int action_type) {
        setData(name_text, img_id, is_fav, is_archive);
        setType(show_img, checkbox_type);
        setAction(action_type);
    }

    public void setAction(int action_type) {
        this.action_type = action_type;
    }

    public void setType(boolean show_img, int checkbox_type) {
        this.show_img = show_img;
        this.checkbox_type = checkbox_type;
    }

    public void setData(String name_text, int img_id, boolean is_fav, boolean is_archive) {
        this.name_text = name_text;
        this.img_id = img_id;
        this.is_fav = is_fav;
        this.is_archive = is_archive;
    }

    public void setIds(int id_type, int id_region, int id_group, int id_item) {
        this.id_type = id_type; // ie. MAR_BUOYS
        this.id_region = id_region; // ie. PACIFIC
        this.id_group = id_group; // ie. SOUTH_EAST
        this.id_item = id_item; //ie. 46134
    }

    public void setNames(String name_type, String name_region, String name_group, String name_item) {
        this.name_type = name_type; // ie. "Marine Buoys"
        this.name_region = name_region; // ie. "Pacific"
        this.name_group = name_group; // ie. "South East"
        this.name_item = name_item; // ie. "46134"
    }

    public void setDataPms(int sourceurl_type, int sourceurl_pm, int sourcedata_type, int sourcedata_pm,
                           int outfile_type, int outdata_type) {
        this.sourceurl_type = sourceurl_type;
        this.sourceurl_pm = sourceurl_pm;
        this.sourcedata_type = sourcedata_type;
        this.sourcedata_pm = sourcedata_pm;
        this.outfile_type = outfile_type;
        this.outdata_type = outdata_type;
    }

    public void setURL(String data_url) {
        this.data_url = data_url;
    }
}
