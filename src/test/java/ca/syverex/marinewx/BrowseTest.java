/*
 * Drives MainActivity through a Screen under Robolectric and checks browsing against the
 * catalogue's labels. Tapping rows walks from the favourites list through data types, regions,
 * groups and items, and assertions compare the visible labels, row icons and saved preferences
 * after each step. Preferences are read straight from the MarineWX shared preferences, so
 * favourites, archive marks and cache age written by the app can be checked, or seeded before a
 * Screen is created. Several tests call restart to show that state written to preferences or files
 * is read back on a fresh start.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Browsing, favourites, history, the title bar, the menu and the second screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Opens the preferences file the app saves to, so assertions see what the app stored, and
     * values put here before new Screen() are the ones the app starts with.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MarineWX", Context.MODE_PRIVATE);
    }

    /**
     * Asks Robolectric's shadow which drawable resource the image was created from, so icons are
     * compared by R.drawable id rather than by pixels.
     */
    private static int iconOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsesTypesRegionsGroupsAndItems() {
        Screen screen = new Screen();
        // More is the last row of the favourites list and opens the list of data types; each
        // level's labels come in catalogue order.
        screen.tap("More");
        assertEquals(Arrays.asList("Forecasts", "Buoys", "Weather stations", "Lighthouses", "Radar",
                "Weather fax", "Probabilistic", "Ice", "Help"), screen.labels());
        // A row's first child is its icon image.
        assertEquals(R.drawable.buoy, iconOf((ImageView) screen.row("Buoys").getChildAt(0)));
        screen.tap("Forecasts");
        assertEquals(Arrays.asList("Canada Pacific", "USA Pacific", "Atlantic Tropics", "Mexico Pacific", "Greenland"),
                screen.labels());
        assertEquals(R.drawable.canada, iconOf((ImageView) screen.row("Canada Pacific").getChildAt(0)));
        assertEquals(R.drawable.atlantic, iconOf((ImageView) screen.row("Atlantic Tropics").getChildAt(0)));
        screen.tap("Canada Pacific");
        assertEquals(Arrays.asList("North Coast", "South Coast"), screen.labels());
        screen.tap("North Coast");
        assertEquals(Arrays.asList("Haida Gwaii", "Hecate Strait"), screen.labels());
    }

    @Test
    public void singleRegionAndGroupAreSkipped() {
        Screen screen = new Screen();
        screen.tap("More");
        // Lighthouses has a single region and group, so tapping it lands straight on the item
        // list.
        screen.tap("Lighthouses");
        assertEquals(Arrays.asList("North Coast Lights", "South Coast Lights"), screen.labels());
        // Back returns to the type list, where Weather stations is found; Mexico's single group is
        // then skipped the same way.
        screen.back();
        screen.tap("Weather stations");
        screen.tap("Mexico");
        assertEquals(Arrays.asList("Ensenada"), screen.labels());
    }

    @Test
    public void openingAnItemShowsItsDataRow() {
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Lighthouses");
        screen.tap("South Coast Lights");
        assertEquals(Arrays.asList("South Coast Lights"), screen.labels());
        // The one row left is the opened item itself, with action_type 0, and the screen text
        // shows it with its type and region.
        assertEquals(0, screen.rows().get(0).the_listitem.action_type);
        assertTrue(screen.text().contains("row: South Coast Lights (Canada Pacific - Lightstation Reports)"));
    }

    @Test
    public void checkboxAddsAndRemovesAFavouriteThatOutlivesARestart() {
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Lighthouses");
        // Clicking the box makes item 402 a favourite: the icon turns full and the favs preference
        // holds the id as text.
        screen.checkbox("South Coast Lights").performClick();
        assertEquals(R.drawable.checkbox_full, iconOf(screen.checkbox("South Coast Lights")));
        assertEquals("402", prefs().getString("favs", null));
        screen.restart();
        // After the restart the favourite is listed ahead of More on the start screen.
        assertEquals(Arrays.asList("South Coast Lights", "More"), screen.labels());
        screen.checkbox("South Coast Lights").performClick();
        // Unchecking it on the start screen leaves an empty favs string rather than a missing key,
        // and the catalogue row no longer flags it.
        assertEquals("", prefs().getString("favs", null));
        screen.tap("More");
        screen.tap("Lighthouses");
        assertFalse(screen.row("South Coast Lights").the_listitem.is_fav);
    }

    @Test
    public void longPressTogglesTheArchiveMarkOfAFavourite() {
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Lighthouses");
        // A long press on a row that is not a favourite leaves the box empty and sets no archive
        // mark, so isArchive gives -1 for 401.
        screen.checkbox("North Coast Lights").performLongClick();
        assertEquals(R.drawable.checkbox_empty, iconOf(screen.checkbox("North Coast Lights")));
        assertEquals(-1, screen.fragment().favs_list.isArchive(401));
        screen.checkbox("North Coast Lights").performClick();
        // Once it is a favourite, a long press marks it archived and the icon switches to the
        // archive box.
        screen.checkbox("North Coast Lights").performLongClick();
        assertEquals(R.drawable.checkbox_archive, iconOf(screen.checkbox("North Coast Lights")));
        screen.restart();
        // The mark survives the restart and shows as an [A] prefix; one more long press clears it
        // and the box returns to full.
        assertTrue(screen.text().contains("row: [A] North Coast Lights ("));
        screen.checkbox("North Coast Lights").performLongClick();
        assertEquals(R.drawable.checkbox_full, iconOf(screen.checkbox("North Coast Lights")));
        assertEquals(-1, screen.fragment().favs_list.isArchive(401));
    }

    @Test
    public void backStepsThroughHistoryThenShowsFavourites() {
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Forecasts");
        screen.tap("Canada Pacific");
        // Each back pops one step of history: the region list, then the type list, then the
        // favourites, and a back on the favourites leaves them showing.
        screen.back();
        assertEquals("Canada Pacific", screen.labels().get(0));
        screen.back();
        assertEquals("Forecasts", screen.labels().get(0));
        screen.back();
        assertEquals(Arrays.asList("More"), screen.labels());
        screen.back();
        assertEquals(Arrays.asList("More"), screen.labels());
    }

    @Test
    public void titleBarShowsFavourites() {
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Forecasts");
        // Clicking the toolbar jumps to the favourites from two levels down.
        screen.find(R.id.toolbar).performClick();
        assertEquals(Arrays.asList("More"), screen.labels());
    }

    @Test
    public void cacheAgeMenuMirrorsAndSavesDeleteHours() {
        // Seeding delete_hrs before the Screen exists checks that the options menu is built from
        // the saved value.
        prefs().edit().putInt("delete_hrs", 6).commit();
        Screen screen = new Screen();
        MenuItem six = screen.activity.optionsMenu.findItem(R.id.action_dd_6h);
        assertTrue(six.isChecked());
        // Choosing 168 h checks that item and unchecks 6 h, so the cache-age items act as one
        // exclusive group, and the choice is saved at once.
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_dd_168h, 0);
        assertTrue(screen.activity.optionsMenu.findItem(R.id.action_dd_168h).isChecked());
        assertFalse(six.isChecked());
        assertEquals(168, prefs().getInt("delete_hrs", -1));
        // Never is chosen and the restart shows it read back from preferences.
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_dd_never, 0);
        screen.restart();
        assertTrue(screen.activity.optionsMenu.findItem(R.id.action_dd_never).isChecked());
    }

    @Test
    public void cachedProductYoungerThanCacheAgeIsReusedAndRefreshReloadsIt() throws Exception {
        // Seeds a cached file for item 104, the Pacific Marine Bulletin, and a 24 h cache age, so
        // the file is young enough to be reused.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "104.txt");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("\nCACHED BULLETIN".getBytes());
        }
        prefs().edit().putInt("delete_hrs", 24).commit();
        Screen screen = new Screen();
        screen.tap("More");
        screen.tap("Forecasts");
        screen.tap("Canada Pacific");
        screen.tap("South Coast");
        screen.tap("Pacific Marine Bulletin");
        // A reused file is shown with a downloaded date line and its own text.
        assertTrue(screen.text(), screen.text().contains("date: downloaded: "));
        assertTrue(screen.text().contains("CACHED BULLETIN"));
        // Refresh drops the cached copy and fetches again; settle lets the load finish, after
        // which neither the old text nor a date line shows.
        screen.find(R.id.image_refresh).performClick();
        screen.settle();
        assertFalse(screen.text().contains("CACHED BULLETIN"));
        assertFalse(screen.text().contains("date: "));
        // Refresh pressed while the favourites are showing, between two toolbar clicks, must leave
        // the favourites on screen.
        screen.find(R.id.toolbar).performClick();
        screen.find(R.id.image_refresh).performClick();
        screen.find(R.id.toolbar).performClick();
        assertEquals(Arrays.asList("More"), screen.labels());
    }

    @Test
    public void clearEmptiesTheFilesDir() throws Exception {
        Screen screen = new Screen();
        File dir = screen.activity.getFilesDir();
        // A nested directory and a loose file show that the clear action removes subdirectories as
        // well as files.
        new File(dir, "sub").mkdirs();
        new FileOutputStream(new File(dir, "sub/101.txt")).close();
        new FileOutputStream(new File(dir, "601.jpg")).close();
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_clear, 0);
        assertFalse(new File(dir, "601.jpg").exists());
        assertFalse(new File(dir, "sub").exists());
    }

    @Test
    public void buttonFirstOpensSecondScreenAndBackReturns() {
        Screen screen = new Screen();
        // settle lets the move to the second screen finish before its text view is looked up.
        screen.find(R.id.button_first).performClick();
        screen.settle();
        assertEquals(View.VISIBLE, screen.find(R.id.text_second).getVisibility());
        // After back the second screen's view is gone and the favourites list is back.
        screen.back();
        assertEquals(null, screen.find(R.id.text_second));
        assertEquals(Arrays.asList("More"), screen.labels());
    }
}
