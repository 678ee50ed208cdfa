/*
 * Hosts the app with a toolbar that shows the launcher icon as its logo, plus an options menu that
 * sets how many hours cached images are kept. The value lives in firstFragment.delete_hrs and each
 * choice is saved through saveDelHrs. A clear option deletes everything under the app files
 * directory.
 */
package ca.syverex.marinewx;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    public Menu optionsMenu;
    /**
     * Must be assigned by other code before the menu is created, since both menu methods read and
     * write its delete_hrs.
     */
    public FirstFragment firstFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

       getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        optionsMenu = menu;
        MenuItem menuItem;

        // Ticks the item that matches the stored hours. Any value above 168 counts as never, and a
        // value with no matching item, such as 12, ticks nothing.
        menuItem = optionsMenu.findItem(R.id.action_dd_always);
        if (this.firstFragment.delete_hrs == 0) {
            menuItem.setChecked(true);
        }
        menuItem = optionsMenu.findItem(R.id.action_dd_1h);
        if (this.firstFragment.delete_hrs == 1)
        {
            menuItem.setChecked(true);
        }
        menuItem = optionsMenu.findItem(R.id.action_dd_6h);
        if (this.firstFragment.delete_hrs == 6)
        {
            menuItem.setChecked(true);
        }
        menuItem = optionsMenu.findItem(R.id.action_dd_24h);
        if (this.firstFragment.delete_hrs == 24)
        {
            menuItem.setChecked(true);
        }
        menuItem = optionsMenu.findItem(R.id.action_dd_168h);
        if (this.firstFragment.delete_hrs == 168)
        {
            menuItem.setChecked(true);
        }
        menuItem = optionsMenu.findItem(R.id.action_dd_never);
        if (this.firstFragment.delete_hrs > 168)
        {
            menuItem.setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each choice stores its hours, ticks its item and saves the value. 0 expires any cached
        // file at once, since a file's age is always at least 0 hours.
        if (id == R.id.action_dd_always) {
            this.firstFragment.delete_hrs = 0;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_dd_never) {
            // Integer.MAX_VALUE is an age in hours that a file never reaches, so cached images are
            // kept.
            this.firstFragment.delete_hrs = Integer.MAX_VALUE;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_dd_1h) {
            this.firstFragment.delete_hrs = 1;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_dd_6h) {
            this.firstFragment.delete_hrs = 6;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_dd_24h) {
            this.firstFragment.delete_hrs = 24;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_dd_168h) {
            this.firstFragment.delete_hrs = 168;
            item.setChecked(true);
            this.firstFragment.saveDelHrs();
            return true;
        }
        if (id == R.id.action_clear) {
            // Removes the cached images along with anything else stored under the files directory.
            deleteRecursive(this.getFilesDir());
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty. The
     * directory passed in is deleted last.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

}
