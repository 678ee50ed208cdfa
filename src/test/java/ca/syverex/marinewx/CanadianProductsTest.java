/*
 * Opens Canadian, help and plain-text products through the catalogue with Screen.open and checks
 * the screen text with assertShows against fragments it must contain. In that text a heading is a
 * "block:" line, sub-items are indented "label: value" lines, some ending with an icon name in
 * brackets, plain text is a "text:" entry and a reused cached file adds a "date:" line. Further
 * tests cover a product that cannot be fetched and a cached file older than the cache age.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ca.syverex.marinewx.Screen.assertShows;
import static ca.syverex.marinewx.Screen.open;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Canadian, help and plain-text products, opened from the catalogue and fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CanadianProductsTest {
    @Test
    public void canadianForecastShowsItsBlocksWithSubItemsAndIcons() {
        // Haida Gwaii's forecast gives blocks for the header, the area, the extended forecast, the
        // wave heights and the synopsis; most sub-item lines carry an icon name, while the
        // visibility line has none.
        String s = open("Forecasts", "Canada Pacific", "North Coast", "Haida Gwaii").text();
        assertShows(s, "block: Marine forecast.\n  : issued by Environment Canada at ",
                "block: Haida Gwaii\nToday and tonight.\n  Warning: Gale warning in effect [gale_warning]\n"
                        + "  Wind: Wind southeast 20 to 30 knots increasing to southeast gales 35 to 45 this afternoon [wind_storm]\n"
                        + "  Precipitation: Rain [rain_heavy]\n  Visibility: Visibility 1 to 3 miles in rain\n"
                        + "  Temperature: Temperature near 8 [temp_cool]\n",
                "block: Extended marine forecasts.", "  Friday: Friday..Wind southeast 15 to 25 knots. [wind_moderate]\n",
                "block: Wave height forecasts.", "  Waves: Seas 2 to 3 metres building to 4 to 5 this afternoon [seas_large]\n",
                "block: Technical marine synopsis.", "a 980 mb low 200 nautical miles west of Haida Gwaii");
    }

    @Test
    public void lighthouseReportsShowTheBulletinOfColumn13() {
        // Each lighthouse group keeps only its own stations: Egg Island is absent from the north
        // list and Green Island from the south list.
        String s = open("Lighthouses", "North Coast Lights").text();
        assertShows(s, "block: Green Island\n  Sky: Clear [sun]\n  Conditions: Visibility 15 nmi\n  Wind: Wind SE 10 kts [wind_light]\n"
                        + "  Seas: 1FT Chop [seas_waves]\n  Swell: Low W swell\n  Supplementary: 1012.4F TEMP 6\n",
                "block: Triple Island\n  Sky: Partly cloudy [cloud_light]\n  Conditions: Visibility 12 nmi\nLight rain showers [rain_light]\n"
                        + "  Wind: Wind SE 15 kts Gusting 25 [wind_moderate]\n  Seas: 3FT Moderate [seas_large]\n"
                        + "  Swell: Moderate SW swell\n  Remarks: occasional showers\n",
                "  Remarks: VIS 3 in fog.\n");
        assertFalse(s.contains("Egg Island"));
        s = open("Lighthouses", "South Coast Lights").text();
        assertShows(s, "block: Egg Island", "block: Quatsino", "Remarks: gusts NW 20 kts gusting 30 pressure rising rapidly\n");
        assertFalse(s.contains("Green Island"));
    }

    @Test
    public void weatherStationsShowOneBlockEachWithoutNotAvailableCells() {
        // Only the North Coast stations appear, and cells without a reading add no line, so
        // Bonilla Island has no Visibility entry.
        String s = open("Weather stations", "Canada Pacific", "North Coast Stations").text();
        assertShows(s, "block: Sandspit Airport\n  Wind: 22.0 kts SE gust 31.0 kts \nLight Rain [wind_strong]\n"
                + "  Pressure: 100.9 kPa\n  Temperature: Air Temp 6.8 C\nHumidity 93 %\nDew Point 5.8 C [temp_cold]\n"
                + "  Visibility: 13.0 nmi\n"
                + "block: Bonilla Island\n  Wind: 17.0 kts SE [wind_moderate]\n  Pressure: 101.0 kPa\n  Temperature: Air Temp 7.0 C [temp_cold]\n");
        assertFalse(s.contains("Hecate Strait"));
    }

    @Test
    public void canadianBuoysShowOneBlockEachWithoutNotAvailableCells() {
        // South Hecate Strait, lacking the other readings, shows only wind and pressure.
        String s = open("Buoys", "Canada Pacific", "North Coast Buoys").text();
        assertShows(s, "block: North Hecate Strait\n  Wind: 18.0 kts SE gust 24.0 kts  [wind_moderate]\n"
                + "  Waves: height: 2.4 m\nperiod: 8 s\n  Pressure: 101.1 kPa\n  Temperature: Air Temp 7.2 C\nWater Temp 8.6 C [temp_cold]\n"
                + "block: South Hecate Strait\n  Wind: 12.0 kts S [wind_moderate]\n  Pressure: 101.3 kPa\n");
        assertFalse(s.contains("Sandspit"));
    }

    @Test
    public void helpShowsOneBlockPerSection() {
        // Each help section becomes its own block, and the document's title block is not shown.
        String s = open("Help", "Using the app").text();
        assertShows(s, "block: Browsing\n  Tap More to see the data types, then a region, a group and an item.\n"
                + "A level with a single entry is skipped.\nblock: Favourites\n", "block: Cached data\n");
        assertFalse(s.contains("block: MarineWX help"));
    }

    @Test
    public void plainTextShowsTheProductText() {
        // A plain-text product appears as a single text entry.
        String s = open("Forecasts", "Canada Pacific", "South Coast", "Pacific Marine Bulletin").text();
        assertShows(s, "text: \nIssued ", "Mariners on the north coast should expect gales this afternoon.");
    }

    @Test
    public void productThatCannotBeFetchedShowsTheError() {
        Screen screen = new Screen();
        // Points the catalogue entry for item 201 at a page that cannot be fetched before
        // browsing, so opening North Coast Buoys shows an error block naming that URL.
        screen.fragment().data_list.getDataList(2, 1, 1, 201).get(0).data_url = "http://weather.gc.ca/marine/missing.html";
        screen.tap("More");
        screen.tap("Buoys");
        screen.tap("Canada Pacific");
        screen.tap("North Coast Buoys");
        assertShows(screen.text(), "block: Error Loading File\n  http://weather.gc.ca/marine/missing.html\n");
    }

    @Test
    public void cachedProductOlderThanCacheAgeIsFetchedAgain() {
        // Opening the item writes 401.txt; with a 24 h cache age the reopen reuses it and shows
        // its download date.
        Screen screen = open("Lighthouses", "North Coast Lights");
        File cached = new File(screen.activity.getFilesDir(), "401.txt");
        assertTrue(cached.exists());
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_dd_24h, 0);
        screen.reopen("North Coast Lights");
        assertShows(screen.text(), "date: downloaded: ", "block: Green Island");
        // Backdating the file by 25 h, one hour past the cache age, makes the next reopen fetch
        // again: no date line, and the file's time is within the last hour.
        cached.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        screen.reopen("North Coast Lights");
        assertFalse(screen.text().contains("date: "));
        assertShows(screen.text(), "block: Green Island");
        assertTrue(cached.lastModified() > System.currentTimeMillis() - 3600 * 1000L);
    }
}
