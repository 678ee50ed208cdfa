/*
 * Opens US, Mexican, Greenland and buoy products through the catalogue with Screen.open and checks
 * the screen text with assertShows against fragments it must contain. assertFalse checks then
 * cover what must be left out: section separators, older reports, the next-issue line and stations
 * from other regions. Headings appear as "block:" lines and sub-items as indented "label: value"
 * lines, some ending with an icon name in brackets.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertFalse;
import static ca.syverex.marinewx.Screen.assertShows;
import static ca.syverex.marinewx.Screen.open;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** US, Mexican, Greenland and buoy products, opened from the catalogue and fetched from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherProductsTest {
    @Test
    public void usForecastShowsHeaderSynopsisAndForecastBlocks() {
        // The US forecast gives a header block, a synopsis block and one block per zone with an
        // issued line, its warning and one line per period, each period line with an icon name.
        String s = open("Forecasts", "USA Pacific", "Washington", "Coastal Waters from Cape Flattery").text();
        assertShows(s, "block: Coastal Waters Forecast for Washington National Weather Service Seattle WA ",
                "block: .SYNOPSIS FOR THE NORTHERN WASHINGTON COASTAL WATERS...\n",
                "A front will reach the coast tonight and move inland Friday.",
                "block: Coastal Waters From Cape Flattery To James Island Out 10 Nm-\n  issued: ",
                "  Warning: ...SMALL CRAFT ADVISORY IN EFFECT THROUGH THIS EVENING... [strongwiind_warning]\n"
                        + "  TODAY: S wind 15 to 25 kt. Wind waves 3 to 5 ft. Rain. [rain_light]\n"
                        + "  TONIGHT: SW wind 10 to 20 kt. Showers and a chance of thunderstorms. [thunder]\n"
                        + "  FRI: W wind 5 to 15 kt. Clear. [sun]\n");
    }

    @Test
    public void usDiscussionShowsOneBlockPerSection() {
        // A discussion becomes one block per section heading, the && separators are dropped, and
        // labelled lines such as WA: and PZ: become sub-items.
        String s = open("Forecasts", "USA Pacific", "Discussions", "Seattle Forecast Discussion").text();
        assertShows(s, "block: Area Forecast Discussion\n", "block: SYNOPSIS\n  : A front will reach the coast tonight.",
                "block: SHORT TERM /TODAY THROUGH SATURDAY/\n  : Rain spreads inland this afternoon. Snow levels",
                "block: SEW WATCHES/WARNINGS/ADVISORIES\n  WA: None. \n  PZ: Small Craft Advisory until 10 PM PST");
        assertFalse(s.contains("&&"));
    }

    @Test
    public void usTropicalShowsTheAdvisoryText() {
        // The tropical outlook is kept as plain text from its first line through the forecaster's
        // sign-off.
        String s = open("Forecasts", "Atlantic Tropics", "Tropical Weather Outlook").text();
        assertShows(s, "text: ZCZC MIATWOAT ALL\n", "Tropical Weather Outlook\n",
                "Tropical cyclone formation is not expected during the next 7 days.\n\nForecaster Stand-in");
    }

    @Test
    public void mexicanForecastShowsPartsAndZones() {
        // The Mexican forecast gives a title block, a warnings block and one block per coast part
        // with zone and wind lines; unlabelled lines go under Other, and the next-issue line is
        // dropped.
        String s = open("Forecasts", "Mexico Pacific", "Pronostico Maritimo").text();
        assertShows(s, "block: PRONOSTICO METEOROLOGICO MARITIMO PARA EL OCEANO PACIFICO\n  : EMITIDO A LAS ",
                "block:  AVISOS\n  : SIN AVISOS EN VIGOR PARA LA REGION.\n",
                "block: BAJA CALIFORNIA NORTE \n  ZONA: (DE TIJUANA A PUNTA EUGENIA):\n  VIENTO:  DEL NOROESTE DE 10 A 15 NUDOS.\n",
                "block: BAJA CALIFORNIA SUR \n", "  Other: VISIBILIDAD BUENA.\n");
        assertFalse(s.contains("PROXIMA EMISION"));
    }

    @Test
    public void mexicanStationShowsTheLatestReport() {
        // Only the latest station report is shown, so the wind of 11.8 kts from an older one must
        // not appear.
        String s = open("Weather stations", "Mexico", "Ensenada").text();
        assertShows(s, "  Wind: NW 12.4 kts [wind_moderate]\n  Gusts: NW 18.9 kts [wind_moderate]\n"
                + "  Temperature: 17.2 C [temp_cool]\n  Pressure: 1014.2 hPa\n  Humidity: 71.0 %\n  Precipitation: 0.0 mm\n");
        assertFalse(s.contains("11.8 kts"));
    }

    @Test
    public void buoyReportShowsNumberedBuoysOfTheRegion() {
        // Only numbered buoys of the Washington group show, named from the buoy list with position
        // and valid time; the lettered St. Augustine and West Tampa are left out.
        String s = open("Buoys", "USA Pacific", "Washington Buoys").text();
        assertShows(s, "block: Cape Elizabeth\n  Info: 124º 43.86' W, 47º 21.18' N\nvalid: ",
                "  Wind: 16.0 kts SSW\nGusts 19.0 kts [wind_moderate]\n",
                "block: Neah Bay\n  Info: ", "block: La Perouse Bank\n");
        assertFalse(s.contains("Neah Bay\n  Info: 124º 43.67' W, 48º 29.63' N\nvalid: 2026/12/17 06:00\n  Wind"));
        assertFalse(s.contains("West Tampa"));
        assertFalse(s.contains("St. Augustine"));
    }

    @Test
    public void coastalStationsShowLetteredStationsOfTheRegion() {
        // Lettered coastal stations of the Florida group show, and Dauphin Island and West Tampa
        // do not.
        String s = open("Weather stations", "USA Atlantic", "Florida Coastal Stations").text();
        assertShows(s, "block: St. Augustine, FL\n", "  Wind: 14.0 kts NNE\nGusts 17.0 kts [wind_moderate]\n",
                "block: Fort Pulaski, GA\n");
        assertFalse(s.contains("Dauphin Island"));
        assertFalse(s.contains("West Tampa"));
    }

    @Test
    public void greenlandForecastShowsItsText() {
        // The Danish forecast is shown as plain text.
        String s = open("Forecasts", "Greenland", "Kap Farvel").text();
        assertShows(s, "text: Farvandsudsigt for Kap Farvel udsendt ", "Isbjerge i omradet.");
    }

    @Test
    public void greenlandEnglishShowsDateWarningsSynopsisAndAreas() {
        // The English forecast puts warnings under the date block, then a synopsis block and one
        // block per area with Weather, Waves and Ice lines.
        String s = open("Forecasts", "Greenland", "Greenland in English").text();
        assertShows(s, "  Warnings: Gale warning for Kap Farvel.\nblock: Synopsis at ",
                "  Synopsis: A low of 980 hPa south of Kap Farvel moves slowly north.\n",
                "block: Kap Farvel\n  Weather: Northeast 15 to 20 m/s, gale at times.\n  Waves: Waves 4 to 5 m.\n"
                        + "  Ice: Icebergs in the area.\nblock: Nunarsuit\n");
    }
}
