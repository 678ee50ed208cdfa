package ca.syverex.marinewx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main user interface.
 */
public class FirstFragment extends Fragment {

    // Fragment variables
    public SharedPreferences settings; // Saves favourites
    public MWX_FavsList favs_list; // Keeps track of which buttons are checked
    public MWX_DataList data_list; // Part of synonykon
    public MWX_BuoyList buoy_list; // Part of synonykon
    public MWX_DataDisplay data_display; // Handles what is displayed in bottomBar
    List<MWX_ListItem> last_items; // Items selected by user
    LinearLayout lin_date; // Displays date image was retrieved
    /**
     * Loaded in onCreate from key "delete_hrs" with a default of 0, and passed to every
     * MWX_DataDisplay.
     */
    public int delete_hrs = 0; // Set to the hour to auto delete > 0

    // Options for main data type
    public static final int TYPE_FORECAST = 1;
    public static final int TYPE_BUOY = 2;
    public static final int TYPE_WXSTATION = 3;
    public static final int TYPE_LIGHTHOUSE = 4;
    public static final int TYPE_RADAR = 5;
    public static final int TYPE_WEFAX = 6;
    public static final int TYPE_PROBABILISTIC = 7;
    public static final int TYPE_ICE = 8;
    public static final int TYPE_HELP = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback can be enabled or disabled here or in handleOnBackPressed
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backButtonPressed();
            }
        };
        // Registered against this fragment's lifecycle, so the callback is removed with the
        // fragment. Created enabled, so Back always goes to backButtonPressed instead of the
        // default pop.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // List of menu options selected
        last_items = new ArrayList<MWX_ListItem>();

        // Save favourites
        settings = getContext().getSharedPreferences("MarineWX", Context.MODE_PRIVATE);

        // Images above this date are deleted from phone
        delete_hrs = settings.getInt("delete_hrs",0);

        // Set the fragment in the main activity
        ((MainActivity)getActivity()).firstFragment = this;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The date the file was created (when displaying image)
        lin_date = getView().findViewById(R.id.linear_date);
        // The date row starts hidden, and updateListView hides it again on every redraw.
        lin_date.setVisibility(View.GONE);

        // Clicking the refresh image reloads the data
        getView().findViewById(R.id.image_refresh).setOnClickListener(refreshOnClickListener);

        // Button to open second screen
        view.findViewById(R.id.button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(FirstFragment.this)
                        .navigate(R.id.action_FirstFragment_to_SecondFragment);
            }
        });

        // Title bar; clicking it goes back to favourites menu
        View lout_toolbar = view.getRootView().findViewById(R.id.toolbar);
        lout_toolbar.setClickable(true);
        lout_toolbar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                titleBarClicked();
            }
        });

        // Load data regarding main data types
        data_list = new MWX_DataList();
        // These three lists must be built before updateListView below. getFavsList reads data_list
        // and favs_list, and updateListView passes buoy_list to MWX_DataDisplay.
        data_list.buildList(getContext());

        // Load favourites
        favs_list = new MWX_FavsList();
        favs_list.loadList(settings);

        // Load buoy names
        buoy_list = new MWX_BuoyList();
        buoy_list.buildList(getContext());

        // Initially displays the list of favourites
        updateListView(getFavsList());
    }

    // Occurs when the view is destroyed (including when the screen rotates)
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Save the current list of favourites to SharedPreferences
        favs_list.saveList(settings);
        // onDestroyView also runs on rotation, so favourites and delete hours are saved each time
        // the view is torn down.
        saveDelHrs();
    }

    // Save the delete hours setting to SharedPreferences
    public void saveDelHrs() {
        SharedPreferences.Editor spe = settings.edit();
        spe.putInt("delete_hrs", delete_hrs);
        // commit() writes synchronously, so the value is stored before this method returns.
        spe.commit();
    }

    // Show the date the data was downloaded
    private void setDateText(String date_str) {
        // lin_date is set in onViewCreated. Before that this method does nothing.
        if (lin_date == null) return;
        TextView tx_date = getView().findViewById(R.id.text_date);
        // An empty string clears the text rather than showing the "downloaded: " prefix alone.
        if ("".equals(date_str)) {
            tx_date.setText("");
        } else {
            tx_date.setText("downloaded: " + date_str);
        }
    }

    // --------- Events ---------

    // Code to fire when the back button is pressed
    public void backButtonPressed() {
        // last_items is the navigation history, and the screen on show is its last element. With
        // fewer than two entries there is nowhere to step back to, so the history is cleared and
        // favourites are shown.
        if (last_items.size() < 2) {
            last_items.clear();
            titleBarClicked(); // Menu item clicked
        } else {
            last_items.remove(last_items.size()-1); // Removes current item
            // The current screen is dropped and the previous one is redrawn with keep_last false,
            // so it is not pushed onto the history a second time. The view is null here, which
            // works because mainButtonClicked never reads it.
            mainButtonClicked(null,last_items.get(last_items.size()-1),false);
        }
    }

    // Click title bar brings you back to favourites
    public void titleBarClicked() {
        updateListView(getFavsList());
    }

    // Listens for clicks on the main menu item
    private View.OnClickListener mainOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Navigation menu button was clicked
            MWX_ListItem_View liv = (MWX_ListItem_View)view.getParent();
            MWX_ListItem the_listitem = liv.the_listitem;

            mainButtonClicked(view, the_listitem, true); // Menu item clicked
        }
    };

    // Listens for clicks on favs (small) button
    private View.OnClickListener favsOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Favourite checkbox button was clicked
            MWX_ListItem_View liv = (MWX_ListItem_View)view.getParent();
            MWX_ListItem the_listitem = liv.the_listitem;

            // Add item to favorites
            favButtonClicked(view, the_listitem);
        }
    };

    // Refresh data when image clicked
    private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Refresh button was clicked
            MWX_ListItem the_listitem = data_display.di;

            // The cached files are named by id_item in the app files directory. For example,
            // id_item 42 uses 42.jpg and 42.txt. Both are deleted before the item's data list is
            // redrawn.
            lin_date.setVisibility(View.GONE); // Don't need it showing how old it is when resetting
            File dir = getContext().getFilesDir();

            // Delete the image
            String fileName = the_listitem.id_item + ".jpg";
            File file_image = new File(dir, fileName);
            if (file_image.exists()) file_image.delete();

            // Delete the text file if it exists
            fileName = the_listitem.id_item + ".txt";
            File file_text = new File(dir, fileName);
            if (file_text.exists()) file_text.delete();

            // Redraw the image or text
            updateListView(getDataList(the_listitem.id_type,the_listitem.id_region,the_listitem.id_group,the_listitem.id_item));
        }
    };

    // Listens for long clicks on favs (small) button
    private View.OnLongClickListener favsOnLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            // Favourite checkbox button was long clicked
            MWX_ListItem_View liv = (MWX_ListItem_View)view.getParent();
            MWX_ListItem the_listitem = liv.the_listitem;

            // Add item to favorites (but as an archive)
            favButtonLongClicked(view, the_listitem);
            return true;
        }
    };

    // Add item to favorites
    public void favButtonClicked(View view,MWX_ListItem the_listitem) {
        ImageView im_view = (ImageView) view;

        // Button only applies to clickable buttons (data type buttons)
        if (the_listitem.action_type != MWX_ListItem.ACTION_DATA) return;

        int id_item = the_listitem.id_item;
        if (favs_list.isFav(id_item) >= 0)
        {
            // Remove from favourites
            im_view.setImageResource(R.drawable.checkbox_empty);
            favs_list.removeFromFavs(id_item);
        }
        else
        {
            // Add to favourites (but not as an archive)
            im_view.setImageResource(R.drawable.checkbox_full);
            favs_list.addToFavs(id_item);
        }
        // Favourite toggles are saved right away. Archive changes from a long click are written at
        // the next saveList call, such as in onDestroyView.
        favs_list.saveList(settings);
    }

    // Add item to favorites (but as an archive)
    public void favButtonLongClicked(View view, MWX_ListItem the_listitem) {
        ImageView im_view = (ImageView) view;

        // Button only applies to clickable buttons (data type buttons)
        if (the_listitem.action_type != MWX_ListItem.ACTION_DATA) return;

        int id_item = the_listitem.id_item;
        // Archiving applies only to items that are already favourites. Otherwise the box is just
        // reset to empty and nothing is stored.
        if (favs_list.isFav(id_item) >= 0)
        {
            // Item in favourites; either add or remove as archive
            if (favs_list.isArchive(id_item) >= 0)
            {
                // Remove item from archives (but not favourites)
                im_view.setImageResource(R.drawable.checkbox_full);
                favs_list.removeFromArchives(id_item);
            }
            else
            {
                // Add item to archives (but not favourites)
                im_view.setImageResource(R.drawable.checkbox_archive);
                favs_list.addToArchives(id_item);
            }
        }
        else
        {
            // Item is not in favourites; show the empty box
            im_view.setImageResource(R.drawable.checkbox_empty);
        }
    }

    // Define code was fired by the main menu item
    public void mainButtonClicked(View view, MWX_ListItem the_listitem, boolean keep_last) {

        // Back navigation passes false so that re-showing a screen does not grow the history.
        if (keep_last) {
            last_items.add(the_listitem);
        }

        // action_type chooses the next screen: 0 favourites, 1 data types, 2 regions, 3 groups, 4
        // items, 5 the item's data. Any other value leaves the screen unchanged.
        switch(the_listitem.action_type) {
            case MWX_ListItem.ACTION_FAVS:
                // Display the list of favourites
                updateListView(getFavsList());
                break;
            case MWX_ListItem.ACTION_TYPES:
                // Display menu of main data types groups
                updateListView(getTypeList());
                break;
            case MWX_ListItem.ACTION_REGIONS:
                // Display regions within type
                List<MWX_ListItem> new_reglist = getRegionList(the_listitem.id_type);
                // Levels with a single entry are skipped. One region goes straight to its groups,
                // and one group goes straight to its items.
                if (new_reglist.size() == 1) {
                    new_reglist = getGroupList(the_listitem.id_type,the_listitem.id_region);
                    if (new_reglist.size() == 1) {
                        new_reglist = getItemList(the_listitem.id_type,the_listitem.id_region,the_listitem.id_group);
                    }
                }
                updateListView(new_reglist);
                break;
            case MWX_ListItem.ACTION_GROUPS:
                // Display groups within region and type
                List<MWX_ListItem> new_grplist = getGroupList(the_listitem.id_type,the_listitem.id_region);
                if (new_grplist.size() == 1) new_grplist = getItemList(the_listitem.id_type,the_listitem.id_region,the_listitem.id_group);
                updateListView(new_grplist);
                break;
            case MWX_ListItem.ACTION_ITEMS:
                // Display items within group
                updateListView(getItemList(the_listitem.id_type,the_listitem.id_region,the_listitem.id_group));
                break;
            case MWX_ListItem.ACTION_DATA:
                // Display specified data type with specified item
                updateListView(getDataList(the_listitem.id_type,the_listitem.id_region,the_listitem.id_group,the_listitem.id_item));
                break;
        }
    }

    // --------- Choosing and displaying items in list ---------

    public void updateListView(List<MWX_ListItem> new_list) {
        // Remove date information from display
        lin_date.setVisibility(View.GONE);

        // Assign all items to li_main
        LinearLayout li_main = getView().findViewById(R.id.linear_main);
        // The list is rebuilt from scratch on every call, so no views from the previous screen
        // remain.
        li_main.removeAllViews();
        for (int i=0;i<new_list.size();i++) {
            MWX_ListItem new_li = new_list.get(i);
            MWX_ListItem_View new_mlv = new MWX_ListItem_View(getContext(),new_li);

            // Set click actions of button to call the same routine
            new_mlv.setMainOnCLickListener(mainOnClickListener);

            // Set click actions of fav button to call the same routine
            new_mlv.setFavOnCLickListener(favsOnClickListener);

            // Set long click actions of fav button to call the same routine
            new_mlv.setFavOnLongCLickListener(favsOnLongClickListener);

            // Check the box if the new_li is in favourites
            if (new_li.action_type == MWX_ListItem.ACTION_DATA) {
                // isFav and isArchive return a negative value when the id is absent. The archive
                // mark is only checked for items that are favourites.
                int idx_checkbox = favs_list.isFav(new_li.id_item);
                if (idx_checkbox >= 0) {
                    new_mlv.checkBox(true);
                    idx_checkbox = favs_list.isArchive(new_li.id_item);
                    if (idx_checkbox >= 0) new_mlv.archiveBox(true);
                } else {
                    new_mlv.checkBox(false);
                }
            }

            li_main.addView(new_mlv);
        }

        // Display the data of the first item in the list
        // The favourites list always ends with "More", but lists from data_list can be empty. An
        // empty list keeps the last display, and so the item that refresh reads.
        if (new_list.isEmpty()) return;
        MWX_ListItem mli_new = new_list.get(0);
        View image_new = getView().findViewById(R.id.image_data);
        View text_new = getView().findViewById(R.id.text_data);
        View linear_new = getView().findViewById(R.id.linear_data);
        // A new MWX_DataDisplay is created on every redraw, and the refresh listener reads the
        // item from it. Refresh therefore acts on the first item of the last non-empty list shown.
        data_display = new MWX_DataDisplay(image_new,text_new,linear_new,mli_new,buoy_list,lin_date,delete_hrs);
    }

    // Return a list of available menu options
    public List<MWX_ListItem> getFavsList() {
        List<MWX_ListItem> favlist = new ArrayList<>();

        // Collects the favourites
        List<MWX_DataItem> favdata = data_list.getFavsList(favs_list);
        for (int i=0; i<favdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            // A checkbox next to an item indicates it is in favourites
            MWX_DataItem di = favdata.get(i);
            int id_icon = getIconId(di.id_type);
            // The last constructor argument is the action_type that mainButtonClicked reads. Here
            // it is ACTION_DATA, so tapping a favourite opens its data.
            MWX_ListItem fav = new MWX_ListItem(di.name_item,id_icon,false,false,true,MWX_ListItem.CHECKBOX_NORMAL,MWX_ListItem.ACTION_DATA);
            fav.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            fav.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            fav.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            fav.setURL(di.data_url);
            favlist.add(fav);
        }

        // Provides option to add new favourites
        favlist.add(new MWX_ListItem("More", R.drawable.add,false,false,true,MWX_ListItem.CHECKBOX_NONE,MWX_ListItem.ACTION_TYPES));
        return favlist;
    }

    // Return a list of available menu options
    public List<MWX_ListItem> getTypeList() {
        List<MWX_ListItem> typelist = new ArrayList<>();

        // Collects the main data types
        List<MWX_DataItem> regdata = data_list.getTypeList();
        for (int i=0; i<regdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            MWX_DataItem di = regdata.get(i);
            int id_icon = getIconId(di.id_type);
            MWX_ListItem fav = new MWX_ListItem(di.name_type,id_icon,false,false,true,MWX_ListItem.CHECKBOX_NONE,MWX_ListItem.ACTION_REGIONS);
            fav.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            fav.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            fav.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            fav.setURL(di.data_url);
            typelist.add(fav);
        }
        return typelist;
    }

    // Return a list of available menu options
    public List<MWX_ListItem> getRegionList(int id_type) {
        List<MWX_ListItem> reglist = new ArrayList<>();

        // Collects the regions of a given data type
        List<MWX_DataItem> regdata = data_list.getRegionList(id_type);
        for (int i=0; i<regdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            MWX_DataItem di = regdata.get(i);
            MWX_ListItem reg = new MWX_ListItem(di.name_region,0,false,false,false,MWX_ListItem.CHECKBOX_NONE,MWX_ListItem.ACTION_GROUPS);
            reg.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            reg.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            reg.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            reg.setURL(di.data_url);
            reglist.add(reg);
        }
        return reglist;
    }

    // Return a list of available menu options
    public List<MWX_ListItem> getGroupList(int id_type,int id_region) {
        List<MWX_ListItem> grplist = new ArrayList<>();

        // Collects the groups of a given data type
        List<MWX_DataItem> grpdata = data_list.getGroupList(id_type,id_region);
        for (int i=0; i<grpdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            MWX_DataItem di = grpdata.get(i);
            MWX_ListItem grp = new MWX_ListItem(di.name_group,0,false,false,false,MWX_ListItem.CHECKBOX_NONE,MWX_ListItem.ACTION_ITEMS);
            grp.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            grp.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            grp.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            grp.setURL(di.data_url);
            grplist.add(grp);
        }
        return grplist;
    }

    // Return a list of available menu options
    public List<MWX_ListItem> getItemList(int id_type,int id_region,int id_group) {
        List<MWX_ListItem> itmlist = new ArrayList<>();

        // Collects the items of a given group
        List<MWX_DataItem> itmdata = data_list.getItemList(id_type,id_region,id_group);
        for (int i=0; i<itmdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            MWX_DataItem di = itmdata.get(i);
            MWX_ListItem itm = new MWX_ListItem(di.name_item,0,false,false,false,MWX_ListItem.CHECKBOX_NORMAL,MWX_ListItem.ACTION_DATA);
            itm.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            itm.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            itm.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            itm.setURL(di.data_url);
            itmlist.add(itm);
        }
        return itmlist;
    }

    // Find the corresponding icon id for a given data type
    private int getIconId(int id_type) {
        // A type with no case keeps 0, meaning no icon resource.
        int id_icon = 0;
        switch (id_type) {
            case TYPE_FORECAST: id_icon = R.drawable.forecast; break;
            case TYPE_BUOY: id_icon = R.drawable.buoy; break;
            case TYPE_WXSTATION: id_icon = R.drawable.wxstation; break;
            case TYPE_LIGHTHOUSE: id_icon = R.drawable.lighthouse; break;
            case TYPE_RADAR: id_icon = R.drawable.radar; break;
            case TYPE_WEFAX: id_icon = R.drawable.wefax; break;
            case TYPE_PROBABILISTIC: id_icon = R.drawable.probabilistic; break;
            case TYPE_ICE: id_icon = R.drawable.ice; break;
            case TYPE_HELP: id_icon = R.drawable.help; break;
        }
        return id_icon;
    }

    // Define the individual items in the navigation menu
    public List<MWX_ListItem> getDataList(int id_type,int id_region,int id_group,int id_item) {
        List<MWX_ListItem> datlist = new ArrayList<>();

        // Collects the data of a given item
        List<MWX_DataItem> datdata = data_list.getDataList(id_type,id_region,id_group,id_item);
        for (int i=0; i<datdata.size(); i++) {
            // Each item can be clicked, displaying some sort of data
            MWX_DataItem di = datdata.get(i);
            int id_icon = getIconId(di.id_type);
            // Data entries use ACTION_FAVS, so tapping one returns to favourites.
            MWX_ListItem dat = new MWX_ListItem(di.name_item,id_icon,false,false,true,MWX_ListItem.CHECKBOX_NONE,MWX_ListItem.ACTION_FAVS);
            dat.setIds(di.id_type,di.id_region,di.id_group,di.id_item);
            dat.setNames(di.name_type,di.name_region,di.name_group,di.name_item);
            dat.setDataPms(di.sourceurl_type,di.sourceurl_pm,di.sourcedata_type,di.sourcedata_pm,di.outfile_type,di.outdata_type);
            dat.setURL(di.data_url);
            datlist.add(dat);
        }
        return datlist;
    }
}
