package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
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
}
