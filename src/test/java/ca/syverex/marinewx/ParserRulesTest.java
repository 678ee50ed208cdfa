package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The parsing rules that the products rest on, fed through MWX_RetreiveText's own cache path. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {
    /** Runs one task on a cached product text, as the app does for a fresh cache file. */
    static String parse(int outdata_type, int sourcedata_pm, String text) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        MWX_ListItem item = new MWX_ListItem("test", 0, false, false, true, 0, 0);
        item.id_item = 9999;
        item.outdata_type = outdata_type;
        item.sourcedata_pm = sourcedata_pm;
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "9999.txt"))) {
            out.write(text.getBytes());
        }
        LinearLayout lin = new LinearLayout(ctx);
        LinearLayout date = new LinearLayout(ctx);
        date.addView(new TextView(ctx));
        MWX_URLinfo info = new MWX_URLinfo();
        info.the_view = lin;
        info.the_lin = lin;
        info.the_item = item;
        info.display_type = 2;
        info.buoy_list = new MWX_BuoyList();
        info.buoy_list.buildList(ctx);
        MWX_RetreiveText task = new MWX_RetreiveText();
        task.ctx = ctx;
        task.the_lin = lin;
        task.lin_date = date;
        task.the_item = item;
        task.delete_hrs = Integer.MAX_VALUE;
        task.onPreExecute();
        task.onPostExecute(task.doInBackground(info));
        return Screen.blocks(lin);
    }

    @Test
    public void lighthouseTokenGroups() throws IOException {
        String s = parse(MWX_DataList.OUTFILE_CANL, 1, "<pre class=\"bulletintext\">\n"
                + "Station One    OVC NE5E SMTH LO MOD NW\n"
                + "Station Two    PC 3RW+SW-F E25EEG35 2 FT RUF MOD HVY SW 1012.5F\n"
                + "Station Three  CLDY 1S-F+ CLM 1 M LO-MDT W INTMT ZR- VIS1/2 XYZ\n"
                + "SUPPLEMENTARY\nStation Three  SWT 8\nStation Three  second line\n</pre>");
        assertEquals("block: Station One\n  Sky: Overcast [cloud_overcast]\n  Wind: Wind NE 5 kts Estimated\n"
                + "  Seas: Smooth [seas_calm]\n  Swell: Low-Moderate NW swell\n"
                + "block: Station Two\n  Sky: Partly cloudy [cloud_light]\n"
                + "  Conditions: Visibility 3 nmi\nHeavy rain showers\nLight snow showers\nFog [rain_heavy]\n"
                + "  Wind: Wind E 25 kts Estimated Estimated Gusting 35 [wind_strong]\n  Seas: 2FT Rough [seas_huge]\n"
                + "  Swell: Moderate-Heavy SW swell\n  Remarks: 1012.5 falling\n"
                + "block: Station Three\n  Sky: Cloudy [cloud_heavy]\n  Conditions: Visibility 1 nmi\nLight snow\nHeavy fog [snow_light]\n"
                + "  Wind: Calm\n  Seas: 1M\n  Swell: Low-Moderate W swell\n"
                + "  Remarks: intermittant light freezing rain VIS 1/2 XYZ\n  Supplementary: SWT 8\n", s);
    }

    @Test
    public void lighthouseLinesThatEndEarlyOrHoldDoubleSpaces() throws IOException {
        String s = parse(MWX_DataList.OUTFILE_CANL, 1, "<pre class=\"bulletintext\">\n"
                + "Issued 10 AM\n"
                + "Station Four   CLR CLM 2 FT\n"
                + "Station Five   PC  CLM SMTH LO MOD\n"
                + "Station Six    OVC CLM RPLD MOD HVY\n</pre>");
        Screen.assertShows(s, "block: Station Four\n  Sky: Clear [sun]\n  Wind: Calm\n  Seas: 2FT\n",
                "block: Station Five\n  Sky: Partly cloudy [cloud_light]\n  Wind: Calm\n  Seas: Smooth [seas_calm]\n"
                        + "  Swell: Low-Moderate",
                "block: Station Six\n  Sky: Overcast [cloud_overcast]\n  Wind: Calm\n  Seas: Rippled [seas_rippled]\n"
                        + "  Swell: Moderate-Heavy");
    }

    @Test
    public void canadianForecastTakesShortLinesAfterABlankLine() throws IOException {
        String s = parse(MWX_DataList.OUTFILE_CANF, 0, "<pre>\nHAIDA GWAII\n"
                + "Marine forecast issued at 08:16 UTC for today and tonight.\n\nHaida Gwaii\nToday and tonight.\nWind light.\n\nOK\n\n"
                + "HAIDA GWAII\nWave height forecasts issued at 08:16 UTC for today and tonight.\n\nNil.\n\nEnd\n</pre>");
        Screen.assertShows(s, "block: OK\n", "block: Wave height forecasts.\n", "block: Nil.\n");
    }

    @Test
    public void stationAndBuoyPagesWithoutTablesShowNothing() throws IOException {
        assertEquals("", parse(MWX_DataList.OUTFILE_CANW, 0, "<html><body>No observations</body></html>"));
        assertEquals("", parse(MWX_DataList.OUTFILE_CANB, 0, ""));
    }

    @Test
    public void discussionLineStartingWithADotIsData() throws IOException {
        String s = parse(MWX_DataList.OUTFILE_USAD, 0, "<pre>\n000\nFXUS66 KSEW\n\nArea Forecast Discussion\n"
                + ".SYNOPSIS...Showers today.\n.25 inch of rain fell.\n\n$$\n</pre>");
        Screen.assertShows(s, "block: SYNOPSIS\n  : Showers today. .25 inch of rain fell.");
    }

    @Test
    public void parseWindReadsDirectionSpeedGustAndEstimates() {
        MWX_RetreiveText t = new MWX_RetreiveText();
        assertEquals("NW 20 kts gusting 30", t.parseWind("NW20G30"));
        assertEquals("N 5 kts", t.parseWind("N5"));
        assertEquals("25 kts estimated", t.parseWind("25E"));
        assertEquals("SE 15 kts gusting", t.parseWind("SE15G"));
        assertEquals("W 10 kts gusting 20 estimated", t.parseWind("W10GE20"));
        assertEquals("Calm", t.parseWind("CALM"));
        assertEquals("", t.parseWind("SW1X"));
        assertEquals("", t.parseWind("OCNL"));
        assertEquals("", t.parseWind("GUSTS"));
        assertEquals("", t.parseWind("N"));
    }

    @Test
    public void parsePressureAndVisibility() {
        MWX_RetreiveText t = new MWX_RetreiveText();
        assertEquals("1012.5 falling", t.parsePressure("1012.5F"));
        assertEquals("1009.8 rising rapidly", t.parsePressure("1009.8RR"));
        assertEquals("1020.1 steady", t.parsePressure("1020.1S"));
        assertEquals("1012.5", t.parsePressure("1012.5X"));
        assertEquals("", t.parsePressure("1012"));
        assertEquals("", t.parsePressure("P.R"));
        assertEquals("VIS 3 in fog.", t.parseVisibility("VIS3F"));
        assertEquals("15", t.parseVisibility("15"));
        assertEquals("VSBY 1 in light snow.", t.parseVisibility("VSBY1S-"));
        assertEquals("", t.parseVisibility("FOG"));
    }

    @Test
    public void weatherStationVisibilityIsRoundedToNauticalMiles() throws IOException {
        String row = "<tbody><tr><th scope=\"row\"><a href=\"#s\">Station</a></th><td class=\"w\">N/A</td>"
                + "<td class=\"c\">N/A</td><td class=\"v\">%s</td><td class=\"p\">N/A</td><td class=\"a\">N/A</td></tr></tbody>";
        String page = "<span id=\"land\"></span>" + String.format(row, "24") + String.format(row, "0.9") + String.format(row, "1");
        assertEquals("block: Station\n  Visibility: 13.0 nmi\nblock: Station\n  Visibility: 0.0 nmi\n"
                + "block: Station\n  Visibility: 1.0 nmi\n", parse(MWX_DataList.OUTFILE_CANW, 0, page));
    }

    @Test
    public void buoyBoxesKeepTheirEdgesAndNeedAPosition() {
        MWX_RetreiveText t = new MWX_RetreiveText();
        assertTrue(t.isBuoyInRange(46.13f, -121f, 3));
        assertTrue(t.isBuoyInRange(49f, -150f, 3));
        assertFalse(t.isBuoyInRange(49.01f, -130f, 3));
        assertFalse(t.isBuoyInRange(47f, -120.99f, 3));
        assertFalse(t.isBuoyInRange(47f, -150.01f, 3));
        assertTrue(t.isBuoyInRange(54.62f, -119f, 2));
        assertTrue(t.isBuoyInRange(28f, -90f, 9));
        assertFalse(t.isBuoyInRange(28f, -80f, 9));
        assertTrue(t.isBuoyInRange(-10f, 20f, 0));
        assertFalse(t.isBuoyInRange(-999.99f, -124f, 0));
        assertFalse(t.isBuoyInRange(47f, -999.99f, 0));
    }

    private static final String BUOYS = "\n#STN header\n#text header\n"
            + "46041  47.353 -124.731 2026 12 17 06 00 349   5.5    MM   MM  MM   MM  MM     MM    MM    MM    MM    MM   MM    MM\n"
            + "46087  48.494 -124.728 2026 12 17 06 00 348   2.0    MM   MM  MM   MM  MM     MM    MM    MM    MM    MM   MM    MM\n"
            + "SAUF1  29.857  -81.265 2026 12 17 06 00  12   2.0    MM   MM  MM   MM  MM     MM    MM    MM    MM    MM   MM    MM\n"
            + "46206      MM -125.998 2026 12 17 06 00 150   5.0   7.0   MM  MM   MM  MM     MM    MM    MM    MM    MM   MM    MM\n";

    @Test
    public void buoyReportsSplitNumberedFromLetteredAndLeaveOutMissingValues() throws IOException {
        assertEquals("block: Cape Elizabeth\n  Info: 124º 43.86' W, 47º 21.18' N\nvalid: 2026/12/17 06:00\n"
                + "  Wind: 11.0 kts N [wind_moderate]\n"
                + "block: Neah Bay\n  Info: 124º 43.67' W, 48º 29.63' N\nvalid: 2026/12/17 06:00\n  Wind: 4.0 kts NNW\n",
                parse(MWX_DataList.OUTFILE_BUOY, 0, BUOYS));
        assertEquals("block: St. Augustine, FL\n  Info: 81º 15.89' W, 29º 51.42' N\nvalid: 2026/12/17 06:00\n"
                + "  Wind: 4.0 kts NNE\n", parse(MWX_DataList.OUTFILE_USAW, 0, BUOYS));
        assertEquals("", parse(MWX_DataList.OUTFILE_BUOY, 8, BUOYS));
    }

    @Test
    public void mexicanStationNeedsAFullThirdLine() throws IOException {
        String full = "2026-12-17 06:00     348       5.0         0      10.0     17.2     71.0   1014.2      0.0";
        assertEquals("", parse(MWX_DataList.OUTFILE_MEXW, 0, "\nhead\n" + full + "\n"));
        assertEquals("", parse(MWX_DataList.OUTFILE_MEXW, 0, "\nhead\nhead\n" + full.substring(0, 89) + "\n"));
        assertEquals("block: 2026-12-17 06:00\n  Wind: NNW 5.0 kts\n  Gusts: N 10.0 kts [wind_light]\n"
                + "  Temperature: 17.2 C [temp_cool]\n  Pressure: 1014.2 hPa\n  Humidity: 71.0 %\n  Precipitation: 0.0 mm\n",
                parse(MWX_DataList.OUTFILE_MEXW, 0, "\nhead\nhead\n" + full + "\n"));
    }
}
