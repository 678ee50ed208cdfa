/*
 * Checks the catalogue, favourites and buoy-name lists directly, without the UI, by feeding them
 * text through rawContext. rawContext wraps the application so that every raw resource opens as
 * the same string, and row builds one catalogue line of 15 tab-separated fields. The list
 * assertions compare item ids in order, which shows both which rows are kept and their sequence.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules that browsing and favourites rest on: the catalogue, favourites and buoy names. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /** A context whose raw resources all read as the given text. */
    static Context rawContext(String text) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // The deprecated constructor reuses the app's assets, metrics and configuration; only
        // openRawResource is replaced, returning the same bytes whatever id is asked for.
        @SuppressWarnings("deprecation")
        Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(text.getBytes());
            }
        };
        // getResources is overridden so code that reads raw resources through this context gets
        // the replaced Resources.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private static String row(int type, int region, int group, int item, String out, String pm) {
        return type + "\tT" + type + "\t" + region + "\tR" + region + "\t" + group + "\tG" + group + "\t" + item
                + "\tI" + item + "\thttp://h/" + item + "\tOK\tOK\tOK\t" + pm + "\tOK\t" + out + "\n";
    }

    private static List<Integer> items(List<MWX_DataItem> list) {
        List<Integer> ids = new ArrayList<>();
        for (MWX_DataItem di : list) ids.add(di.id_item);
        return ids;
    }

    @Test
    public void listsKeepTheFirstRowOfEachRun() {
        MWX_DataList list = new MWX_DataList();
        // Type, region or group changes between rows, a short line sits in the middle, and type 1
        // comes back after type 2, so a return to an earlier value starts a new run: the type list
        // keeps 11, 21 and 15.
        list.buildList(rawContext(row(1, 1, 1, 11, "TEXT", "OK") + row(1, 1, 1, 12, "TEXT", "OK")
                + row(1, 1, 2, 13, "TEXT", "OK") + row(1, 2, 1, 14, "TEXT", "OK") + "short\tline\n"
                + row(2, 1, 1, 21, "BUOY", "7") + row(1, 1, 1, 15, "TEXT", "OK")));
        assertEquals(List.of(11, 21, 15), items(list.getTypeList()));
        assertEquals(List.of(11, 14, 15), items(list.getRegionList(1)));
        assertEquals(List.of(11, 13, 15), items(list.getGroupList(1, 1)));
        assertEquals(List.of(11, 12, 15), items(list.getItemList(1, 1, 1)));
        // getDataList matches the item within the given type, region and group, so asking for 14
        // under group 2 of region 1 gives nothing.
        assertEquals(List.of(14), items(list.getDataList(1, 2, 1, 14)));
        assertEquals(List.of(), items(list.getDataList(1, 1, 2, 14)));
        // BUOY output becomes OUTFILE_BUOY and the pm field 7 becomes sourcedata_pm; TEXT gives
        // OUTFILE_TXT.
        MWX_DataItem buoy = list.getDataList(2, 1, 1, 21).get(0);
        assertEquals(MWX_DataList.OUTFILE_BUOY, buoy.outdata_type);
        assertEquals(7, buoy.sourcedata_pm);
        assertEquals(MWX_DataList.OUTFILE_TXT, list.the_list.get(0).outdata_type);
    }

    @Test
    public void favouritesKeepCatalogueOrderAndSurviveSaveAndLoad() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        MWX_FavsList favs = new MWX_FavsList();
        favs.addToFavs(13);
        favs.addToFavs(11);
        // Adding 13 twice keeps one entry, and the saved string joins the ids with tabs in the
        // order they were added.
        favs.addToFavs(13);
        favs.addToArchives(11);
        favs.saveList(prefs);
        assertEquals("13\t11", prefs.getString("favs", null));
        MWX_FavsList loaded = new MWX_FavsList();
        loaded.loadList(prefs);
        assertEquals(List.of(13, 11), loaded.the_favs);
        assertEquals(List.of(11), loaded.the_archives);
        // Removing 13 and unarchiving 11, then saving and loading, leaves favourites [11] and no
        // archives.
        loaded.removeFromFavs(13);
        loaded.removeFromArchives(11);
        loaded.saveList(prefs);
        MWX_FavsList empty = new MWX_FavsList();
        empty.loadList(prefs);
        assertEquals(List.of(11), empty.the_favs);
        assertTrue(empty.the_archives.isEmpty());

        MWX_DataList list = new MWX_DataList();
        list.buildList(rawContext(row(1, 1, 1, 11, "TEXT", "OK") + row(1, 1, 1, 12, "TEXT", "OK")
                + row(1, 1, 1, 13, "TEXT", "OK")));
        // favs still holds 13 and 11 from above; getFavsList returns them in catalogue order, 11
        // then 13, and skips 12.
        assertEquals(List.of(11, 13), items(list.getFavsList(favs)));
    }

    @Test
    public void buoyNamesSkipShortLinesAndTellBuoysFromStations() {
        MWX_BuoyList buoys = new MWX_BuoyList();
        // A line without a tab, a repeated id, an extra field and a blank name: three entries are
        // kept, the first 46041 name wins, the extra field is dropped and the blank name reads as
        // empty. 46041 counts as a buoy, while sauf1 and an unknown id do not.
        buoys.buildList(rawContext("46041\tCape Elizabeth\nnoname\n46041\tSecond\nsauf1\tSt. Augustine\t x\n42036\t \n"));
        assertEquals(3, buoys.the_list.size());
        assertEquals("Cape Elizabeth", buoys.getBuoyName("46041"));
        assertTrue(buoys.isBuoy("46041"));
        assertEquals("St. Augustine", buoys.getBuoyName("sauf1"));
        assertFalse(buoys.isBuoy("sauf1"));
        assertEquals("", buoys.getBuoyName("42036"));
        assertFalse(buoys.isBuoy("unknown"));
    }
}
