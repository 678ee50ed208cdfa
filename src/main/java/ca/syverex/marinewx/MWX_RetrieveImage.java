/*
 * Loads one image for a list item on a background thread and shows it in an ImageView. Each
 * download is cached in the app files directory as id_item plus ".jpg". onPreExecute runs first on
 * the UI thread: it puts a loading row in the_lin and, when lin_date is set, checks the cached
 * file's age against delete_hrs. A stale file is deleted; a fresh one has its download time shown
 * and is chosen for use. doInBackground then decodes either the cached file or the HTTP stream,
 * publishing ticks that animate the loading row, and onPostExecute clears the_lin and shows the
 * image or an error row.
 */
package ca.syverex.marinewx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class MWX_RetrieveImage extends AsyncTask<MWX_URLinfo, Void, Drawable> {
    /**
     * Set by any failure during download or decoding; onPostExecute checks it before is_error.
     */
    private Exception exception;
    /**
     * True when decoding produced no bitmap without throwing an exception.
     */
    boolean is_error;
    private String url;
    private View the_view;
    public LinearLayout the_lin;
    public LinearLayout lin_date;
    /**
     * Current frame of the loading animation, kept in the range 0 to 7.
     */
    private int progv = 0;
    int replay_num;
    MWX_Buoy_View bv_loading;
    MWX_DataDisplay data_display;
    public MWX_ListItem the_item;
    /**
     * Chosen in onPreExecute. It is true only when lin_date is set and an unexpired cached file
     * exists.
     */
    private boolean use_saved;
    public Context ctx;
    /**
     * Maximum cache age in whole hours. 0 expires any cached file, and Integer.MAX_VALUE keeps it.
     */
    public int delete_hrs;


    @Override
    protected Drawable doInBackground(MWX_URLinfo... info) {
        url = info[0].url;
        the_view = info[0].the_view;
        BitmapDrawable ret_value = null;
        the_item = info[0].the_item;

        // The cached path never touches the network. A cached file that fails to decode becomes an
        // is_error result.
        if (use_saved) {
            //load from local storage

            File the_dir = this.ctx.getFilesDir();
            String fname = the_item.id_item + ".jpg";
            File my_file = new File(the_dir, fname);
            final Bitmap b = BitmapFactory.decodeFile(my_file.getPath());
            is_error = false;
            if (b==null) {
                is_error = true;
            }else{
                ret_value = new BitmapDrawable(Resources.getSystem(), b);
            }
            return ret_value;

        }
        try {
            Bitmap b;
            progv = 0;
            long start_time = System.currentTimeMillis();
            // Time is counted in 125 ms buckets, and progress is published only when the bucket
            // changes. That gives at most eight ticks a second, which is one turn of the
            // eight-frame animation per second.
            long thresh = start_time / 125;
            URL ur = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) ur.openConnection();
            uc.addRequestProperty("User-Agent", "Mozilla/4.76");
            // A connection that is not made within 10 seconds throws, and the catch below handles
            // it.
            uc.setConnectTimeout(10000);
            uc.connect();

            InputStream in = uc.getInputStream();
            BufferedInputStream bin = new BufferedInputStream(in, 256);

            // keep trying to decode for up to 5 seconds, ticking the progress animation
            while(true) {
                b = BitmapFactory.decodeStream(bin);
                // A null decode within 5 seconds of the start retries on the same stream. After
                // that, a null result ends the loop and is reported as is_error.
                if (b == null && System.currentTimeMillis() < start_time + 5000) {
                    if (System.currentTimeMillis() / 125 != thresh) {
                        thresh = System.currentTimeMillis() / 125;
                        publishProgress();
                    }
                }else{
                    break;
                }

            }
            is_error = false;
            if (b==null) {
                is_error = true;
            }else{
                ret_value = new BitmapDrawable(Resources.getSystem(), b);
                Bitmap bb = null;
                if (ret_value.getBitmap() != null) {
                    bb = ret_value.getBitmap();
                }
                if (bb != null) {
                    File the_dir = this.ctx.getFilesDir();

                    String fname = the_item.id_item + ".jpg";
                    File my_file = new File(the_dir, fname);
                    // The bitmap is re-encoded as JPEG at quality 100. try-with-resources closes
                    // the stream, and a write failure is only logged: the decoded image is still
                    // returned.
                    try (FileOutputStream out = new FileOutputStream(my_file)) {
                        bb.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret_value;
        } catch (Exception e) {
            // Any exception, such as a bad URL, a timeout or an I/O error, is kept for
            // onPostExecute, and the task returns null.
            this.exception = e;

            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The loading row added here is the one
        // onProgressUpdate animates. the_lin, ctx, delete_hrs and, when lin_date is set, the_item
        // must already be assigned.
        MWX_DisplayItem the_di = new MWX_DisplayItem();
        the_di.name = "Loading data";
        the_di.data = "please wait ...";
        the_di.data_type = MWX_Buoy_View.DATA_LOADING;
        this.bv_loading = new MWX_Buoy_View(this.the_lin.getContext(), the_di);
        this.the_lin.addView(this.bv_loading);
        this.the_lin.setVisibility(View.VISIBLE);
        this.use_saved = false;
        if (this.lin_date != null) {
            this.lin_date.setVisibility(View.GONE);
            File the_dir = this.ctx.getFilesDir();

            String fname = the_item.id_item + ".jpg";
            File my_file = new File(the_dir, fname);
            if (my_file.exists()) {
                this.lin_date.setVisibility(View.VISIBLE);
                Date lastModDate = new Date(my_file.lastModified());
                long msdiff = new Date().getTime() - lastModDate.getTime();
                // Integer division truncates the age. A file 6 h 59 min old counts as 6 hours, so
                // with delete_hrs 6 it is deleted, and with 24 it is reused.
                long hrs = msdiff / (1000L * 60L * 60L);
                if (hrs >= delete_hrs) {
                    //delete
                    this.use_saved = false;
                    my_file.delete();
                    this.lin_date.setVisibility(View.GONE);
                } else {
                    String date_str = DateFormat.format("yyyy/MM/dd kk:mm", lastModDate).toString();
                    // lin_date's first child must be a TextView.
                    TextView tv_date = (TextView) this.lin_date.getChildAt(0);
                    tv_date.setText("downloaded: " + date_str);
                    this.use_saved = true;
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        // Increments and then wraps, so the frames run 1, 2, … 7, 0, 1 and so on.
        switch (progv = ++progv % 8) {
            case 0: bv_loading.im_heading.setImageResource(R.drawable.loading0); break;
            case 1: bv_loading.im_heading.setImageResource(R.drawable.loading1); break;
            case 2: bv_loading.im_heading.setImageResource(R.drawable.loading2); break;
            case 3: bv_loading.im_heading.setImageResource(R.drawable.loading3); break;
            case 4: bv_loading.im_heading.setImageResource(R.drawable.loading4); break;
            case 5: bv_loading.im_heading.setImageResource(R.drawable.loading5); break;
            case 6: bv_loading.im_heading.setImageResource(R.drawable.loading6); break;
            case 7: bv_loading.im_heading.setImageResource(R.drawable.loading7); break;
        }
        bv_loading.refreshDrawableState();
    }

    @Override
    protected void onPostExecute(Drawable rd) {
        // The loading row is removed whatever the outcome.
        the_lin.removeAllViews();

        if (this.exception != null) {
            // Hands this case off to data_display, whose new task shows the result.
            if (the_item.id_type == FirstFragment.TYPE_ICE && replay_num == 0){

                    data_display.makeImageOutput(1);
                    return;


            } else {

                // Any other exception shows its message in an error row.
                MWX_DisplayItem the_di = new MWX_DisplayItem();
                the_di.name = "Error Loading File";
                the_di.data = this.exception.getMessage();
                the_di.data_type = MWX_Buoy_View.DATA_ERROR;
                MWX_Buoy_View bv_error = new MWX_Buoy_View(this.the_view.getContext(), the_di);
                this.the_lin.addView(bv_error);
                return;
            }
        }
        if (this.is_error) {
            MWX_DisplayItem the_di = new MWX_DisplayItem();
            the_di.name = "Error!";
            the_di.data = "No image received";
            the_di.data_type = MWX_Buoy_View.DATA_ERROR;
            MWX_Buoy_View bv_error = new MWX_Buoy_View(this.the_view.getContext(), the_di);
            this.the_lin.addView(bv_error);

        }else{
            // On success the loading container is hidden and the image is shown. the_view must be
            // an ImageView.
            the_lin.setVisibility(View.GONE);
            this.the_view.setVisibility(View.VISIBLE);
            ((ImageView) this.the_view).setImageDrawable(rd);
        }
    }
}
