/*
 * Chooses how one list item's data is shown and starts fetching it. The constructor hides the
 * image, text and linear views. Only for items whose action type is ACTION_FAVS, it then picks
 * image, linear-layout or text output by the item's output data type. Each output method clears
 * the linear layout, builds a request through getURL and hands it, with the item, context, date
 * layout and delete-hours, to a retriever before calling execute. getURL relies on processURL to
 * fill date placeholders in the item's URL. For image output, a touch listener pans and
 * pinch-zooms by rebuilding the shared matrix from savedMatrix, with mode tracking the gesture.
 */
package ca.syverex.marinewx;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MWX_DataDisplay
{
	/**
	 * The constructor hides all three views; makeTextOutput and makeLinearOutput make their own
	 * view visible again, while makeImageOutput does not.
	 */
	View img_view;
	View text_view;
	View linear_view;
	/**
	 * Passed unchanged to every retriever this class creates.
	 */
	public LinearLayout lin_date;
	public int delete_hrs;
	/**
	 * Item being displayed; read by the constructor and put into every request by getURL.
	 */
	public MWX_ListItem di;
	
	String savedItemClicked;
	MWX_BuoyList buoy_list;

	// These matrices will be used to scale points of the image
	Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a drag or zoom begins; each move rebuilds matrix from it, so
	 * offsets and scales are measured from the gesture start instead of piling up per event.
	 */
	Matrix savedMatrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Set to DRAG on the first finger down, to ZOOM on a second finger only when the fingers are
	 * over 10 pixels apart, and to NONE when any finger lifts.
	 */
	int mode = NONE;

	// these PointF objects are used to record the point(s)
	// the user is touching
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when zoom began; the zoom scale is newDist / oldDist, so spreading from 100
	 * to 150 pixels gives 1.5.
	 */
	float oldDist = 1f;
	
	public MWX_DataDisplay(View img_view, View text_view, View linear_view,
	                       MWX_ListItem di, MWX_BuoyList buoy_list,
	                       LinearLayout lin_date, int delete_hrs)
	{
		this.img_view = img_view;
		this.text_view = text_view;
		this.linear_view = linear_view;
		this.lin_date = lin_date;
		this.delete_hrs = delete_hrs;
		this.di = di;
		this.buoy_list = buoy_list;
		
		img_view.setVisibility(View.GONE);
		text_view.setVisibility(View.GONE);
		linear_view.setVisibility(View.GONE);
		
		// A null item, or one whose action type isn't ACTION_FAVS, leaves all three views hidden
		// and fetches nothing.
		if (di == null)
			return;
		
		if (di.action_type != MWX_ListItem.ACTION_FAVS)
			return;
		
		// Only image items get the touch listener; the listed types below go to the linear layout,
		// and any type not listed, such as OUTFILE_TXT, OUTFILE_USAT or OUTFILE_GLDF, falls to
		// plain text.
		if (di.outdata_type == MWX_DataList.OUTFILE_IMG)
		{
			makeImageOutput(0);
			
			img_view.setOnTouchListener(imgOnTouchListener);
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_CANF)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_CANW)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_CANB)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_CANL)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_USAF)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_USAD)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_BUOY)
		{
			makeLinearOutput();
		}
		
		else if (di.outdata_type == MWX_DataList.OUTFILE_USAW)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_MEXF)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_MEXW)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_HELP)
		{
			makeLinearOutput();
		}
		else if (di.outdata_type == MWX_DataList.OUTFILE_GLDE)
		{
			makeLinearOutput();
		}
		else
		{
			makeTextOutput();		
			
			((TextView)text_view).setMovementMethod(new ScrollingMovementMethod());
		}
}
	
	/**
	 * Resets the image to the blank drawable and an identity matrix, so a new replay frame starts
	 * without the previous pan or zoom. It then starts a retriever for the URL computed for
	 * replay_num; the retriever gets this object back through data_display.
	 */
	public void makeImageOutput(int replay_num)
	{
		((ImageView)img_view).setImageResource(R.drawable.blank);
		((ImageView)img_view).setImageMatrix(new Matrix());
		matrix.reset();
		
		MWX_URLinfo the_url = getURL(MWX_URLinfo.DISPLAY_IMAGE, img_view, replay_num);

		MWX_RetrieveImage dl = new MWX_RetrieveImage();
		dl.the_item = the_url.the_item;
		dl.ctx = linear_view.getContext();
		dl.lin_date = lin_date;
		dl.delete_hrs = delete_hrs;
		dl.data_display = this;
		dl.replay_num = replay_num;
		dl.the_lin = (LinearLayout)linear_view;
		((LinearLayout)linear_view).removeAllViews();

		dl.execute(the_url);
	}
	
	/**
	 * Clears the text view and requests DISPLAY_TEXT with replay number 0, so processURL uses the
	 * current time.
	 */
	private void makeTextOutput()
	{
		text_view.setVisibility(View.VISIBLE);
		((TextView)text_view).setText("");

		MWX_URLinfo the_url = getURL(MWX_URLinfo.DISPLAY_TEXT, text_view, 0);

		MWX_RetreiveText dl = new MWX_RetreiveText();
		dl.the_item = the_url.the_item;
		dl.ctx = linear_view.getContext();
		dl.lin_date = lin_date;
		dl.delete_hrs = delete_hrs;
		dl.the_lin = (LinearLayout)linear_view;
		((LinearLayout)linear_view).removeAllViews();
		
		dl.execute(the_url);		
	}

	/**
	 * Same retriever type as text output but with DISPLAY_LINEAR; the layout is cleared both
	 * before and after the request is built.
	 */
	private void makeLinearOutput()
	{
		((LinearLayout)linear_view).removeAllViews();
		linear_view.setVisibility(View.VISIBLE);
		
		MWX_URLinfo the_url = getURL(MWX_URLinfo.DISPLAY_LINEAR, linear_view, 0);
		MWX_RetreiveText dl = new MWX_RetreiveText();
		dl.the_item = the_url.the_item;
		dl.ctx = linear_view.getContext();
		dl.lin_date = lin_date;
		dl.delete_hrs = delete_hrs;
		dl.the_lin = (LinearLayout)linear_view;
		((LinearLayout)linear_view).removeAllViews();

		dl.execute(the_url);
	}
	
	private View.OnTouchListener imgOnTouchListener = new View.OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        ImageView view = (ImageView) v;
	        dumpEvent(event);
	      
	        switch (event.getAction() & MotionEvent.ACTION_MASK)
	        {
		        // First finger: snapshot the matrix and touch point so later moves translate
		        // relative to them.
		        case MotionEvent.ACTION_DOWN:
		        	savedMatrix.set(matrix);
		            start.set(event.getX(), event.getY());
		            Log.d("image_drag", "mode=DRAG");
		            mode = DRAG;
		            break;
		            
		        case MotionEvent.ACTION_POINTER_DOWN:
		            oldDist = spacing(event);
		            Log.d("image_drag", "oldDist=" + oldDist);
		            // Zoom begins only when the fingers are over 10 pixels apart; otherwise mode
		            // keeps its previous value.
		            if (oldDist > 10f)
		            {
		                savedMatrix.set(matrix);
		                midPoint(mid, event);
		                mode = ZOOM;
		                Log.d("image_drag", "mode=ZOOM" );
		            }
		            break;
		            
		        case MotionEvent.ACTION_UP:
		        // Lifting any finger ends the gesture; a finger left down won't drag again until a
		        // new ACTION_DOWN.
		        case MotionEvent.ACTION_POINTER_UP:
		            mode = NONE;
		            Log.d("image_drag", "mode=NONE" );
		            break;
		            
		        case MotionEvent.ACTION_MOVE:
		            if (mode == DRAG)
		            {
		                matrix.set(savedMatrix);
		                // The total offset from the start point is applied to the snapshot;
		                // starting at (100,200) and moving to (130,180) shifts the image by
		                // (30,-20).
		                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		            }
		            else if (mode == ZOOM)
		            {
		                float newDist = spacing(event);
		                Log.d("image_drag", "newDist=" + newDist);
		                // Scaling is about the midpoint captured at the second finger down; the
		                // 10-pixel guard keeps a tiny spacing from giving a near-zero scale.
		                if (newDist > 10f)
		                {
		                    matrix.set(savedMatrix);
		                    float scale = newDist / oldDist;
		                    matrix.postScale(scale, scale, mid.x, mid.y);
		                }
		            }
		            break;
	        }
	        
	        // The matrix is reapplied after every event, including events that left it unchanged.
	        view.setImageMatrix(matrix);
	        return true; // indicate event was handled
	    }
	
	    // Euclidean distance between pointers 0 and 1.
	    private float spacing(MotionEvent event)
	    {
	       float x = event.getX(0) - event.getX(1);
	       float y = event.getY(0) - event.getY(1);
	       return (float)Math.sqrt(x * x + y * y);
	    }
	
	    private void midPoint(PointF point, MotionEvent event)
	    {
	       float x = event.getX(0) + event.getX(1);
	       float y = event.getY(0) + event.getY(1);
	       point.set(x / 2, y / 2);
	    }
	
	    // Logs the action name, the pointer id for pointer down/up, and each pointer's id and
	    // whole-pixel position, e.g. [#0(pid 0)=120,340;#1(pid 1)=200,310].
	    private void dumpEvent(MotionEvent event)
	    {
	       String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	       StringBuilder sb = new StringBuilder();
	       int action = event.getAction();
	       int actionCode = action & MotionEvent.ACTION_MASK;
	       sb.append("event ACTION_" ).append(names[actionCode]);
	       if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	             || actionCode == MotionEvent.ACTION_POINTER_UP)
	       {
	          sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	          sb.append(")" );
	       }
	       
	       sb.append("[" );
	       for (int i = 0; i < event.getPointerCount(); i++)
	       {
	          sb.append("#" ).append(i);
	          sb.append("(pid " ).append(event.getPointerId(i));
	          sb.append(")=" ).append((int) event.getX(i));
	          sb.append("," ).append((int) event.getY(i));
	          if (i + 1 < event.getPointerCount())
	             sb.append(";" );
	       }
	       
	       sb.append("]" );
	       Log.d("image_drag", sb.toString());
	    }
	};
	
	/**
	 * Bundles the target view, linear layout, display type, item, buoy list and date-resolved URL
	 * into one request object for the retrievers.
	 */
	public MWX_URLinfo getURL(int display_type,
	                           View the_view, int replay_num)
	{
		MWX_URLinfo the_url = new MWX_URLinfo();
		the_url.the_view = the_view;
		the_url.the_lin = (LinearLayout)linear_view;
		the_url.display_type = display_type;
		the_url.url = processURL(di, replay_num);

		the_url.the_item = di;
		the_url.buoy_list = buoy_list;
				
		return the_url;
	}
	
	/**
	 * Returns the item's data_url with its date placeholder filled according to the source URL
	 * type, with all dates in UTC. SOURCEURL_OK returns immediately, and a type with no branch,
	 * such as SOURCEURL_NOTOK, comes back unchanged.
	 */
	public String processURL(MWX_ListItem di, int replay_num)
	{
		Date the_date = null;
		SimpleDateFormat formatter;
		Calendar cal;
		String theDateString = "";
		
		String the_url = di.data_url;
		
		// Process date
		if (di.sourceurl_type == MWX_DataList.SOURCEURL_OK)
		{
			return the_url;
		}
		else if (di.sourceurl_type == MWX_DataList.SOURCEURL_CANRAD)
		{
			// Ten minutes back, then the last minute digit is replaced with 0: at 14:37 UTC the
			// time used is 14:27, giving ..._14_20.
			the_date = new Date(System.currentTimeMillis() - 10 * 60 * 1000);

			formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			theDateString = formatter.format(the_date);
			// Round the minutes down to the last ten
			theDateString = theDateString.substring(0, theDateString.length() - 1);
			theDateString = theDateString.concat("0");

			the_url = the_url.replace("YYYY_MM_DD_HH_mm", theDateString);
		}
		else if (di.sourceurl_type == MWX_DataList.SOURCEURL_CANPRECIP)
		{
			// Twelve hours back, so before noon UTC the previous day's date is used.
			the_date = new Date(System.currentTimeMillis() - 12 * 60 * 60 * 1000);

			formatter = new SimpleDateFormat("yyyyMMdd");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			theDateString = formatter.format(the_date);
			
			the_url = the_url.replace("YYYYMMDD", theDateString);
		}
		else if (di.sourceurl_type == MWX_DataList.SOURCEURL_CANICE)
		{
			int day_diff = 0;
			// Each replay step goes back one week. The long cast keeps four or more weeks from
			// overflowing int: 4 weeks is 2,419,200,000 ms.
			long week_m = (long)replay_num * 7 * 24 * 60 * 60 * 1000;
			the_date = new Date(System.currentTimeMillis() - week_m);

			formatter = new SimpleDateFormat("yyyyMMdd");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Using the formatter's own calendar checks the weekday in UTC, the same zone the date
			// is formatted in.
			cal = formatter.getCalendar();
			cal.setTime(the_date);
			
			// Step back to the most recent Monday
			while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			{
				day_diff++;
				the_date = new Date(System.currentTimeMillis() - day_diff * 24 * 60 * 60 * 1000 - week_m);
				cal.setTime(the_date);
			}
	
			theDateString = formatter.format(the_date);
			
			the_url = the_url.replace("YYYYMMDD", theDateString);
		}
		
		return the_url;
	}
}
