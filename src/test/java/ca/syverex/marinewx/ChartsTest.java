/*
 * Opens chart products through the catalogue and checks that each appears as a 320x240 image, that
 * the download is kept as the item id plus .jpg in the files dir, and how cache age and refresh
 * choose between that file and a new fetch. Built touch events drive drag and pinch on the chart's
 * ImageView, and the image matrix is read back afterwards. processURL is tested directly on an
 * MWX_DataDisplay, comparing its placeholder filling against UTC dates computed around the call.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ca.syverex.marinewx.Screen.open;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.DayOfWeek;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.function.Supplier;

/** Radar, weather fax, probabilistic and ice charts from the stand-in, their cache and refresh. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    @Test
    public void radarShowsAndIsSavedUnderItsItemId() {
        // The radar chart for item 501 is shown and saved as 501.jpg.
        Screen screen = open("Radar", "Aldergrove");
        assertTrue(screen.text(), screen.text().contains("image: 320x240\n"));
        assertTrue(new File(screen.activity.getFilesDir(), "501.jpg").exists());
    }

    @Test
    public void weatherFaxShows() {
        assertTrue(open("Weather fax", "NE Pacific Surface Analysis").text().contains("image: 320x240\n"));
    }

    @Test
    public void probabilisticChartShows() {
        assertTrue(open("Probabilistic", "24 h Precipitation").text().contains("image: 320x240\n"));
    }

    @Test
    public void iceChartNotPublishedYetFallsBackToTheWeekBefore() {
        // Opening the ice chart ends with an image and no error text.
        Screen screen = open("Ice", "Western Arctic");
        assertTrue(screen.text(), screen.text().contains("image: 320x240\n"));
        assertFalse(screen.text().contains("Error"));
    }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0, 1 and so on; down and
     * event time are both now, x and y precision are 1 and the remaining flags are 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragMovesAndPinchZoomsTheChart() {
        Screen screen = open("Weather fax", "NE Pacific Surface Analysis");
        ImageView image = (ImageView) screen.find(R.id.image_data);
        // A drag from (10,10) to (40,30) moves the matrix by (30,20).
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        assertEquals(30f, v[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, v[Matrix.MTRANS_Y], 0.01f);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger goes down at (200,100), its pointer index packed into the action; the
        // fingers then spread from 100 apart to 200 apart, so the scale becomes 2.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        image.getImageMatrix().getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
        // The zoom is about the midpoint (150,100), which stays put, so x maps to 2x - 150: the
        // earlier shift 30 becomes 60 - 150 = -90.
        assertEquals(30f * 2 - 150, v[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void cachedChartIsReusedWhileYoungAndFetchedAgainWhenOld() {
        Screen screen = open("Radar", "Aldergrove");
        File cached = new File(screen.activity.getFilesDir(), "501.jpg");
        // With a 6 h cache age the saved 501.jpg is reused and its download date shows; backdated
        // by 7 h it is fetched again and rewritten.
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_dd_6h, 0);
        screen.reopen("Aldergrove");
        assertTrue(screen.text(), screen.text().contains("date: downloaded: "));
        assertTrue(screen.text().contains("image: 320x240\n"));
        cached.setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
        screen.reopen("Aldergrove");
        assertFalse(screen.text().contains("date: "));
        assertTrue(screen.text().contains("image: 320x240\n"));
        assertTrue(cached.lastModified() > System.currentTimeMillis() - 3600 * 1000L);
    }

    @Test
    public void refreshDeletesTheCachedChartAndLoadsItAgain() {
        Screen screen = open("Radar", "Aldergrove");
        File cached = new File(screen.activity.getFilesDir(), "501.jpg");
        // Under the never setting a file backdated 48 h still shows the refresh control; clicking
        // it and settling replaces the file with a fresh download.
        screen.activity.optionsMenu.performIdentifierAction(R.id.action_dd_never, 0);
        screen.reopen("Aldergrove");
        cached.setLastModified(System.currentTimeMillis() - 48 * 3600 * 1000L);
        assertEquals(View.VISIBLE, screen.find(R.id.image_refresh).getVisibility());
        screen.find(R.id.image_refresh).performClick();
        screen.settle();
        assertFalse(screen.text().contains("date: "));
        assertTrue(screen.text().contains("image: 320x240\n"));
        assertTrue(cached.lastModified() > System.currentTimeMillis() - 3600 * 1000L);
    }

    /** The result of processURL, checked against the rule computed just before and just after. */
    private static void assertUrl(MWX_DataDisplay display, int kind, int replay, Supplier<String> rule) {
        // The URL holds both placeholder forms; the rule is computed before and after processURL
        // so that a minute or day boundary crossed during the call still matches one of them.
        MWX_ListItem item = new MWX_ListItem("chart", 0, false, false, true, 0, 0);
        item.sourceurl_type = kind;
        item.data_url = "http://h/YYYY_MM_DD_HH_mm/YYYYMMDD.gif";
        String before = rule.get();
        String url = display.processURL(item, replay);
        assertTrue(url, Arrays.asList(before, rule.get()).contains(url));
    }

    @Test
    public void processUrlFillsTheDatePlaceholders() {
        View view = new LinearLayout(RuntimeEnvironment.getApplication());
        // The same bare LinearLayout is passed for every view argument and the rest are null or 0,
        // enough for processURL.
        MWX_DataDisplay display = new MWX_DataDisplay(view, view, view, null, null, null, 0);
        DateTimeFormatter slot = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        Supplier<ZonedDateTime> now = () -> ZonedDateTime.now(ZoneOffset.UTC);
        // SOURCEURL_OK leaves the URL unchanged.
        assertUrl(display, MWX_DataList.SOURCEURL_OK, 0, () -> "http://h/YYYY_MM_DD_HH_mm/YYYYMMDD.gif");
        // CANRAD fills the date-time slot with UTC time 10 minutes ago rounded down to a multiple
        // of 10: at 14:37 that is 14:27, giving 14:20.
        assertUrl(display, MWX_DataList.SOURCEURL_CANRAD, 0, () -> {
            ZonedDateTime t = now.get().minusMinutes(10);
            return "http://h/" + t.withMinute(t.getMinute() / 10 * 10).format(slot) + "/YYYYMMDD.gif";
        });
        // CANPRECIP fills only the day slot, with the UTC date 12 hours ago, so just after
        // midnight it is still the previous day.
        assertUrl(display, MWX_DataList.SOURCEURL_CANPRECIP, 0,
                () -> "http://h/YYYY_MM_DD_HH_mm/" + now.get().minusHours(12).format(day) + ".gif");
        // CANICE uses the Monday on or before the date replay weeks back: on a Wednesday, replay 0
        // gives two days earlier and replay 1 the Monday a week before that.
        for (int replay : new int[] {0, 1, 5}) {
            assertUrl(display, MWX_DataList.SOURCEURL_CANICE, replay, () -> "http://h/YYYY_MM_DD_HH_mm/"
                    + now.get().minusWeeks(replay).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(day) + ".gif");
        }
    }
}
