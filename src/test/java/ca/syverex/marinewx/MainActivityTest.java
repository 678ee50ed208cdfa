/*
 * Starts MainActivity through Screen and checks that, with no favourites saved, the start list
 * holds only the More row.
 */
package ca.syverex.marinewx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsFavouritesEndingWithMore() {
        Screen screen = new Screen();
        assertEquals(Arrays.asList("More"), screen.labels());
    }
}
