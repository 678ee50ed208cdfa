package ca.syverex.marinewx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches MainActivity under Robolectric, taps in turn the rows
 * named in -Dtap (comma-separated labels), prints the screen after each step and saves a PNG of
 * the window under target/. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Screen screen = new Screen();
        show(screen, "start", 0);
        String taps = System.getProperty("tap", "");
        int step = 0;
        for (String label : taps.split(",")) {
            if (label.trim().isEmpty()) continue;
            screen.tap(label.trim());
            show(screen, "tap " + label.trim(), ++step);
        }
    }

    private static void show(Screen screen, String what, int step) throws Exception {
        System.out.println("=== " + what + " ===");
        System.out.print(screen.text());
        View root = screen.activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png + ")");
    }
}
