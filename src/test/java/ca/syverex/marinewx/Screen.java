package ca.syverex.marinewx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a person would: taps rows by their label, waits for the downloads and reads
 * what the screen shows. Used by the tests and by the start command (AppStart).
 */
class Screen {
    final ActivityController<MainActivity> controller;
    MainActivity activity;

    Screen() {
        try {
            standin.WeatherStandIn.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Starts the app and taps More, then each label in turn. */
    static Screen open(String... labels) {
        Screen screen = new Screen();
        screen.tap("More");
        for (String label : labels) screen.tap(label);
        return screen;
    }

    static void assertShows(String screen, String... parts) {
        for (String part : parts) if (!screen.contains(part)) throw new AssertionError(part + " not in\n" + screen);
    }

    /** Destroys the activity and starts a new one, as after a restart. */
    void restart() {
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    FirstFragment fragment() {
        return activity.firstFragment;
    }

    View find(int id) {
        return activity.findViewById(id);
    }

    List<MWX_ListItem_View> rows() {
        LinearLayout main = (LinearLayout) find(R.id.linear_main);
        List<MWX_ListItem_View> rows = new ArrayList<>();
        for (int i = 0; main != null && i < main.getChildCount(); i++) rows.add((MWX_ListItem_View) main.getChildAt(i));
        return rows;
    }

    List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (MWX_ListItem_View row : rows()) labels.add(row.the_listitem.name_text);
        return labels;
    }

    MWX_ListItem_View row(String label) {
        for (MWX_ListItem_View row : rows()) if (row.the_listitem.name_text.equals(label)) return row;
        throw new AssertionError("no row " + label + " in " + labels());
    }

    /** The row's text block, which carries the main listener. */
    void tap(String label) {
        row(label).getChildAt(1).performClick();
        settle();
    }

    ImageView checkbox(String label) {
        return (ImageView) row(label).getChildAt(2);
    }

    void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        settle();
    }

    /** Steps back from an opened item to its list and opens it again. */
    void reopen(String label) {
        back();
        tap(label);
    }

    /** Runs the main looper until no "Loading data" row is left, for 20 s at the most. */
    void settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!loading()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Whether a download's "Loading data" row stands in the data area, shown or hidden. */
    boolean loading() {
        LinearLayout data = (LinearLayout) find(R.id.linear_data);
        for (int i = 0; data != null && i < data.getChildCount(); i++)
            if (((MWX_Buoy_View) data.getChildAt(i)).tx_heading.getText().equals("Loading data")) return true;
        return false;
    }

    /** The rows, the date row and the data area, as text. */
    String text() {
        StringBuilder sb = new StringBuilder();
        for (MWX_ListItem_View row : rows()) {
            MWX_ListItem li = row.the_listitem;
            String box = li.action_type != 5 ? "" : li.is_archive && li.is_fav ? "[A] " : li.is_fav ? "[x] " : "[ ] ";
            TextView header = (TextView) ((LinearLayout) row.getChildAt(1)).getChildAt(0);
            sb.append("row: ").append(box).append(li.name_text);
            if (header.getVisibility() == View.VISIBLE) sb.append(" (").append(header.getText()).append(')');
            sb.append('\n');
        }
        if (find(R.id.linear_date) == null) return sb.toString();
        if (find(R.id.linear_date).getVisibility() == View.VISIBLE)
            sb.append("date: ").append(((TextView) find(R.id.text_date)).getText()).append('\n');
        TextView text = (TextView) find(R.id.text_data);
        if (text.getVisibility() == View.VISIBLE) sb.append("text: ").append(text.getText()).append('\n');
        ImageView image = (ImageView) find(R.id.image_data);
        if (image.getVisibility() == View.VISIBLE && image.getDrawable() != null)
            sb.append("image: ").append(image.getDrawable().getIntrinsicWidth()).append('x')
                    .append(image.getDrawable().getIntrinsicHeight()).append('\n');
        LinearLayout data = (LinearLayout) find(R.id.linear_data);
        if (data.getVisibility() == View.VISIBLE) sb.append(blocks(data));
        return sb.toString();
    }

    /** The blocks of a data area: each heading, its text or its sub-items with their icons. */
    static String blocks(LinearLayout data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.getChildCount(); i++) {
            MWX_Buoy_View bv = (MWX_Buoy_View) data.getChildAt(i);
            sb.append("block: ").append(bv.tx_heading.getText()).append('\n');
            if (bv.is_text) sb.append("  ").append(bv.tx_data.getText()).append('\n');
            for (int j = 0; j < bv.ll_data.getChildCount(); j++) {
                MWX_SubItem_View si = (MWX_SubItem_View) bv.ll_data.getChildAt(j);
                sb.append("  ").append(si.tx_title.getText()).append(": ").append(si.tx_data.getText());
                int icon = si.im_icon.getDrawable() == null ? 0 : shadowOf(si.im_icon.getDrawable()).getCreatedFromResId();
                if (icon != 0 && icon != R.drawable.blank) sb.append(" [").append(si.getResources().getResourceEntryName(icon)).append(']');
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
