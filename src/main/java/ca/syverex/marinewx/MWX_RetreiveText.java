/*
 * Fetches a marine weather page, or reads a cached copy of it, and turns it into cards on screen.
 * The work is split across AsyncTask's steps. onPreExecute runs on the UI thread: it adds a
 * loading card to the_lin, checks the age of the cached file against delete_hrs and sets
 * use_saved. doInBackground then reads the cache or downloads the URL and rewrites the cache.
 * onProgressUpdate animates the loading card. onPostExecute clears it and shows either the error
 * or the output of a per-format strip/parse pair chosen by the_item.outdata_type. The public
 * fields the_lin, ctx, delete_hrs, lin_date and the_item must be set before execute(), because
 * onPreExecute reads them before doInBackground copies the request fields.
 */
package ca.syverex.marinewx;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Background loader that takes one MWX_URLinfo request, publishes no progress values and yields
 * the raw or cached text as its String result. Every parser below builds views, so all of them run
 * from onPostExecute on the UI thread, never from doInBackground.
 */
public class MWX_RetreiveText extends AsyncTask<MWX_URLinfo, Void, String> {
	
	/**
	 * Maps a lower-case station id to a display name; processBuoyList drops any station whose name
	 * comes back empty.
	 */
	private MWX_BuoyList buoy_list;
	/**
	 * Address to download, copied from the request in doInBackground.
	 */
	private String url;
	/**
	 * the_lin holds the loading card during the load. lin_date, when not null, shows the date of
	 * the cached copy, and its first child must be a TextView.
	 */
	public LinearLayout the_lin,date_lin,lin_date;
	/**
	 * Target for the parsed output; its Context is used to build every card and sub-item.
	 */
	private View the_view;
	/**
	 * DISPLAY_TEXT means the_view is a TextView that receives the final text. DISPLAY_LINEAR means
	 * it is a LinearLayout that receives one view per block. Any other value shows neither.
	 */
	private int display_type;
	
	/**
	 * Written in onPreExecute and read in doInBackground: true means an unexpired cached file
	 * exists and no download is made.
	 */
	private boolean use_saved;
	/**
	 * Its id_item names the cache file, outdata_type picks the parser, and sourcedata_pm is passed
	 * to the lighthouse and buoy parsers as a selector.
	 */
	public  MWX_ListItem the_item;
	/**
	 * Age in whole hours at which a cached file is deleted instead of reused; 0 forces a download
	 * every time.
	 */
	public  int delete_hrs;
	/**
	 * Gives the app's private files directory where the cache files live.
	 */
	public  Context ctx;
	
	/**
	 * Iceberg block and footer continue the CANF numbering after CANF_ICEBERG_HEADER (11).
	 */
	public static final int CANF_ICEBERG_BLOCK  = 12;
	public static final int CANF_ICEBERG_FOOTER = 13;
	
	/**
	 * Block types for processCanForecast and addCanfBlock. Each header holds one plain-text item.
	 * Forecast, extended, wave, ice and iceberg headers are followed by their matching block type.
	 * Footers are dropped before display.
	 */
	public static final int CANF_FORECAST_HEADER  = 0;
	public static final int CANF_FORECAST_BLOCK   = 1;
	public static final int CANF_EXTENDED_HEADER  = 2;
	public static final int CANF_EXTENDED_BLOCK   = 3;
	public static final int CANF_WAVE_HEADER      = 4;
	public static final int CANF_WAVE_BLOCK       = 5;
	public static final int CANF_SYNOPSIS         = 6;
	public static final int CANF_STATEMENT        = 7;
	public static final int CANF_ICE_HEADER       = 8;
	public static final int CANF_ICE_BLOCK        = 9;
	public static final int CANF_ICE_FOOTER       = 10;
	public static final int CANF_ICEBERG_HEADER   = 11;
	/**
	 * Block types for the Mexican forecast parser; the values overlap other families but each
	 * parser compares only with its own.
	 */
	public static final int MEXF_FORECAST_HEADER  = 0;
	public static final int MEXF_FORECAST_BLOCK   = 1;
	public static final int MEXF_FORECAST_FOOTER  = 2;
	/**
	 * Block types for the US forecast parser; the synopsis is told apart from a forecast block by
	 * looking two lines ahead.
	 */
	public static final int USAF_FORECAST_HEADER  = 0;
	public static final int USAF_SYNOPSIS         = 1;
	public static final int USAF_FORECAST_BLOCK   = 2;
	
    //------ Shows progress of loading screen
	private int progv = 0; 
	/**
	 * Loading card made in onPreExecute; onProgressUpdate swaps its heading image, and
	 * onPostExecute removes it with the rest of the_lin.
	 */
	MWX_Buoy_View bv_loading;
	
	/**
	 * Set only when the download path throws; onPostExecute then shows its message instead of
	 * parsing.
	 */
	private Exception exception;
	
	/**
	 * Only info[0] is used, and it overwrites the_lin and the_item that the caller set for
	 * onPreExecute, so both should name the same objects.
	 */
	@Override
	protected String doInBackground(MWX_URLinfo... info) {
		url  = info[0].url;
		the_view  = info[0].the_view;
		the_lin  = info[0].the_lin;
		the_item = info[0].the_item;
		buoy_list = info[0].buoy_list;
		display_type = info[0].display_type;
		
    	// Cache path: the file <id_item>.txt in the files directory is returned whole, decoded
    	// with the platform default charset. A read failure returns null and leaves exception
    	// unset.
    	if (use_saved) {
    		File f = ctx.getFilesDir();
    		File file = new File(f,the_item.id_item + ".txt");
    	    // file.length() is cast to int and one array of that size receives the whole file.
    	    int size = (int) file.length();
    	    byte[] bytes = new byte[size];
    		
    	    try {
                FileInputStream ins = new FileInputStream(file);
                ins.read(bytes);
                ins.close();
    		} catch(Exception e) {
    			e.printStackTrace();
    			return null;
    		}
 	        return new String(bytes);
    	} 
		try {
			progv = 0;
			// Time is counted in 125 ms ticks. After each line read, a progress update is
			// published only if the tick changed, so the ticker advances at most eight frames a
			// second and only while lines keep arriving.
			long last_time = System.currentTimeMillis() / 125;
			//--------- Sends a browser user agent
			URL service = new URL(url);
			HttpURLConnection con = (HttpURLConnection) service.openConnection();
			// Sends a browser-style User-Agent header with the request.
			con.addRequestProperty("User-Agent", "Mozilla/4.76");
			// Connection setup gives up after 10 000 ms; the resulting exception is stored below
			// and shown as the error card.
			con.setConnectTimeout(10000);
			
			//---------- Reads the data into memory
        	BufferedReader buffer = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			// Each line is appended after a "\n", so the text starts with a newline and has none
			// at the end. Parsers that split without trimming get an empty first element; for
			// example "A" then "B" gives "\nA\nB".
			String inputline = ""; String s;
			while((s = buffer.readLine()) != null) {
				inputline = inputline.concat("\n");
				inputline = inputline.concat(s);
	            // -- displays ticker 
    			if (System.currentTimeMillis() / 125 != last_time) {
    				last_time = System.currentTimeMillis() / 125;
    				this.publishProgress();
    			}
			}
			buffer.close();
			
			//---------- Save file
			if (inputline.length() > 1) {
        		// Only text longer than one character is cached. A reply of one empty line becomes
        		// "\n", length 1, so it is neither saved nor written over an existing file.
        		File f = ctx.getFilesDir();
        		File file = new File(f,the_item.id_item + ".txt");
		        try {
		            // The file is rewritten whole with getBytes in the default charset, matching
		            // the decoding in the cache branch. A write failure is only printed, and the
		            // downloaded text is still returned.
		            FileOutputStream os = new FileOutputStream(file);
		            //---------- Write data to file
		            os.write(inputline.getBytes());
		            os.close();
		        } catch(Exception e) {
		        	e.printStackTrace();
		        }
			}

			// Returns unparsed text; parsing waits for onPostExecute because it creates views.
			return inputline;
			
		} catch (Exception e) {
			// Any failure while opening, reading or decoding ends here; the null result is ignored
			// in onPostExecute because exception is checked first.
			exception = e;
			return null;
		}
    }
	
	/**
	 * Runs on the UI thread before doInBackground, so it uses the caller-set the_lin, ctx,
	 * the_item and delete_hrs.
	 */
	protected void onPreExecute() {
		//------- Starts the loading ticker
		MWX_DisplayItem di = new MWX_DisplayItem();
		// Placeholder card whose DATA_LOADING type lets onProgressUpdate animate its im_heading.
		di.name = "Loading data";
		di.data = "please wait ...";
		di.data_type = MWX_Buoy_View.DATA_LOADING;
		// The card is added to the_lin, which is made visible even if the layout had hidden it.
		bv_loading = new MWX_Buoy_View(the_lin.getContext(),di);
		the_lin.addView(bv_loading);
		the_lin.setVisibility(View.VISIBLE);
		// Reset on every run so a previous run's cache decision never carries over.
		use_saved = false;
		
		//--------------------------------------------------
		// LOCAL FILE
		//--------------------------------------------------
		if (lin_date != null) {
			// Without lin_date the cache is never checked and use_saved stays false, so every run
			// downloads. With lin_date, the row stays hidden unless a usable copy exists.
			lin_date.setVisibility(View.GONE);
    		File f = ctx.getFilesDir();
    		File file = new File(f,the_item.id_item + ".txt");
    		if (file.exists()) {
    			lin_date.setVisibility(View.VISIBLE);
    			Date lastModDate = new Date(file.lastModified());
    	        Date now = new Date();
    	        // Age is measured from the file's last-modified time to now, in milliseconds.
    	        long d = now.getTime() - lastModDate.getTime();
    	        // Integer division truncates to whole hours. For example, 5 400 000 ms gives 1, so
    	        // with delete_hrs 1 the file is deleted and a download follows, while with
    	        // delete_hrs 2 the copy is reused.
    	        long hrs = d / 3600000;
    	        //--------- check length of time
    	        if (hrs >= delete_hrs) {
    	        	// The expired file is removed so a fresh download writes a new one, and the
    	        	// date row is hidden again.
    	        	use_saved = false;
    	        	file.delete();
    	        	lin_date.setVisibility(View.GONE);
    	        } else {
    	        	// The date shown is the file's last-modified time, which is when the cache was
    	        	// last written.
    	        	String s = DateFormat.format("yyyy/MM/dd kk:mm", lastModDate).toString();
    	        	((TextView)lin_date.getChildAt(0)).setText("downloaded: " + s);
    	        	// doInBackground will read this file instead of the network.
    	        	use_saved = true;
    	        }
    		}
		}
	}
	
	/**
	 * Invoked on the UI thread for each publishProgress call from doInBackground.
	 */
	protected  void onProgressUpdate(Void... progress) {
		// progv is advanced before use, so the first update shows loading1 and frames cycle 1..7,
		// 0, 1, and so on; the modulo keeps it in 0..7.
		progv = ((progv + 1) % 8);
		switch(progv) {
        case 0: bv_loading.im_heading.setImageResource(R.drawable.loading0); break;
        case 1: bv_loading.im_heading.setImageResource(R.drawable.loading1); break;
        case 2: bv_loading.im_heading.setImageResource(R.drawable.loading2); break;
        case 3: bv_loading.im_heading.setImageResource(R.drawable.loading3); break;
        case 4: bv_loading.im_heading.setImageResource(R.drawable.loading4); break;
        case 5: bv_loading.im_heading.setImageResource(R.drawable.loading5); break;
        case 6: bv_loading.im_heading.setImageResource(R.drawable.loading6); break;
        case 7: bv_loading.im_heading.setImageResource(R.drawable.loading7); break;
		}
        // Asks the card to refresh its drawable state after the image change.
        bv_loading.refreshDrawableState();
	}

	/**
	 * UI-thread finish: clears the loading card, then either reports the error or parses text and
	 * adds the results to the_view.
	 */
	protected void onPostExecute(String text) {
		// Removes the loading card and anything else in the_lin.
		the_lin.removeAllViews();
		
		// In text mode the_lin is hidden; in linear mode it stays visible.
		if (display_type == MWX_URLinfo.DISPLAY_TEXT)
			the_lin.setVisibility(View.GONE);
		
		//------- Error display 
		if (exception != null) {
			// Error card; in linear mode it joins the_view, while in text mode only the message
			// text is shown and the card is unused.
			MWX_DisplayItem di = new MWX_DisplayItem();
			di.name = "Error Loading File";
			di.data = exception.getMessage();
			di.data_type = MWX_Buoy_View.DATA_ERROR;
			MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
			
			if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
				((LinearLayout)the_view).addView(bv);
	        
			if (display_type == MWX_URLinfo.DISPLAY_TEXT)
				((TextView)the_view).setText(exception.getMessage());
	        return;
		}
		
		//------- Refomats the input for different text types
		switch (the_item.outdata_type) {
		// Each case strips the page to its useful part, then parses it, adding cards to the_view
		// as a side effect in linear mode. The returned string goes to the TextView in text mode.
		// Some parsers return their input, while the buoy list and the two Canadian table parsers
		// return a label-per-line summary. An outdata_type matching no case leaves the raw text.
		case MWX_DataList.OUTFILE_CANF: text = stripHtmlCanf(text).trim();             text = processCanForecast(text); break;
		case MWX_DataList.OUTFILE_USAF: text = processUsForecast(text); break;
		// sourcedata_pm selects which of the page's bulletins, counted from 1, is kept.
		case MWX_DataList.OUTFILE_CANL: text = stripHtmlCanl(text,the_item.sourcedata_pm);    text = processLighthouseReports(text); break;
		// substring(7) drops the "<tbody>" that stripHtmlCanw1 leaves at the front. Without it,
		// the split on "<tbody>" would give an empty first piece. A page with no table gives "".
		case MWX_DataList.OUTFILE_CANW: text = stripHtmlCanw1(text);      if (!text.isEmpty()) text = stripHtmlCanw2(text.substring(7)).trim(); break;
		// OUTFILE_BUOY and OUTFILE_USAW share this parser. processBuoyList tells them apart by
		// the_item.outdata_type to keep lettered or numbered buoy ids.
		case MWX_DataList.OUTFILE_BUOY: text = processBuoyList(text,the_item.sourcedata_pm); break;
		case MWX_DataList.OUTFILE_USAW: text = processBuoyList(text,the_item.sourcedata_pm); break;
		case MWX_DataList.OUTFILE_MEXF: text = processMexForecast(text); break;
		case MWX_DataList.OUTFILE_MEXW: text = processMexWx(text); break;
		case MWX_DataList.OUTFILE_HELP: text = processHelp(text); break;
		case MWX_DataList.OUTFILE_CANB: text = stripHtmlCanb1(text);     if (!text.isEmpty()) text = stripHtmlCanb2(text.substring(7)).trim(); break;
		// Text after the "000" marker up to "</pre>" is cut into dot-headed sections.
		case MWX_DataList.OUTFILE_USAD: text = stripHtmlUsad(text).trim();            text = processUsaDiscussion(text); break;
		// The advisory text keeps its paragraph breaks but has lines ending in a space merged.
		case MWX_DataList.OUTFILE_USAT: text = stripHtmlUsat(text).trim();            text = processUsaTropical(text); break;
		// Only the <pre> body is kept; the Greenland forecast parser returns it unchanged.
		case MWX_DataList.OUTFILE_GLDF: text = stripHtmlGldf(text).trim();            text = processGreenlandForecast(text); break;
		// The body between <dmi> tags is walked element by element into cards.
		case MWX_DataList.OUTFILE_GLDE: text = stripHtmlGlde(text).trim();            text = processGreenlandEnglish(text); break;
		} 
				
		//------- Display
		if (display_type == MWX_URLinfo.DISPLAY_TEXT)
        	((TextView)the_view).setText(text);
	}


	//=======================================================================
	//=======================================================================
	//                      USA ADVISORIES
	//=======================================================================
	//=======================================================================
	private String stripHtmlUsat(String text) {
		// Returns what lies between the first "<pre>" and the first "</pre>", skipping the five
		// characters of the opening tag; "" when either tag is missing. For example,
		// "<pre>ABC</pre>" gives tag1 0, tag2 8 and substring(5,8) = "ABC".
		int tag1 = text.indexOf("<pre>");
		int tag2 = text.indexOf("</pre>");
		if (tag1 >= 0 && tag2 >= 5)
			return text.substring(tag1+5,tag2);
		else
			return "";
	}
	/**
	 * Keeps blank-line paragraph breaks while removing every space-plus-newline pair. For example,
	 * "a \nb\n\nc" becomes "a \nbLINEBREAKc", then "abLINEBREAKc", then "ab\n\nc".
	 */
	private String processUsaTropical(String instr) {
		// The placeholder protects double newlines from the next replacement, which would
		// otherwise eat a space before the first of them.
		instr =  instr.replaceAll("\n\n", "LINEBREAK");
		instr =  instr.replaceAll(" \n", "");
		instr =  instr.replaceAll("LINEBREAK", "\n\n");
		return instr;
	}
	
	private String stripHtmlUsad(String instr) {
		// Starts five characters after the first "000", skipping the marker and the two characters
		// after it, and ends before "</pre>"; "" if either is missing.
		int tag1 = instr.indexOf("000");
		int tag2 = instr.indexOf("</pre>");
		if (tag1 >= 0 && tag2 >= 5)
			return instr.substring(tag1+5,tag2);
		else
			return "";
	}
	/**
	 * Walks the discussion line by line. A line containing " forecast discussion" names the first
	 * section. A line starting with '.' and holding "..." opens a new section. "$$" stops
	 * collecting, "&&" lines are dropped and blank lines become a "[paragraph]" marker for
	 * addUsadBlock.
	 */
	private String processUsaDiscussion(String inputline) {
    	String block_name = "";
    	String block_data = "";
		String s[] = inputline.trim().split("\n");
		boolean finish = false;
		for (int i=0; i<s.length; i++) {
			String r = s[i].trim();		
			// The title line may appear at any point and replaces the current section name without
			// closing the section.
			if (r.toLowerCase().indexOf(" forecast discussion") >= 0) {
				block_name = r.trim();
			} else if (r.equals("$$")) {
				// After "$$" nothing more is appended to any section, though later section headers
				// still close and open cards.
				finish = true;
			} else if (r.equals("&&")) {
				r = "";
		    } else if (r.equals("")) {
		    	// Blank lines are kept as a marker so addUsadBlock can rebuild paragraph breaks
		    	// after the lines are joined.
		    	r = "[paragraph]";
		    } else if (r.charAt(0) == '.' && r.indexOf("...") > 0) {
		    	// Closes the section gathered so far, including text under the discussion title
		    	// before the first dotted header.
		    	addUsadBlock(block_name, block_data);
		    	// For ".NEAR TERM...Clear skies", k is 10, the name becomes "NEAR TERM" and the
		    	// line continues as "Clear skies".
		    	int k = r.indexOf("...");
		    	block_name = r.substring(1,k);
		    	r = r.substring(k+3,r.length());
		    	block_data = "";
			}
			// Text is kept only while a section name exists and before "$$"; "&&" lines, set to
			// the empty literal above, are skipped here.
			if (!(finish) && r != "" && block_name != "") {
				block_data = block_data + r + "\n";
			}
		}
    	// Emits the last open section; the returned text is the input, so text mode shows the
    	// stripped discussion.
    	addUsadBlock(block_name, block_data);
		// Returns the stripped text unchanged; the cards are the real output in linear mode.
		return inputline;
	}
	private void addUsadBlock(String block_name, String block_data) {
		// One card per section. Its data lines are split again into sub-items wherever a line
		// holds "..." after its first character.
		MWX_DisplayItem di = new MWX_DisplayItem();
    	di.name = block_name;
    	di.data = block_data;
    	di.data_type = MWX_Buoy_View.DATA_CANFORECAST;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
		//--------------
		String s[] = block_data.trim().split("\n");
		String sub_block_name = "";
    	String sub_block_data = "";
		for (int i=0; i<s.length; i++) {
			String r = s[i].trim();
			int k = r.indexOf("...");
			// For "TONIGHT...Clear", k is 7, giving sub-item "TONIGHT" with text "Clear ". The
			// previous sub-item is flushed only if it gathered text.
			if (k > 0) {
				if (sub_block_data != "")
					addUsadSi(bv,sub_block_name, sub_block_data);
				sub_block_name = r.substring(0,k);
				r = r.substring(k+3,r.length());
				sub_block_data = "";
			}
			// The marker produces a paragraph break through the else branch below.
			if (r.equals("[paragraph]"))
				r = "";
			if (r != "")
				sub_block_data = sub_block_data + r + " ";
			else
				sub_block_data = sub_block_data + "\n\n";
		}
		// The final sub-item is always added, even when its name or text is empty.
		addUsadSi(bv,sub_block_name, sub_block_data);
		//--------------
		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
	}
	private void addUsadSi(MWX_Buoy_View bv,String dname, String dtext) {
		// Each discussion sub-item is added with the blank icon.
		bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),dname, dtext,R.drawable.blank));
	}
	//=======================================================================
	//=======================================================================
	//                      MEXICO
	//=======================================================================
	//=======================================================================
	private String processMexWx(String inputline) {
		// Reads one observation from the third line after trimming, and returns the whole input so
		// text mode shows it as downloaded.
		String full_text = inputline;
		String[] parts = inputline.trim().split("\n");
		Integer year; Integer month; Integer day; Integer hour; Integer minute;
		float wd,ws,gd,gs,ta,rh,pr,pa;
		
		// Fewer than three lines, or a third line shorter than 90 characters, shows no card and
		// returns the input.
		if (parts.length < 3)
			return full_text;
		else
			inputline = parts[2].trim();
		
		if (inputline.length() < 90)
			return full_text;
		
		// Fixed columns: year 0-4, month 5-7, day 8-10, hour 11-13 and minute 14-16, each trimmed
		// and parsed; the first 16 characters also serve as the card title.
		year   = Integer.parseInt(inputline.substring( 0, 4).trim());
		month  = Integer.parseInt(inputline.substring( 5, 7).trim());
		day    = Integer.parseInt(inputline.substring( 8,10).trim());
		hour   = Integer.parseInt(inputline.substring(11,13).trim());
		minute = Integer.parseInt(inputline.substring(14,16).trim());
		// Eight numeric fields follow, ending at column 90: wind direction, wind speed, gust
		// direction, gust speed, air temperature, humidity, pressure and precipitation, matched to
		// the sub-item labels below.
		wd = Float.parseFloat(inputline.substring(16,24).trim());
		ws = Float.parseFloat(inputline.substring(24,34).trim());
		gd = Float.parseFloat(inputline.substring(34,44).trim());
		gs = Float.parseFloat(inputline.substring(44,54).trim());
		ta = Float.parseFloat(inputline.substring(54,63).trim());
		rh = Float.parseFloat(inputline.substring(63,72).trim());
		pr = Float.parseFloat(inputline.substring(72,81).trim());
		pa = Float.parseFloat(inputline.substring(81,90).trim());

		MWX_SubItem_View si_date = new MWX_SubItem_View(the_view.getContext(),"Time", "",R.drawable.blank);
		si_date.setText(inputline.substring(0, 16));
		MWX_SubItem_View si_wind = new MWX_SubItem_View(the_view.getContext(),"Wind", "",R.drawable.blank);
		// Direction is turned into a 16-point compass name by getWindDir, and the speed is shown
		// as the parsed float with " kts".
		si_wind.setText(getWindDir(wd) + " " + String.valueOf(ws) + " kts");
		si_wind.setIcon(getWindIcon(ws));
		MWX_SubItem_View si_gust = new MWX_SubItem_View(the_view.getContext(),"Gusts", "",R.drawable.blank);
		si_gust.setText(getWindDir(gd) + " " + String.valueOf(gs) + " kts");
		si_gust.setIcon(getWindIcon(gs));
		MWX_SubItem_View si_temp = new MWX_SubItem_View(the_view.getContext(),"Temperature", "",R.drawable.blank);
		si_temp.setText(String.valueOf(ta) + " C");
		// Icon bands come from getTempIcon, for example 25.0 gives temp_warm.
		si_temp.setIcon(getTempIcon(ta));
		MWX_SubItem_View si_humi = new MWX_SubItem_View(the_view.getContext(),"Humidity", "",R.drawable.blank);
		si_humi.setText(String.valueOf(rh) + " %");
		MWX_SubItem_View si_pres = new MWX_SubItem_View(the_view.getContext(),"Pressure", "",R.drawable.blank);
		si_pres.setText(String.valueOf(pr) + " hPa");
		MWX_SubItem_View si_ppts = new MWX_SubItem_View(the_view.getContext(),"Precipitation", "",R.drawable.blank);
		si_ppts.setText(String.valueOf(pa) + " mm");
		// Precipitation icon: above 20 heavy, above 10 light, above 5 drizzle, else blank; for
		// example 7.0 gives rain_drizzle.
		si_ppts.setIcon(getRainIcon(pa));
				
		MWX_DisplayItem di = new MWX_DisplayItem();
    	// Card title is the 16-character date-time prefix; its data is the whole observation line.
    	di.name = inputline.substring(0, 16);
    	di.data = inputline;
    	di.data_type = MWX_Buoy_View.DATA_MEXWXSTATION;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
		// Sub-items go in the order wind, gusts, temperature, pressure, humidity, precipitation.
		bv.addDataItem(si_wind);
		bv.addDataItem(si_gust);
		bv.addDataItem(si_temp);
		bv.addDataItem(si_pres);
		bv.addDataItem(si_humi);
		bv.addDataItem(si_ppts);
		
		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
		return full_text;
	}

	//=======================================================================
	//=======================================================================
	//                       MEXICO FORECASTS
	//=======================================================================
	//=======================================================================
	private String processMexForecast(String line) {
		// Splits the trimmed forecast into lines and starts at index 1, so the first line is never
		// read.
		String[] s = line.trim().split("\n");
		String block_name = "";
		String block_data = "";
    	// last_block_type holds the type of the block being closed when a break line switches
    	// block_type to the new one.
    	int last_block_type = MEXF_FORECAST_HEADER;
    	int block_type =  MEXF_FORECAST_HEADER;
    	// Counts break lines seen; before the first break, only a line starting "PRON" can become
    	// the card name.
    	int n = 0;
		
    	// Break lines are only recognised when longer than five characters.
    	for (int i = 1; i<s.length; i++){
    		String r = s[i].trim(); 
			boolean finish_block = false;
			// Break tests: a line starting "PARTE" opens a header block, "FIN" opens the footer,
			// and a line ending in ':' opens a zone block.
			if (r.length() > 5) {
				//----- Checks for Paragraph
				if (r.substring(0, 5).equals("PARTE")) {
    				// The ':' test below is chained to the FIN test only, so a "PARTE" line ending
    				// in ':' counts twice and ends up typed as a block.
    				n++;
    				last_block_type = block_type;
    				block_type = MEXF_FORECAST_HEADER;
    				finish_block = true;
    			}
				//----- Checks for FIN
    			if (r.substring(0, 3).equals("FIN")) {
    				// A FIN line closes the current block; footer lines are never kept, so nothing
    				// after FIN is shown.
    				n++;
    				last_block_type = block_type;
    				block_type = MEXF_FORECAST_FOOTER;
    				finish_block = true;
    			//------ Checks for sub-heading
    			} else if (r.charAt(r.length() - 1) == ':') {
    				// A sub-heading line ending in ':' opens a zone block whose lines addMexfBlock
    				// splits into headed sub-items.
    				n++;
    				last_block_type = block_type;
    				block_type = MEXF_FORECAST_BLOCK;
    				finish_block = true;
    			}
    			
			}
			//------ On finish block
			if (finish_block) {
				// The closing block is emitted with its own type from last_block_type, because
				// block_type already holds the next block's type.
				addMexfBlock(block_name,block_data,last_block_type);
				block_name = "";
				block_data = "";
			}
			
			// Set when the current line was used as the name or dropped, so it is not also added
			// as data.
			boolean appended_name = false;
			//----- Appends name
			if (block_name.length() == 0) {
				// Before any break, lines longer than five characters are consumed here. Only one
				// starting "PRON" becomes the name; the others are discarded, and shorter lines
				// fall through to data.
				if (n == 0) {
					if (r.length() > 5) {
						if (r.substring(0,4).equals("PRON")) {
							block_name = r;
						}
						appended_name = true;
					}
				} else if (block_type == MEXF_FORECAST_HEADER) {
					// Header names are the text after the first '.', so "PARTE X.ABC" gives "ABC";
					// a line with no '.' inside it becomes the name whole.
					int k = r.indexOf('.');
					if ( k > 0 && k < r.length() - 1) { 
						block_name = r.substring(k+1);
					} else {
						block_name = r;
					}
					appended_name = true;
				} else if (block_type == MEXF_FORECAST_BLOCK) {
					// Zone blocks take the text before '(' as the name and keep the rest, from '('
					// on, as the first data line. Without a '(' the line is dropped and the next
					// line is tried as the name.
					int k = r.indexOf('(');
					if ( k > 0 && k < r.length() - 1) { 
						block_name = r.substring(0,k);
						r = r.substring(k);
					} else {
						block_name = "";
						appended_name = true;
					}
				} else if (block_type == MEXF_FORECAST_FOOTER) {
					// Footer blocks never get a name, so every footer line is discarded and
					// addMexfBlock skips the block.
					block_name = "";
					appended_name = true;
				}
			}
			//------ Appends text
			if (!(appended_name) && r.length() > 0) {
				// Data lines are joined with "\n"; empty lines add nothing.
				if (block_data.length() > 0)
					block_data = block_data + "\n";
				block_data = block_data + r;
			}
		}
		// The last block is emitted with its current type since no break follows it.
		addMexfBlock(block_name,block_data,block_type);
		return line;
	}
	private void addMexfBlock(String block_name, String block_data, int block_type) {
		// Blocks missing a name or any data produce no card.
		if (block_name.length() == 0)
			return;
		if (block_data.length() == 0)
			return;
		MWX_DisplayItem di = new MWX_DisplayItem();
    	di.name = block_name;
    	di.data = block_data;
    	di.data_type = MWX_Buoy_View.DATA_CANFORECAST;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
		// Header and footer blocks show all their data as one unheaded item.
		if (block_type != MEXF_FORECAST_BLOCK) {
			bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"", block_data,R.drawable.blank));
		} else {
			// Zone block lines become sub-items. A line starting '(' is headed "ZONA". Otherwise
			// the text before the first ':' is the heading and the rest the body, and a line with
			// no ':' is headed "Other". Lines of three or fewer characters are skipped.
			String[] t = block_data.split("\n");
			for(int i=0; i<t.length; i++){
				String u = t[i].trim();
				String heading = "";
				if (u.length() > 0) {
					if (u.length() > 3) {
						if (u.charAt(0) == '(') {
							heading = "ZONA";
						} else {
							// For "Viento: NW 10", m is 6, the heading is "Viento" and the body "
							// NW 10" keeps its leading space.
							int m = u.indexOf(':');
							if (m > 0) {
								heading = u.substring(0,m);
								u = u.substring(m+1);
							} else {
								heading = "Other";
							}
						}
					} else {
						heading = "";
					}
				} else {
					heading = "";
					u = "";
				}
				// An empty heading marks a skipped line.
				if (heading.length() > 0)
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),heading,u,R.drawable.blank));
			}
		}
		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
	}
	//=======================================================================
	//=======================================================================
	//                      USA FORECASTS
	//=======================================================================
	//=======================================================================
	private String processUsForecast(String line) {
		// Header detection needs a line longer than five characters whose first three characters
		// are capitals. It must also be at index 1 or 2 or end in '-', and have two lines after
		// it. The first such header is typed as a header; each later one is a synopsis if the line
		// two below contains "SYNOPSIS", else a forecast block.
		int block_type = USAF_FORECAST_HEADER; int last_block_type = USAF_FORECAST_HEADER;
		int counter = 0;
    	String[] s = line.trim().split("\n");
    	String block_name = "";
    	String block_data = "";
    	boolean exit_flag = false;
    	// Starts at index 1 of the trimmed text, so the first line is never read.
    	for(int i=1; i<s.length; i++){
    		String r = s[i].trim();
    		boolean finish_block = false;
			//------ Header line starts with three capitals and is either near the top or ends with '-'
			if (r.length() > 5) {
				// '@' and '[' sit just outside 'A'..'Z' in ASCII, so each pair of comparisons
				// tests for an upper-case letter.
				if ((r.charAt(0) > '@') && (r.charAt(0) < '[') && (r.charAt(1) > '@') && (r.charAt(1) < '[') && (r.charAt(2) > '@') && (r.charAt(2) < '[') && (i < 3 || r.charAt(r.length() - 1) == '-')) {
					// A header in the last two lines is not recognised and is treated as ordinary
					// text, since s[i+2] must exist.
					if (i<s.length - 2) {
						//----- Checks for next line heading
						counter++;
						// The look-ahead reads the line two below, which may be blank; no blank
						// lines are skipped.
						String nnr = s[i+2].trim();
						last_block_type = block_type;
						if (counter == 1) {
							block_type = USAF_FORECAST_HEADER;
						} else if (nnr.indexOf("SYNOPSIS") >= 0) {
							block_type = USAF_SYNOPSIS;
						} else {
							block_type = USAF_FORECAST_BLOCK;
						}
						finish_block = true;
						// A new header restarts collection after any "$$" seen in the previous
						// block.
						exit_flag = false;
					}
				}
			}
			//----- On finish block
			if (finish_block) {
				// Closes the previous block under the type it had before this header.
				addUsafBlock(block_name, block_data,last_block_type);
				block_name = "";
				block_data = "";
			} else {
				// After "$$" the lines are still walked, but their text is no longer appended to
				// the current block.
				if (r.equals("$$"))
					exit_flag = true;
				boolean appended_name = false;
				if (block_name.length() == 0) {
					if (r.length() > 0) {
						r = r.trim();
						// The first non-blank line after a header becomes the name, unless it
						// starts with a digit. Such a line, with "." added, becomes the data, and
						// the next line is tried as the name.
						if(r.charAt(0) <= '9' && r.charAt(0) >= '0') {
							block_data = r.concat(".");
						} else {
							block_name = r;
						}
						appended_name = true;
					}
				} else {
					// In a header block, later lines join the name with a space until the data
					// gains a character, from a leading digit line or a blank line, or until the
					// name ends in '-'.
					if (block_type == USAF_FORECAST_HEADER && r.length() > 0 && block_data.length() == 0 && block_name.charAt(block_name.length() - 1) != '-') { 
						block_name = block_name.concat(" " + r);
						appended_name = true;
					}
				}
				//-----  Append block data
				if (!(appended_name)) {
					// A data line is joined with "\n" after a line ending '.', otherwise with a
					// space; for example "Winds N" then "10 kt." gives "Winds N 10 kt.".
					if(block_data.length() > 0) {
						if (block_data.charAt(block_data.length() - 1) == '.') {
							block_data = block_data + "\n";
						} else {
							block_data = block_data + " ";
						}
					}
					if (!(exit_flag))
						block_data = block_data + r;
					// A blank line adds a newline, so paragraph breaks survive and the header-name
					// joining above stops.
					if(r.length() == 0)
						block_data = block_data + "\n";
				}
			}
		}
		// The last block is emitted with its current type; the input is returned so text mode
		// shows the raw forecast.
		addUsafBlock(block_name, block_data,block_type);
		return line;
	}
	
	private void addUsafBlock(String block_name, String block_data, int block_type) {
		// Blocks with no name produce no card; empty data still gives one.
		if (block_name.length() == 0)
			return;
		MWX_DisplayItem di = new MWX_DisplayItem();
    	di.name = block_name;
    	di.data = block_data;
    	di.data_type = MWX_Buoy_View.DATA_CANFORECAST;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
		// Header and synopsis blocks show all their data as one unheaded item.
		if (block_type == USAF_FORECAST_HEADER || block_type == USAF_SYNOPSIS) {
			bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"", block_data,R.drawable.blank));
		} else if (block_type == USAF_FORECAST_BLOCK) {
			// Forecast block lines: the first non-blank line becomes an "issued" sub-item, and
			// after that only warning lines and dotted period lines make sub-items.
			String[] t = block_data.split("\n");
			boolean issued_found = false;
			for(int i=0; i<t.length; i++){
				String heading = "";
				String sdata; int icon;
				String u = t[i].trim();
				if (u.length() > 0) {
					if (issued_found) {
						if (u.length() > 3) {
							// A line longer than three characters starting with "..." is a
							// warning; its icon comes from the first keyword found in the order
							// listed.
							if (u.substring(0,3).equals("...")) {
								//--------- Warnings lines
								heading = "Warning";
								if (u.toLowerCase().indexOf("small craft") >= 0) icon = R.drawable.strongwiind_warning;
								else if (u.toLowerCase().indexOf("gale") >= 0) icon = R.drawable.gale_warning;
								else if (u.toLowerCase().indexOf("storm") >= 0) icon = R.drawable.storm_warning;
								else if (u.toLowerCase().indexOf("hurricane") >= 0) icon = R.drawable.hurricane_warning;
								else if (u.toLowerCase().indexOf("freezing") >= 0) icon = R.drawable.freezingspray_warning;
								else if (u.toLowerCase().indexOf("water") >= 0) icon = R.drawable.highwater_warning;
								else if (u.toLowerCase().indexOf("tornado") >= 0) icon = R.drawable.tornado_warning;
								else if (u.toLowerCase().indexOf("squall") >= 0) icon = R.drawable.squall_warning;
								else icon = R.drawable.special_warning;
								sdata = u;
							} else {
								//--------- Temperature and pressure
								if (u.substring(0,1).equals(".")) {
									// For ".TONIGHT...SW wind 10 kt. Rain likely", the heading is
									// "TONIGHT", the text is "SW wind 10 kt. Rain likely" and the
									// icon is rain_light. Only the piece after the first "..." is
									// kept.
									String[] warning_tokens = u.substring(1).split("\\.\\.\\.");
									if (warning_tokens.length > 1) {
										heading = warning_tokens[0];
										sdata = warning_tokens[1];
										//----- Match correct icon
										icon = R.drawable.blank;
										// Icon keywords are tested in order and the first match
										// wins, so "heavy rain" beats "rain" and "thunder" beats
										// "hail".
										u = warning_tokens[1].toLowerCase();
										if (u.indexOf("tornado") >= 0) icon = R.drawable.tornado_warning;
										else if (u.indexOf("thunder") >= 0) icon = R.drawable.thunder;
										else if (u.indexOf("heavy hail") >= 0) icon = R.drawable.hail_heavy;
										else if (u.indexOf("heavy snow") >= 0) icon = R.drawable.snow_heavy;
										else if (u.indexOf("heavy rain") >= 0) icon = R.drawable.rain_heavy;
										else if (u.indexOf("hail") >= 0) icon = R.drawable.hail_light;
										else if (u.indexOf("snow") >= 0) icon = R.drawable.snow_light;
										else if (u.indexOf("rain") >= 0 || u.indexOf("showers") >= 0) icon = R.drawable.rain_light;
										else if (u.indexOf("drizzle") >= 0) icon = R.drawable.rain_drizzle;
										else if (u.indexOf("clear") >= 0) icon = R.drawable.sun;
									} else {
										sdata = "";
										icon = R.drawable.blank;
										heading = "";
									}
								} else {
									sdata = "";
									icon = R.drawable.blank;
									heading = "";
								}
							}
						} else {
							sdata = "";
							icon = R.drawable.blank;
							heading = "";
						}
					} else {
						// Any first non-blank line, whatever its length, becomes the "issued"
						// sub-item.
						heading = "issued";
						issued_found = true;
						sdata = u;
						icon = R.drawable.blank;
					}
				} else {
					heading = "";
					sdata = "";
					icon = R.drawable.blank;
				}
				//----- add a sub-item
				if (heading.length() > 0)
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),heading,sdata,icon));
			}
		}

		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
	}


	//=======================================================================
	//=======================================================================
	//                      TEXT HELP
	//=======================================================================
	//=======================================================================
	private String processHelp(String line) {
    	// Help text starts at index 1 of the trimmed text, so the first line is skipped; blocks
    	// are separated by lines starting "$$".
    	String[] s = line.trim().split("\n");
    	String block_name = "";
    	String block_data = "";
    	int block_type = 0;
    	boolean finish_block;
    	
    	// Each block is its first line as the name followed by data lines; blank lines before a
    	// name are skipped.
    	for(int i=1; i<s.length; i++){
    		String r = s[i].trim();
	        //---- finds break string "$$"
    		finish_block = false;
    		if (r.length() >= 2) {
    			// Any line whose first two characters are "$$" ends the block, whatever follows
    			// them.
    			if (r.substring(0,2).equals("$$"))
    				finish_block = true;
    		}
    		//---- On block break add an item to list
    		if (finish_block) {
    			// Blocks without a name or data are skipped inside addHelpBlock.
    			addHelpBlock(block_name,block_data,block_type);
    			block_name = "";
    			block_data = "";
    	        continue;
    		} 
	        
	        //---- Append to name 
	        if (block_name.length() == 0) {
        		// An empty line here leaves the name empty, so the next line is tried again.
        		block_name = r;
    			continue;
	        }
			//------ concatenate data 
			if (r.length() > 0) {
				// Non-blank lines are joined with "\n" and each blank line adds one "\n".
				if (block_data.length() > 0)
					block_data = block_data + "\n";
				block_data = block_data + r;
			} else {
				block_data = block_data + "\n";
			}
		} 
		// The last block needs no trailing "$$".
		addHelpBlock(block_name,block_data,block_type);
		return line;
	}
	
	private void addHelpBlock(String block_name, String block_data, int block_type) {
		// Help cards carry all their text in the card data with DATA_HELP and get no sub-items.
		if (block_name.length() == 0)
			return;
		if (block_data.length() == 0)
			return;
		MWX_DisplayItem di = new MWX_DisplayItem();
    	di.name = block_name;
    	di.data = block_data;
    	di.data_type = MWX_Buoy_View.DATA_HELP;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
 
		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
	}

	//=======================================================================
	//=======================================================================
	//                     CANADIAN FORECASTS (CANF)
	//=======================================================================
	//=======================================================================
	private String processCanForecast(String line) {
    	// Walks the trimmed Canadian bulletin, which stripHtmlCanf cut from <pre>, splitting it
    	// into blocks at headings and blank lines, then passing each to addCanfBlock with its
    	// type.
    	String[] s = line.trim().split("\n");
    	String block_name = "";
    	String block_data = "";
    	// Starting at -1 makes addCanfBlock discard everything before the first heading.
    	int block_type = -1; int last_block_type = -1;
    	int next_block_type;
    	boolean finish_block;
    	boolean new_header;
    	// Set when a blank line is followed by a line starting "end"; text is then no longer
    	// appended until the next break.
    	boolean end_of_message = false;
    	
    	for(int i=0; i<s.length; i++){
    		String r = s[i].trim();
    		finish_block = false;
    		new_header = false;
	        //---- Removes leading html tags 
    		int k = r.indexOf(">",1);
    		if (k > 0) {
    			r = r.substring(k + 1, r.length());
    		}
    		
	        //---- A block heading starts with two capitals; the next non-blank line tells the block type
    		if(r.length() > 9) {
    			// A heading is a line longer than nine characters starting with two capitals that
    			// is not the last line; its type is read from the next non-blank line.
    			if(r.charAt(0) > '@' && r.charAt(0) < '[' && r.charAt(1) > '@' && r.charAt(1) < '[' && i<s.length - 1) {
    				//----- Checks for next block heading
    				String nr = s[i+1].trim();
    				// Skips blank lines to find the line that names the heading's type.
    				int ni = 1;
    				while (nr.length() == 0) {
    					ni++;
    					nr = s[i+ni].trim();
    				}
    				// Each pattern omits its first letter so either case matches; index 0 is
    				// impossible because that letter comes first. Later tests override earlier
    				// ones, so an iceberg line beats an ice line, and no match leaves a forecast
    				// header.
    				int k1 = nr.indexOf("xtended marine forecasts");
    				int k2 = nr.indexOf("ave height forecasts");
    				int k3 = nr.indexOf("echnical marine synopsis");
    				int k4 = nr.indexOf("arine weather statement");
    				int k5 = nr.indexOf("ce forecasts");
    				int k6 = nr.indexOf("ceberg bulletin");
    				
    				int header_type = CANF_FORECAST_HEADER;
    				if (k1 > 0) header_type = CANF_EXTENDED_HEADER;
    				if (k2 > 0) header_type = CANF_WAVE_HEADER;
    				if (k3 > 0) header_type = CANF_SYNOPSIS;
    				if (k4 > 0) header_type = CANF_STATEMENT;
    				if (k5 > 0) header_type = CANF_ICE_HEADER;
    				if (k6 > 0) header_type = CANF_ICEBERG_HEADER;
    				
					// A heading closes the current block; its old type is saved so the close below
					// can report it.
					last_block_type = block_type;
					block_type = header_type;
					finish_block = true;
					new_header = true;
        			end_of_message = false;
    	        }
	        } else if (r.length() == 0 && i < s.length - 1) {
    	        //--- a following blank line does not break the block
    			String nr = s[i+1].trim();
    			// A blank line followed by another blank line is skipped, so only the last blank
    			// in a run can break a block.
    			if (nr.length() == 0)
    				continue;
    			//--- check for a begin end block
    			else if (nr.toLowerCase().startsWith("end")) {
        			// Text after this point is dropped until the next break, though separators are
        			// still added.
        			end_of_message = true;
    			//--- or the start of the next sub block
    			} else if (!(block_type == CANF_SYNOPSIS && nr.toLowerCase().startsWith("at")) &&
    					   !(block_type == CANF_SYNOPSIS && nr.toLowerCase().startsWith("by")) &&
    					   !(block_type == CANF_FORECAST_HEADER && nr.toLowerCase().startsWith("fog")) &&
    					   !(block_type == CANF_WAVE_HEADER && nr.toLowerCase().startsWith("forecast")) &&
    					   !(block_type == CANF_STATEMENT) &&
    					   !(block_type == CANF_ICE_HEADER && nr.toLowerCase().startsWith("ice")) &&
    					   !(block_type == CANF_ICEBERG_HEADER && nr.indexOf("ceberg") > 0)) {
        	        // A blank line ends a block unless an exception holds. The exceptions are
        	        // synopsis paragraphs starting "at" or "by", a forecast heading followed by
        	        // "fog", and a wave heading followed by "forecast". Any blank in a statement
        	        // is also exempt, as are an ice heading followed by "ice" and an iceberg
        	        // heading followed by "ceberg".
        	        finish_block = true;			
        			end_of_message = false;
    			}
    		}
    		//---- On block break add an item to list
    		if (finish_block) {
    			if (new_header) {
    				//---- the new heading closes the previous block
    				next_block_type = block_type;
    				// On a heading, the closing block is reported with its previous type and the
    				// heading type applies from here on.
    				block_type = last_block_type;
    			} else if (block_type == CANF_FORECAST_HEADER) {
    				next_block_type = CANF_FORECAST_BLOCK;
    			} else if (block_type == CANF_EXTENDED_HEADER) {
    				next_block_type = CANF_EXTENDED_BLOCK;
    			} else if (block_type == CANF_WAVE_HEADER) {
    				next_block_type = CANF_WAVE_BLOCK;
    			} else if (block_type == CANF_ICE_HEADER) {
    				next_block_type = CANF_ICE_BLOCK;
    			} else if (block_type == CANF_ICE_BLOCK && i < s.length - 1 && s[i+1].trim().indexOf("ontact ") > 0) {
    				// An ice block becomes the footer when the next line contains "ontact ";
    				// iceberg blocks do the same with "ll ships ". Footers are never shown.
    				next_block_type = CANF_ICE_FOOTER;
    			} else if (block_type == CANF_ICEBERG_HEADER) {
    				next_block_type = CANF_ICEBERG_BLOCK;
    			} else if (block_type == CANF_ICEBERG_BLOCK && i < s.length - 1 && s[i+1].trim().indexOf("ll ships ") > 0) {
    				next_block_type = CANF_ICEBERG_FOOTER;
    			} else {
    				next_block_type = block_type;
    			}
    			// Types move forward: each heading's first break turns it into its block type, and
    			// blocks keep their type for every later break.
    			addCanfBlock(block_name,block_data,block_type);
    			last_block_type = block_type;
    			block_name = "";
    			block_data = "";
    			block_type = next_block_type;
    	        continue;
    		} 
	        
    		//---------- canf name must end in '.', these canf names have end of line after time data
	        if (r.length() > 0) {
	        	if (block_name.length() == 0) {
					// The first line of a block becomes its name. If it contains "issued", the
					// name is the text before it, minus the preceding character, plus '.', and the
					// data starts with "issued". For example "Lake X issued 10:30" gives name
					// "Lake X." and data "issued 10:30".
					int m = r.indexOf("issued");
					if (m >= 0) {
						block_name = r.substring(0,m - 1);
						block_data = r.substring(m).trim();
						block_name = block_name + ".";
					} else {
						block_name = r;
					}
				} else if (block_name.charAt(block_name.length() - 1) != '.') {
					// A name not yet ending in '.' takes the next lines, joined by newlines, until
					// one ends in '.'.
					block_name = block_name.concat("\n" + r);
				} else {
			        //-----  Append block data
		       		if(block_data.length() > 0) {
		    			// Data lines are joined with "\n" after a line ending '.', otherwise with
		    			// a space.
		    			if (block_data.charAt(block_data.length() - 1) == '.')
		    				block_data = block_data + "\n";
		    			else
		    				block_data = block_data + " ";
		    		}
		    		if (!(end_of_message))
		    			block_data = block_data + r;
		    		// A line followed by a blank line gets a trailing newline so paragraph breaks
		    		// stay in the data.
		    		if (i < s.length - 1 && s[i+1].trim().length() == 0)
		    			block_data = block_data + "\n";
	        	}
	        }
		}
		
		// Emits the final block; the input is returned so text mode shows the stripped bulletin.
		addCanfBlock(block_name,block_data,block_type);
		return line;
	}
	
	private void addCanfBlock(String block_name, String block_data, int block_type) {
		int i; int k;
		String b; String c; int icon;
		
		// Unknown types (before the first heading), nameless blocks and both footers produce no
		// card.
		if (block_type < 0)
			return;
		if (block_name.length() == 0)
			return;
		if (block_type == CANF_ICE_FOOTER)
			return;
		if (block_type == CANF_ICEBERG_FOOTER)
			return;
		
		MWX_DisplayItem di = new MWX_DisplayItem();
    	di.name = block_name;
    	di.data = block_data;
    	di.data_type = MWX_Buoy_View.DATA_CANFORECAST;
		MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);

		// Header-like types show their data as one item; each block type is cut into labelled,
		// iconed sub-items.
		switch (block_type) {
			case CANF_FORECAST_HEADER:		
	    	case CANF_EXTENDED_HEADER:
			case CANF_WAVE_HEADER:
			case CANF_SYNOPSIS:
			case CANF_STATEMENT:
			case CANF_ICE_HEADER:
	    	case CANF_ICE_FOOTER:
			case CANF_ICEBERG_HEADER:
			case CANF_ICEBERG_FOOTER:
	    		bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"", block_data,R.drawable.blank));
	    		break;
			case CANF_FORECAST_BLOCK:		
				// Newlines are removed and the text is cut at every '.', so each sentence becomes
				// one sub-item; empty pieces are skipped below.
				b = block_data.replaceAll("\n","");
				String[] t1 = b.split("\\.");
				for(i=0; i<t1.length; i++){
					b = t1[i].trim();
					c = "";
					icon = R.drawable.freezingspray_warning;
					// The lower-case "warning" must appear after the first character. The warning
					// icon comes from the first keyword matched in the order listed.
					k = b.indexOf("warning");
					if (k > 0) {
						c = "Warning";
						if (b.toLowerCase().indexOf("gale") >= 0) icon = R.drawable.gale_warning;
						else if (b.toLowerCase().indexOf("storm") >= 0) icon = R.drawable.storm_warning;
						else if (b.toLowerCase().indexOf("hurricane") >= 0) icon = R.drawable.hurricane_warning;
						else if (b.toLowerCase().indexOf("freezing") >= 0) icon = R.drawable.freezingspray_warning;
						else if (b.toLowerCase().indexOf("water") >= 0) icon = R.drawable.highwater_warning;
						else if (b.toLowerCase().indexOf("tornado") >= 0) icon = R.drawable.tornado_warning;
						else if (b.toLowerCase().indexOf("squall") >= 0) icon = R.drawable.squall_warning;
						else icon = R.drawable.special_warning;

					} else if (b.toLowerCase().indexOf("wind") == 0) {
						c = "Wind";
						icon = R.drawable.blank;
						// Speed checks run in rising order and each match overwrites the icon, so
						// the highest number present wins. For example "Wind southwest 15 to 25
						// knots" sets wind_light at 15, then wind_moderate at 25.
						if (b.toLowerCase().indexOf("10") > 0)	icon = R.drawable.wind_light;
						if (b.toLowerCase().indexOf("15") > 0)	icon = R.drawable.wind_light;
						if (b.toLowerCase().indexOf("20") > 0)	icon = R.drawable.wind_moderate;
						if (b.toLowerCase().indexOf("25") > 0)	icon = R.drawable.wind_moderate;
						if (b.toLowerCase().indexOf("30") > 0)	icon = R.drawable.wind_strong;
						if (b.toLowerCase().indexOf("35") > 0)	icon = R.drawable.wind_strong;
						if (b.toLowerCase().indexOf("40") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("45") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("50") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("55") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("60") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("65") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("70") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("75") > 0)	icon = R.drawable.wind_storm;
						if (b.toLowerCase().indexOf("80") > 0)	icon = R.drawable.wind_storm;
					} else if (b.toLowerCase().indexOf("temperature") >= 0) {
						icon = R.drawable.temp_cool;
						c = "Temperature";
					} else if (b.toLowerCase().indexOf("visibility") >= 0) {
						icon = R.drawable.blank;
						c = "Visibility";
					} else {
						// Sentences matching none of the earlier labels are treated as
						// precipitation.
						icon = R.drawable.blank;
						c = "Precipitation";	
						//--- weather icons
						if (b.toLowerCase().indexOf("clear") >= 0) icon = R.drawable.sun;
						if (b.toLowerCase().indexOf("fog") >= 0) icon = R.drawable.fog;
						if (b.toLowerCase().indexOf("showers") >= 0) icon = R.drawable.rain_light;
						if (b.toLowerCase().indexOf("flurries") >= 0) icon = R.drawable.snow_light;
						if (b.toLowerCase().indexOf("rain") >= 0) icon = R.drawable.rain_heavy;
						if (b.toLowerCase().indexOf("snow") >= 0) icon = R.drawable.snow_heavy;
						if (b.toLowerCase().indexOf("thunder") >= 0) icon = R.drawable.thunder;
						if (b.toLowerCase().indexOf("freezing") >= 0) icon = R.drawable.freezingspray_warning;
						if (b.toLowerCase().indexOf("tornad") >= 0) icon = R.drawable.tornado_warning;
					}
					//-----------------
					if (b.length() > 0)
						bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),c, b,icon));
				}
				break;
			case CANF_EXTENDED_BLOCK:
				// Extended blocks are split by line, not sentence, and every line, including an
				// empty one, becomes a sub-item.
				String[] t3 = block_data.split("\n");
				for(i=0; i<t3.length; i++){
					b = t3[i].trim();
					// The label is the text before the first "..", as in "Saturday..wind 20"
					// giving "Saturday"; without it the label is empty.
					k = b.indexOf("..");
					if (k > 0) {
						c = b.substring(0,k);
					} else {
						c = "";
					}
					
					icon = R.drawable.blank;
					// Same rising-number rule as the wind sentences; a number anywhere after the
					// first character sets the icon.
					if (b.toLowerCase().indexOf("10") > 0)	icon = R.drawable.wind_light;
					if (b.toLowerCase().indexOf("15") > 0)	icon = R.drawable.wind_light;
					if (b.toLowerCase().indexOf("20") > 0)	icon = R.drawable.wind_moderate;
					if (b.toLowerCase().indexOf("25") > 0)	icon = R.drawable.wind_moderate;
					if (b.toLowerCase().indexOf("30") > 0)	icon = R.drawable.wind_strong;
					if (b.toLowerCase().indexOf("35") > 0)	icon = R.drawable.wind_strong;
					if (b.toLowerCase().indexOf("40") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("45") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("50") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("55") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("60") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("65") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("70") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("75") > 0)	icon = R.drawable.wind_storm;
					if (b.toLowerCase().indexOf("80") > 0)	icon = R.drawable.wind_storm;
					
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),c, b,icon));
				}
				break;
			case CANF_ICEBERG_BLOCK:
				// Iceberg sentences become unlabelled sub-items.
				b = block_data.replaceAll("\n","");
				String[] t4 = b.split("\\.");
				for(i=0; i<t4.length; i++){
					b = t4[i].trim();
					c = "";
					// A sentence mentioning iceberg gets the ice icon; any other gets
					// seas_rippled.
					k = b.toLowerCase().indexOf("iceberg");
					if (k >= 0)
						icon = R.drawable.ice;
					else
						icon = R.drawable.seas_rippled;
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),c, b,icon));
				}
				break;
			case CANF_WAVE_BLOCK:
				// Wave sentences starting "seas" get the "Waves" label and a sized icon; other
				// sentences become unlabelled with a blank icon.
				b = block_data.replaceAll("\n","");
				String[] t5 = b.split("\\.");
				for(i=0; i<t5.length; i++){
					b = t5[i].trim();
					k = b.toLowerCase().indexOf("seas");
					icon = R.drawable.seas_huge;
					c = "Waves";
					if (k == 0) {
						icon = R.drawable.blank;
						if (b.toLowerCase().indexOf("calm") > 0)	icon = R.drawable.seas_calm;
						if (b.toLowerCase().indexOf("half") > 0)	icon = R.drawable.seas_rippled;
						// Digit checks overwrite in rising order, and "1" also matches inside
						// "10". For example "Seas 2 to 3 metres" sets seas_waves at 2 and keeps it
						// at 3.
						if (b.toLowerCase().indexOf("1") > 0)	icon = R.drawable.seas_rippled;
						if (b.toLowerCase().indexOf("one") > 0)	icon = R.drawable.seas_rippled;
						if (b.toLowerCase().indexOf("2") > 0)	icon = R.drawable.seas_waves;
						if (b.toLowerCase().indexOf("3") > 0)	icon = R.drawable.seas_waves;
						if (b.toLowerCase().indexOf("4") > 0)	icon = R.drawable.seas_large;
						if (b.toLowerCase().indexOf("5") > 0)	icon = R.drawable.seas_large;
						if (b.toLowerCase().indexOf("6") > 0)	icon = R.drawable.seas_huge;
						if (b.toLowerCase().indexOf("7") > 0)	icon = R.drawable.seas_huge;
						if (b.toLowerCase().indexOf("8") > 0)	icon = R.drawable.seas_huge;
						if (b.toLowerCase().indexOf("9") > 0)	icon = R.drawable.seas_huge;
						if (b.toLowerCase().indexOf("10") > 0)	icon = R.drawable.seas_huge;
					} else {
						c = "";
						icon = R.drawable.blank;
					}
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),c, b,icon));
				}
				break;
			case CANF_ICE_BLOCK:
				// Each ice sentence gets the ice icon unless it starts with "ice free" or "open",
				// which get seas_rippled.
				b = block_data.replaceAll("\n","");
				String[] t6 = b.split("\\.");
				for(i=0; i<t6.length; i++){
					b = t6[i].trim();
					c = "";
					icon = R.drawable.ice;
					if ((b.toLowerCase().indexOf("ice free") == 0) || (b.toLowerCase().indexOf("open") == 0))
						icon = R.drawable.seas_rippled;
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),c, b,icon));
				}
				break;
		}
		if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
			((LinearLayout)the_view).addView(bv);
	}


	private String stripHtmlCanf(String instr) {
		// Same <pre> cut as stripHtmlUsat: the text between the first opening and first closing
		// tag, or "" if either is missing.
		int tag1 = instr.indexOf("<pre>");
		int tag2 = instr.indexOf("</pre>");
		if (tag1 >= 0 && tag2 >= 5)
			return instr.substring(tag1+5,tag2);
		else
			return "";
	}
	private String stripHtmlCanl(String instr, int  ti) {
		// Returns the body of the ti-th bulletin <pre> (1-based, at most four), skipping the
		// 26-character opening tag; "" if ti is outside 1..4 or the page has fewer bulletins.
		int i = 0;
		int k = 0;
		int tag1;
		String res = "";
		while (i < 4) {
			i++;
			// Each search for the next opening tag starts at the previous closing tag, so the
			// bulletins are visited in order.
			tag1 = instr.indexOf("<pre class=\"bulletintext\">",k);
			// k+6 moves past the previous "</pre>"; on the first pass it starts at 6 within the
			// page.
			k = instr.indexOf("</pre>",k + 6);
			if (tag1 >= 0 && k >= 26) {
				if (i == ti) {
					res = instr.substring(tag1+26,k);
					break;
				}
			} else 
				break;
		}
		return res;
	}
	private String stripHtmlCanw1(String instr) {
		boolean go = true;
		int tag1;
		// Starts at the land-station span. Every table from "<tbody>" up to just before its
		// "</tbody>" is concatenated, so each chunk begins with "<tbody>" for the split in
		// stripHtmlCanw2.
		int k = instr.indexOf("<span id=\"land\"");
		String res = "";
		while (go) {
			go = false;
			// Collection stops at the first closing tag that is not preceded by an opening one.
			tag1 = instr.indexOf("<tbody>",k);
			k = instr.indexOf("</tbody>",k);
			if (tag1 > 0 && tag1 < k) {
				res = res.concat(instr.substring(tag1,k));
				go = true;
			}
			// Moves past the closing tag just found so the next pass finds the next table.
			k++;
		}
		return res;
	}
	private String stripHtmlCanb1(String instr) {
		boolean go = true;
		int tag1;
		// Same table collection as stripHtmlCanw1, starting at the buoy span. Only tables that
		// open before the land span are kept; if the land span is missing, m is -1 and nothing is
		// kept.
		int k = instr.indexOf("<span id=\"buoy\"");
		int m = instr.indexOf("<span id=\"land\"");
		String res = "";
		while (go) {
			go = false;
			tag1 = instr.indexOf("<tbody>",k);
			k = instr.indexOf("</tbody>",k);
			if (tag1 > 0 && tag1 < k && tag1 < m) {
				res = res.concat(instr.substring(tag1,k));
				go = true;
			}
			k++;
		}
		return res;
	}
	private String stripHtmlCanb2(String inputline) {
		String one_buoy; float d1;
		String block_name = "";
		String block_data = "";
		
		// Each piece after "<tbody>" is one station table. The caller removed the leading tag, so
		// the first piece is a station, not an empty string.
		String[] q = inputline.split("<tbody>");
		if (q.length == 0)
			return "";
		String res = "";
		
		for (int i=0; i<q.length; i++) {
			int icon;
			
			one_buoy = q[i];
			// The station name is the text after the third '>' (searching from index 1) up to the
			// next '<'.
			int k1 = one_buoy.indexOf(">",1);
			int k2 = one_buoy.indexOf(">",k1 + 1);
			int k3 = one_buoy.indexOf(">",k2 + 1);
			int k4 = one_buoy.indexOf("<",k3);
			block_name = one_buoy.substring(k3+1,k4);
			block_data = "".concat(block_name + "\n");
			//---------------------
			String[] p = one_buoy.split("</td>");
			
			// Four sub-items are filled from the cells and added only if their first field had
			// data.
			MWX_SubItem_View si_ww = new MWX_SubItem_View(the_view.getContext(),"Wind", "",R.drawable.blank);
			MWX_SubItem_View si_wa = new MWX_SubItem_View(the_view.getContext(),"Waves", "",R.drawable.blank);
			MWX_SubItem_View si_pr = new MWX_SubItem_View(the_view.getContext(),"Pressure", "",R.drawable.blank);
			MWX_SubItem_View si_at = new MWX_SubItem_View(the_view.getContext(),"Temperature", "",R.drawable.blank);
			boolean has_wind_dat = false;
			boolean has_wave_dat = false;
			boolean has_pres_dat = false;
			boolean has_temp_dat = false;
			
			// Cells end at "</td>"; the piece after the last one holds no cell and is skipped.
			for (int j=0; j<p.length-1; j++) {
				String data;
				//-------- cell text
				int k = p[j].lastIndexOf("\">");
				// A cell's text lies after its last "\">" and before the next '<', or runs to the
				// end of the piece.
				int u = p[j].indexOf("<",k+1);
				if (u < 0) u = p[j].length();
				//--------- set the data 
				data = p[j].substring(k+2,u).trim();
				// Column 0 keeps this label; every other column starts blank and gets its own
				// label below.
				String label = "Wind (kts) ";
				if (j == 0) {
					if (!(data.equals("N/A"))) {
						// Wind reads as direction, speed, a word and a gust value. For example "SW
						// 15 gust 20" shows "15.0 kts SW gust 20.0 kts ", with the icon taken from
						// 15.
						String[] z = data.split(" ");
						if (z.length > 1) {
							d1 = Float.parseFloat(z[1]);
							si_ww.setText(String.valueOf(d1) + " kts ");
						} else {
							// With a single token the speed is -99.9, which getWindIcon turns into
							// the blank icon.
							d1 = (float) -99.9;
						}
							
						si_ww.appendText(z[0]);
						icon = getWindIcon(d1);
						si_ww.setIcon(icon);
						if (z.length > 2)
							si_ww.appendText(" " + z[2]);
						if (z.length > 3)
							si_ww.appendText(" " + String.valueOf(Float.parseFloat(z[3])) + " kts ");
						has_wind_dat = true;
					}
				} else label = "";
				//---------
				if (j == 1) {
					if (!(data.equals("N/A"))) {
						si_wa.setText("height: " + data + " m");
						label = "Wave Height (m) ";
						has_wave_dat = true;
					} else label = "Wave Height (m) ";
				}
				if (j == 2) {
					if (!(data.equals("N/A"))) {
						si_wa.appendText("\nperiod: " + data + " s");
					}
					label = "Wave Period (s) ";
				}
				if (j == 3) {
					if (!(data.equals("N/A"))) {
						si_pr.setText(data + " kPa");
						label = "Pressure (kPa) ";
						has_pres_dat = true;
					} else label = "Pressure (kPa) ";
				}
				if (j == 4) {
					if (!(data.equals("N/A"))) {
						d1 = Float.parseFloat(data);
						si_at.setText("Air Temp " + data + " C");
						icon = getTempIcon(d1);
						si_at.setIcon(icon);
						label = "Air Temp (C) ";
						has_temp_dat = true;
					} else label = "Air Temp (C) ";
				}
				if (j == 5) {
					if (!(data.equals("N/A"))) {
						//----- must be a number
						Float.parseFloat(data);
						si_at.appendText("\nWater Temp " + data + " C");
					}
					label = "Water Temp (C) ";
				}
				// Every cell, "N/A" included, adds a "label value" line to the text summary
				// returned for text mode.
				block_data = block_data.concat(label.concat(data + "\n"));
			}
			//-----------------
			MWX_DisplayItem di = new MWX_DisplayItem();
	    	di.name = block_name;
	    	di.data = block_data;
	    	// DATA_CANBUOY marks the card as a Canadian buoy; the summary text is kept as its
	    	// data.
	    	di.data_type = MWX_Buoy_View.DATA_CANBUOY;
			MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
			if (has_wind_dat) bv.addDataItem(si_ww);
			if (has_wave_dat) bv.addDataItem(si_wa);
			if (has_pres_dat) bv.addDataItem(si_pr);
			if (has_temp_dat) bv.addDataItem(si_at);
			
			if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
				((LinearLayout)the_view).addView(bv);
			// Stations are separated by a blank line in the returned summary.
			res = res.concat(block_data + "\n");
		}
		return  res;
	}
	
	private String stripHtmlCanw2(String inputline) {
		String one_buoy; float d1; float d2;
		String block_name = "";
		String block_data = "";
		
		// Land station tables in the same layout as the buoy tables. Columns are wind, conditions,
		// visibility, pressure, air temperature, humidity, dew point and wind chill.
		String[] q = inputline.split("<tbody>");
		if (q.length == 0)
			return "";
		String res = "";
		
		for (int i=0; i<q.length; i++) {
			int icon;
			
			one_buoy = q[i];
			int k1 = one_buoy.indexOf(">",1);
			int k2 = one_buoy.indexOf(">",k1 + 1);
			int k3 = one_buoy.indexOf(">",k2 + 1);
			int k4 = one_buoy.indexOf("<",k3);
			block_name = one_buoy.substring(k3+1,k4);
			block_data = "".concat(block_name + "\n");
			//---------------------
			String[] p = one_buoy.split("</td>");
			
			MWX_SubItem_View si_ww = new MWX_SubItem_View(the_view.getContext(),"Wind", "",R.drawable.blank);
			MWX_SubItem_View si_wa = new MWX_SubItem_View(the_view.getContext(),"Pressure", "",R.drawable.blank);
			MWX_SubItem_View si_at = new MWX_SubItem_View(the_view.getContext(),"Temperature", "",R.drawable.blank);
			MWX_SubItem_View si_vi = new MWX_SubItem_View(the_view.getContext(),"Visibility", "",R.drawable.blank);
			boolean has_wind_dat = false;
			boolean has_pres_dat = false;
			boolean has_temp_dat = false;
			boolean has_vis_dat = false;
			
			for (int j=0; j<p.length-1; j++) {
				String data;
				//-------- cell text
				int k = p[j].lastIndexOf("\">");
				int u = p[j].indexOf("<",k+1);
				if (u < 0) u = p[j].length();
				//--------- set the data 
				data = p[j].substring(k+2,u).trim();
				String label = "Wind (kts) ";
				if (j == 0) {
					if (!(data.equals("N/A"))) {
						String[] z = data.split(" ");
						if (z.length > 1) {
							d1 = Float.parseFloat(z[1]);
							si_ww.setText(String.valueOf(d1) + " kts ");
						} else {
							d1 = (float) -99.9;
						}
							
						si_ww.appendText(z[0]);
						icon = getWindIcon(d1);
						si_ww.setIcon(icon);
						if (z.length > 2)
							si_ww.appendText(" " + z[2]);
						if (z.length > 3)
							si_ww.appendText(" " + String.valueOf(Float.parseFloat(z[3])) + " kts ");
						has_wind_dat = true;
					}
				} else label = "";
				//---------
				if (j == 1) {
					if (!(data.equals("N/A"))) {
						// Conditions are appended to the wind sub-item, which is shown only if the
						// wind column had data.
						si_ww.appendText("\n" + data);
					}
					label = "Conditions ";
				}
				if (j == 2) {
					if (!(data.equals("N/A"))) {
						// Kilometres are converted to nautical miles by 0.539957 and rounded by
						// adding 0.5 and truncating. For example 10 km gives 5.39957 + 0.5 =
						// 5.89957, shown as "5.0 nmi".
						d1 = Float.parseFloat(data) * (float) 0.539957 + (float) 0.5;
						d2 = (int) d1;
						si_vi.setText(String.valueOf(d2) + " nmi");
						label = "Visibility (km)  ";
						has_vis_dat = true;
					} else label = "Visibility (km)  ";
				}
				if (j == 3) {
					if (!(data.equals("N/A"))) {
						si_wa.setText(data + " kPa");
						label = "Pressure (kPa) ";
						has_pres_dat = true;
					} else label = "Pressure (kPa) ";
				}
				if (j == 4) {
					if (!(data.equals("N/A"))) {
						d1 = Float.parseFloat(data);
						si_at.setText("Air Temp " + data + " C");
						icon = getTempIcon(d1);
						si_at.setIcon(icon);
						label = "Air Temp (C) ";
						has_temp_dat = true;
					} else label = "Air Temp (C) ";
				}
				if (j == 5) {
					if (!(data.equals("N/A"))) {
						si_at.appendText("\nHumidity " + data + " %");
					}
					label = "Rel Humidity (%) ";
				}
				if (j == 6) {
					if (!(data.equals("N/A"))) {
						si_at.appendText("\nDew Point " + data + " C");
					}
					label = "Dew Point (C) ";
				}
				if (j == 7) {
					// A wind chill of "*" is treated like "N/A" and not shown.
					if (!(data.equals("N/A") || data.equals("*"))) {
						si_at.appendText("\nWind Chill " + data + " C");
					}
					label = "Wind Chill ";
				}
				block_data = block_data.concat(label.concat(data + "\n"));
			}
			//-----------------
			MWX_DisplayItem di = new MWX_DisplayItem();
	    	di.name = block_name;
	    	di.data = block_data;
	    	// Station cards use DATA_CANWXSTATION; the pressure sub-item is the one named si_wa.
	    	di.data_type = MWX_Buoy_View.DATA_CANWXSTATION;
			MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
			if (has_wind_dat) bv.addDataItem(si_ww);
			if (has_pres_dat) bv.addDataItem(si_wa);
			if (has_temp_dat) bv.addDataItem(si_at);
			if (has_vis_dat) bv.addDataItem(si_vi);
			
			if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
				((LinearLayout)the_view).addView(bv);
			res = res.concat(block_data + "\n");
		}
		return  res;
	}

	private String processLighthouseReports(String inputline) {
    	// The text is cut at "SUPPLEMENTARY"; only the first part after it is used as the
    	// supplementary list.
    	String[] parts = inputline.split("SUPPLEMENTARY");
    	String[] main_parts = parts[0].split("\n");
    	String[] supp_parts = new String[1];
    	supp_parts[0] = "";
    	boolean has_supps = false;
    	// A supplementary line is attached to a main line when their first 14 characters, trimmed,
    	// are equal.
    	if (parts.length > 1) {
    		supp_parts = parts[1].split("\n");
    		has_supps = true;
    	}
    	
    	// Each main line is a fixed 14-character station name followed by space-separated
    	// observation groups.
    	for (int i=0; i<main_parts.length; i++) {
    		// A line with no space after its first character is skipped.
    		int k0 = main_parts[i].indexOf(' ');
    		if (k0 > 0) {
    			// Lines shorter than 14 characters keep their whole text as the name and get empty
    			// data.
    			int name_end = Math.min(14,main_parts[i].length());
    			String name = main_parts[i].substring(0,name_end).trim();
    			String data = main_parts[i].substring(name_end).trim();
    			if (has_supps) {
    				for (int j=0; j<supp_parts.length; j++) {
    					k0 = supp_parts[j].indexOf(' ');
    		    		if (k0 > 0) {
    		    			int supp_name_end = Math.min(14,supp_parts[j].length());
    		    			String supp_name = supp_parts[j].substring(0,supp_name_end).trim();
    		    			String supp_data = supp_parts[j].substring(supp_name_end).trim();
    		    			// Several matching supplementary lines are each appended on a new
    		    			// line, but only the first appended line is shown below.
    		    			if (supp_name.equals(name))
    		    				data = data.concat("\n" + supp_data);
    					}    					
    				}
    			}
    			//-----------------
    			MWX_DisplayItem di = new MWX_DisplayItem();
    	    	di.name = name;
    	    	di.data = data;
    	    	di.data_type = MWX_Buoy_View.DATA_LIGHTHOUSE;
    			MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
    			//----- break data into
    			String[] data_parts = data.split("\n");
    			MWX_DisplayItem wdi;
    			
    			// Only the first data line, the observation, is split into groups; the
    			// supplementary line becomes its own sub-item.
    			if (data_parts.length > 0) {
        			// Groups are split on runs of spaces, so multiple blanks between groups give
        			// no empty tokens.
        			String[] words = data_parts[0].split(" +");
        			int n = 0;
        			// Each pass fills the next slot: sky, weather, wind, sea, swell, then remarks.
        			// output_type says how many extra tokens were used, or -1 to give the same
        			// token to the next slot. For example, tokens "CLR 15 NW10 2 FT CHP LO W" make
        			// sky Clear, visibility 15 nmi, wind NW 10 kts, sea "2FT Chop" with 2 extra
        			// and swell "Low W swell" with 1 extra.
        			for (int j=0; j<words.length; j++) {
        				wdi = new MWX_DisplayItem();
        				switch(n) {
            				case 0: wdi = getLighthouseSky(words,j); j+=wdi.output_type; break;
            				case 1: wdi = getLighthouseWx(words,j); j+=wdi.output_type; break;	
            				case 2: wdi = getLighthouseWind(words,j); j+=wdi.output_type; break;
            				case 3: wdi = getLighthouseSea(words,j); j+=wdi.output_type; break;
            				case 4: wdi = getLighthouseSwell(words,j); j+=wdi.output_type; break;
            				case 5: wdi = getLighthouseRemarks(words,j); j+=wdi.output_type; break;
        				}
        				// Items with an empty name are not shown.
        				if (!(wdi.name.equals("")))
        					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(), wdi.name,wdi.data,wdi.data_type));
        				// n moves on every pass, so each token or token group goes to the next
        				// slot in the fixed order.
        				n++;
        			}
        			//----- add supplemental info
        			if (data_parts.length > 1)
        				bv.addDataItem(new MWX_SubItem_View(the_view.getContext(), "Supplementary",data_parts[1],R.drawable.blank));
    			}
    			//------------------
    			if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
    				((LinearLayout)the_view).addView(bv);
    		}
		}
		return inputline;
	}
	
	/**
	 * Decodes the sky group by prefix and never uses extra tokens. Later matches override earlier
	 * ones, so "-X" ends as Partially Obscured, and unknown codes are shown as written.
	 */
	private MWX_DisplayItem getLighthouseSky(String[] dat, int k) {
		String line = dat[k];
		MWX_DisplayItem di = new MWX_DisplayItem();
		di.name = "Sky";
		di.data = line;
		di.data_type = R.drawable.blank;
		di.output_type = 0;
		if (line.length() >= 3 && line.substring(0,3).equals("CLR")) {
			di.data = "Clear";
			di.data_type = R.drawable.sun;
		}
		if (line.length() >= 2 && line.substring(0,2).equals("PC")) {
			di.data = "Partly cloudy";
			di.data_type = R.drawable.cloud_light;
		}
		if (line.length() >= 4 && line.substring(0,4).equals("CLDY")) {
			di.data = "Cloudy";
			di.data_type = R.drawable.cloud_heavy;
		}
		if (line.length() >= 3 && line.substring(0,3).equals("OVC")) {
			di.data = "Overcast";
			di.data_type = R.drawable.cloud_overcast;
		}
		if (line.length() >= 1 && line.substring(0,1).equals("X")) {
			di.data = "Obscured";
		}
		if (line.length() >= 2 && line.substring(0,2).equals("-X")) {
			di.data = "Partially Obscured";
		}
		return di;
	}
	
	private MWX_DisplayItem getLighthouseWx(String[] dat, int k) {
		String line = dat[k];
		MWX_DisplayItem di = new MWX_DisplayItem();
		//------ Not a visibility/weather group
		if (line.charAt(0) < '0' || line.charAt(0) > '9') {
			di.output_type = -1;
			return di;
		}
		di.name = "Conditions";
		di.data = "";
		di.data_type = 0;
		di.output_type = 0;
		//------ Visibility from the leading digits
		String vis = "0";
		int n;
		// Visibility is the first one or two digits, parsed with a leading zero. For example
		// "12R-" gives "012", which is 12 nmi, with n = 2 characters consumed.
		if (line.length() > 0 && line.charAt(0) >= '0' && line.charAt(0) <= '9') {
			vis = "0".concat(line.substring(0,1));
			n = 1;
		} else {
			n = 0;
		}
		if (line.length() > 1 && line.charAt(1) >= '0' && line.charAt(1) <= '9') {
			vis = vis.concat(line.substring(1,2));
			n = 2;
		}
		// Any weather codes follow the digits; a lone digit leaves n at 1.
		di.data = "Visibility " + Integer.toString(Integer.parseInt(vis)) + " nmi";
		//------ Weather codes following the visibility; first matching code sets the icon
		if (line.length() > n) {
			int used;
			// Codes are read greedily, three characters, then two, then one. Unknown characters
			// are skipped one at a time. For example "5RW-F" adds "Light rain showers" then "Fog".
			for (String wx = line.substring(n); wx.length() > 0; wx = wx.substring(used)) {
				// Padding with spaces lets the three- and two-character tests run safely near the
				// end of the string.
				String code = wx.concat("   ");
				used = 3;
				if (code.substring(0,3).equals("RW-")) {
					// The first recognised code sets the icon; later codes only add text.
					di.data = di.data.concat("\nLight rain showers"); if (di.data_type == 0) di.data_type = R.drawable.rain_light;
				} else if (code.substring(0,3).equals("RW+")) {
					di.data = di.data.concat("\nHeavy rain showers"); if (di.data_type == 0) di.data_type = R.drawable.rain_heavy;
				} else if (code.substring(0,3).equals("SW-")) {
					di.data = di.data.concat("\nLight snow showers"); if (di.data_type == 0) di.data_type = R.drawable.snow_light;
				} else if (code.substring(0,3).equals("SW+")) {
					di.data = di.data.concat("\nHeavy snow showers"); if (di.data_type == 0) di.data_type = R.drawable.snow_heavy;
				} else {
					used = 2;
					if (code.substring(0,2).equals("RW")) {
						di.data = di.data.concat("\nRain showers"); if (di.data_type == 0) di.data_type = R.drawable.rain_light;
					} else if (code.substring(0,2).equals("SW")) {
						di.data = di.data.concat("\nSnow showers"); if (di.data_type == 0) di.data_type = R.drawable.snow_light;
					} else if (code.substring(0,2).equals("R+")) {
						di.data = di.data.concat("\nHeavy rain"); if (di.data_type == 0) di.data_type = R.drawable.rain_heavy;
					} else if (code.substring(0,2).equals("R-")) {
						di.data = di.data.concat("\nLight rain"); if (di.data_type == 0) di.data_type = R.drawable.rain_light;
					} else if (code.substring(0,2).equals("S+")) {
						di.data = di.data.concat("\nHeavy snow"); if (di.data_type == 0) di.data_type = R.drawable.snow_heavy;
					} else if (code.substring(0,2).equals("S-")) {
						di.data = di.data.concat("\nLight snow"); if (di.data_type == 0) di.data_type = R.drawable.snow_light;
					} else if (code.substring(0,2).equals("L+")) {
						di.data = di.data.concat("\nHeavy drizzle"); if (di.data_type == 0) di.data_type = R.drawable.rain_drizzle;
					} else if (code.substring(0,2).equals("L-")) {
						di.data = di.data.concat("\nLight drizzle"); if (di.data_type == 0) di.data_type = R.drawable.rain_drizzle;
					} else if (code.substring(0,2).equals("F+")) {
						di.data = di.data.concat("\nHeavy fog"); if (di.data_type == 0) di.data_type = R.drawable.fog;
					} else if (code.substring(0,2).equals("F-")) {
						di.data = di.data.concat("\nLight fog"); if (di.data_type == 0) di.data_type = R.drawable.fog;
					} else if (code.substring(0,2).equals("T+")) {
						di.data = di.data.concat("\nHeavy thunder"); if (di.data_type == 0) di.data_type = R.drawable.thunder;
					} else if (code.substring(0,2).equals("T-")) {
						di.data = di.data.concat("\nLight thunder"); if (di.data_type == 0) di.data_type = R.drawable.thunder;
					} else if (code.substring(0,2).equals("A+")) {
						di.data = di.data.concat("\nHeavy hail"); if (di.data_type == 0) di.data_type = R.drawable.hail_heavy;
					} else if (code.substring(0,2).equals("A-")) {
						di.data = di.data.concat("\nLight hail"); if (di.data_type == 0) di.data_type = R.drawable.hail_light;
					} else {
						used = 1;
						if (code.substring(0,1).equals("R")) {
							di.data = di.data.concat("\nRain"); if (di.data_type == 0) di.data_type = R.drawable.rain_light;
						} else if (code.substring(0,1).equals("S")) {
							di.data = di.data.concat("\nSnow"); if (di.data_type == 0) di.data_type = R.drawable.snow_light;
						} else if (code.substring(0,1).equals("L")) {
							di.data = di.data.concat("\nDrizzle"); if (di.data_type == 0) di.data_type = R.drawable.rain_drizzle;
						} else if (code.substring(0,1).equals("F")) {
							di.data = di.data.concat("\nFog"); if (di.data_type == 0) di.data_type = R.drawable.fog;
						} else if (code.substring(0,1).equals("T")) {
							di.data = di.data.concat("\nThunder"); if (di.data_type == 0) di.data_type = R.drawable.thunder;
						} else if (code.substring(0,1).equals("A")) {
							di.data = di.data.concat("\nHail"); if (di.data_type == 0) di.data_type = R.drawable.hail_light;
						}
					}
				}
			}
		}
		// With no weather code the icon falls back to blank.
		if (di.data_type == 0)
			di.data_type = R.drawable.blank;
		return di;
	}
	
	private MWX_DisplayItem getLighthouseWind(String[] dat, int k) {
		String line = dat[k];
		MWX_DisplayItem di = new MWX_DisplayItem();
		di.name = "Wind";
		String gust = "";
		di.data = "";
		di.data_type = R.drawable.blank;
		di.output_type = 0;
		// CLM alone means calm and uses no extra tokens.
		if (line.equals("CLM")) {
			di.data = "Calm";
			return di;
		}
		//------ Direction
		int n = 2;
		// Direction is a two-letter diagonal or a single cardinal letter. Anything else returns
		// output_type 1, which makes the caller skip this token and the next one.
		if (line.length() >= 2) {
			if (!line.substring(0,2).equals("NE") && !line.substring(0,2).equals("SE") && !line.substring(0,2).equals("SW")
					&& !line.substring(0,2).equals("NW")) {
				if (!line.substring(0,1).equals("N") && !line.substring(0,1).equals("S") && !line.substring(0,1).equals("E")
						&& !line.substring(0,1).equals("W")) {
					di.output_type = 1;
					return di;
				}
				n = 1;
			}
		} else {
			n = 1;
		}
		String dir = line.substring(0,n);
		String rest = line.substring(n);
		//------ Speed digits
		String speed = "";
		// Speed is the run of digits right after the direction.
		for (int j=0; j<rest.length(); j++) {
			if (rest.charAt(j) >= '0' && rest.charAt(j) <= '9')
				speed = speed.concat(rest.substring(j,j+1));
			else
				j = rest.length();
		}
		rest = rest.substring(speed.length());
		di.data = "Wind " + dir + " " + speed + " kts";
		// Without digits the item keeps "Wind <dir>  kts" as its text and skips the next token as
		// well.
		if (speed.length() == 0) {
			di.output_type = 1;
			return di;
		}
		// For example "SW15EG25" gives "Wind SW 15 kts Estimated Gusting 25" with the icon for 15,
		// wind_moderate.
		di.data_type = getWindIcon(Integer.parseInt(speed));
		// Each of up to two 'E' letters appends " Estimated" again.
		if (rest.length() > 0 && rest.charAt(0) == 'E') {
			di.data = di.data.concat(" Estimated");
			rest = rest.substring(1);
		}
		if (rest.length() > 0 && rest.charAt(0) == 'E') {
			di.data = di.data.concat(" Estimated");
			rest = rest.substring(1);
		}
		//------ Gusts
		if (rest.length() > 0 && rest.charAt(0) == 'G') {
			// Gust digits are taken up to the first non-digit after 'G'.
			di.data = di.data.concat(" Gusting ");
			String gust_str = rest.substring(1);
			for (int j=0; j<gust_str.length(); j++) {
				if (gust_str.charAt(j) >= '0' && gust_str.charAt(j) <= '9')
					gust = gust.concat(gust_str.substring(j,j+1));
				else
					j = gust_str.length();
			}
			di.data = di.data.concat(gust);
		}
		return di;
	}
	
	private MWX_DisplayItem getLighthouseSea(String[] dat, int k) {
		String line = dat[k];
		MWX_DisplayItem di = new MWX_DisplayItem();
		di.name = "Seas";
		di.data = "";
		di.data_type = R.drawable.blank;
		di.output_type = 0;
		// SMTH and RPLD stand alone; any other token is a height followed by an optional unit and
		// state word.
		if (line.equals("SMTH")) {
			di.data = "Smooth";
			di.data_type = R.drawable.seas_calm;
			return  di;
		}
		if (line.equals("RPLD")) {
			di.data = "Rippled";
			di.data_type = R.drawable.seas_rippled;
			return  di;
		}
		//---------
		di.data = line;
		// Each token used beyond the height adds one to output_type so the caller skips it.
		if (dat.length - 1 > k) {
			k++;
			line = dat[k];
			// An FT or M unit is joined to the height and the next token is read as the state
			// word, or "" past the end.
			if (line.equals("FT") || line.equals("M")) {
				di.data = di.data.concat(line);
				k++;
				line = k < dat.length ? dat[k] : "";
				di.output_type += 1;
			}
			// A state word is taken even without a unit. For example "2 CHP" gives "2 Chop" with 1
			// extra token, while "2 FT CHP" uses 2.
			if (line.equals("CHP")) {
				di.data = di.data.concat(" Chop");
				di.data_type = R.drawable.seas_waves;
				di.output_type += 1;
			};
			if (line.equals("CHOP")) {
				di.data = di.data.concat(" Chop");
				di.data_type = R.drawable.seas_waves;
				di.output_type += 1;
			};
			if (line.equals("MDT")) {
				di.data = di.data.concat(" Moderate");
				di.data_type = R.drawable.seas_large;
				di.output_type += 1;
			};
			if (line.equals("MOD")) {
				di.data = di.data.concat(" Moderate");
				di.data_type = R.drawable.seas_large;
				di.output_type += 1;
			};
			if (line.equals("RUF")) {
				di.data = di.data.concat(" Rough");
				di.data_type = R.drawable.seas_huge;
				di.output_type += 1;
			};
			if (line.equals("RUFF")) {
				di.data = di.data.concat(" Rough");
				di.data_type = R.drawable.seas_huge;
				di.output_type += 1;
			};
		}
		return di;
	}
	
	private MWX_DisplayItem getLighthouseSwell(String[] dat, int k) {
		String line = dat[k];
		MWX_DisplayItem di = new MWX_DisplayItem();
		di.name = "Swell";
		di.data = "";
		di.data_type = R.drawable.blank;
		di.output_type = 0;
		//----------
		if (line.equals("LO")) {
			// Swell is an intensity, sometimes two words such as "LO MOD", followed by a direction
			// token. For example "LO MOD W" gives "Low-Moderate W swell" with 2 extra tokens.
			di.data = "Low ";
			// If the intensity is the last token, the item shows only the intensity and uses no
			// extra tokens.
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				if (line.equals("MOD") || line.equals("MDT")) {
					di.data = "Low-Moderate ";
					k++;
					line = k < dat.length ? dat[k] : "";
					di.output_type += 1;
				}
				di.data = di.data.concat(line + " swell");
			}
			return di;
		} else if (line.equals("LO-MOD")) {
			di.data = "Low-Moderate ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				di.data = di.data.concat(line + " swell");
			}
			return di;
		} else if (line.equals("LO-MDT")) {
			di.data = "Low-Moderate ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				di.data = di.data.concat(line + " swell");
			}
			return di;
		}
		//----------
		if (line.equals("MOD")) {
			// MOD or MDT may be followed by HVY to give Moderate-Heavy before the direction.
			di.data = "Moderate ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				if (line.equals("HVY")) {
					di.data = "Moderate-Heavy ";
					k++;
					line = k < dat.length ? dat[k] : "";
					di.output_type += 1;
				}
				di.data = di.data.concat(line + " swell");
			}
			return di;
		} else if (line.equals("MDT")) {
			di.data = "Moderate ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				if (line.equals("HVY")) {
					di.data = "Moderate-Heavy ";
					k++;
					line = k < dat.length ? dat[k] : "";
					di.output_type += 1;
				}
				di.data = di.data.concat(line + " swell");
			}
			return di;
		} else if (line.equals("MOD-HVY")) {
			di.data = "Moderate-Heavy ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				di.data = di.data.concat(line + " swell");
			}
			return di;
		} else if (line.equals("MDT-HVY")) {
			di.data = "Moderate-Heavy ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				di.data = di.data.concat(line + " swell");
			}
			return di;
		}
		//----------
		if (line.equals("HVY")) {
			di.data = "Heavy ";
			if (dat.length - 1 > k) {
				di.output_type += 1;
				k++;
				line = dat[k];
				di.data = di.data.concat(line + " swell");
			}
			return di;
		}
		// A token that is no swell intensity starts the remarks, which consume it and every token
		// after it.
		return getLighthouseRemarks(dat,k);
	}

	private MWX_DisplayItem getLighthouseRemarks(String[] dat, int k) {
		MWX_DisplayItem di = new MWX_DisplayItem();
		di.name = "Remarks";
		di.data = "";
		di.data_type = R.drawable.blank;
		di.output_type = 0;
		
		// Remarks consume every token from k to the end; output_type ends as their count minus
		// one, so the caller's loop finishes after them.
		for (int i=k; i < dat.length; i++) {
			String line = dat[i];
			if (i > k)
				di.output_type += 1;
			// Each token is first tried as a weather code and as a wind group; if both give "", it
			// is looked up in the abbreviation list.
			line = parseWeatherType(line).concat(parseWind(line));
			// For example "PRESRR" fails both parsers and maps to "pressure rising rapidly".
			if (line == "") {
				line = dat[i];
				if (line.equals("OCNL"))
					line = "occasional";
				else if (line.equals("INTMT"))
					line = "intermittant";
				else if (line.equals("FRZNG"))
					line = "freezing";
				else if (line.equals("FREQ"))
					line = "frequent";
				else if (line.equals("CHGG"))
					line = "changing";
				else if (line.equals("MDT"))
					line = "moderate";
				else if (line.equals("HVY"))
					line = "heavy";
				else if (line.equals("STRNG") || line.equals("STRONG"))
					line = "strong";
				else if (line.equals("VRY"))
					line = "very";
				else if (line.equals("RDLY"))
					line = "readily";
				else if (line.equals("DSNT"))
					line = "distant";
				else if (line.equals("CONDS"))
					line = "conditions";
				else if (line.equals("SHWRS"))
					line = "showers";
				else if (line.equals("GUSTS") || line.equals("GSTS"))
					line = "gusts";
				else if (line.equals("VIS") || line.equals("VSBY"))
					line = "visibility";
				else if (line.equals("PRESSFR") || line.equals("PRESFR"))
					line = "pressure falling rapidly";
				else if (line.equals("PRESSRR") || line.equals("PRESRR"))
					line = "pressure rising rapidly";
				else if (line.equals("PST"))
					line = "past";
				else if (line.equals("HR"))
					line = "hour";
				else if (line.equals("EWOS"))
					line = "wind offshore (est)";
				else if (line.equals("BLOWING") || line.equals("BLWNG") || line.equals("BLWG"))
					line = "blowing";
				else if (line.equals("SPRAY") || line.equals("SPRY"))
					line = "spray";
				else if (line.equals("SNOW") || line.equals("SNW"))
					line = "snow";
				else if (line.equals("LTG"))
					line = "lightning";
				else if (line.equals("SWT"))
					line = "sea water temperature";
				else if (line.equals("BNK"))
					line = "bank";
				else if (line.equals("ALL"))
					line = "all";
				else if (line.equals("QUADS"))
					line = "quadrants";
				else if (line.equals("ALQDS"))
					line = "all quadrants";
				else {
					// Unlisted tokens are tried as pressure, then visibility, then shown as
					// written. For example "1012.5R" gives "1012.5 rising" and "3F" gives "3 in
					// fog.".
					line = parsePressure(line);
					if (line == "") {
						line = parseVisibility(dat[i]);
					}
					if (line == "")
						line = dat[i];
				}
			}
			//--------
			if (i > k)
				di.data = di.data.concat(" ");
			// Tokens are joined with single spaces, with none before the first.
			di.data = di.data.concat(line);
		}
		return di;
	}
	
	//====================== LIGHTHOUSE PARSERS ===========================
	String parseWeatherType(String str) {
		// Exact-match table of weather codes; any other string returns "".
		if (str.equals("R")) return "rain";
		if (str.equals("R+")) return "heavy rain";
		if (str.equals("R-")) return "light rain";
		if (str.equals("RW")) return "showers";
		if (str.equals("RW+")) return "heavy showers";
		if (str.equals("RW-")) return "light showers";
		
		if (str.equals("ZR")) return "freezing rain";
		if (str.equals("ZR+")) return "heavy freezing rain";
		if (str.equals("ZR-")) return "light freezing rain";
		
		if (str.equals("S+")) return "heavy snow";
		if (str.equals("S-")) return "light snow";
		if (str.equals("SW+")) return "heavy flurries";
		if (str.equals("SW-")) return "light flurries";
		if (str.equals("BS")) return "blowing snow";
		if (str.equals("BS+")) return "heavy blowing snow";
		if (str.equals("BS-")) return "light blowing snow";
		if (str.equals("SG")) return "snow grains";
		if (str.equals("SG+")) return "heavy snow grains";
		if (str.equals("SG-")) return "loght snow grains";
		if (str.equals("SP")) return "snow pellets";
		if (str.equals("SP+")) return "heavy snow pellets";
		if (str.equals("SP-")) return "light snow pellets";
		
		if (str.equals("L")) return "drizzle";
		if (str.equals("L+")) return "heavy drizzle";
		if (str.equals("L-")) return "light drizzle";
		
		if (str.equals("ZL")) return "freezing drizzle";
		if (str.equals("ZL+")) return "heavy freezing drizzle";
		if (str.equals("ZL-")) return "light freezing drizzle";
		
		if (str.equals("IP")) return "ice pellets";
		if (str.equals("IP+")) return "heavy ice pellets";
		if (str.equals("IP-")) return "light ice pellets";
		if (str.equals("IPW")) return "ice pellet showers";
		if (str.equals("IPW+")) return "heavy ice pellet showers";
		if (str.equals("IPW-")) return "light ice pellet showers";
		
		if (str.equals("IC")) return "ice crystals";
		if (str.equals("IC+")) return "heavy ice crystals";
		if (str.equals("IC-")) return "light ice crystals";
		
		if (str.equals("IN")) return "ice needles";
		if (str.equals("IN+")) return "heavy ice needles";
		if (str.equals("IN-")) return "light ice needles";
		
		if (str.equals("F")) return "fog";
		if (str.equals("GF")) return "ground fog";
		if (str.equals("F+")) return "heavy fog";
		if (str.equals("F-")) return "light fog";
		if (str.equals("IF")) return "ice fog";
		if (str.equals("IF+")) return "heavy ice fog";
		if (str.equals("IF-")) return "light ice fog";
		
		if (str.equals("T")) return "thunder";
		if (str.equals("T+")) return "heavy thunder";
		if (str.equals("T-")) return "light thunder";
		if (str.equals("TRW")) return "thunder shower";
		if (str.equals("TRW+")) return "heavy thunder shower";
		if (str.equals("TRW-")) return "light thunder shower";
		
		if (str.equals("A")) return "hail";
		if (str.equals("AP")) return "small hail";
		if (str.equals("A+")) return "heavy hail";
		if (str.equals("A-")) return "light hail";
		
	    if (str.equals("K")) return "smoke";
		if (str.equals("H")) return "haze";
		if (str.equals("KH")) return "smoke haze";
		if (str.equals("BY")) return "blowing spray";
		// An empty result tells the caller the token is no weather code.
		return "";
	}
	
	String parseWind(String str) {
		// Turns groups like "NE20G30" into "NE 20 kts gusting 30". A trailing 'E' on either number
		// marks it estimated, and anything not in this shape returns "".
		if (str.equals("CLM")) return "Calm";
		if (str.equals("CALM")) return "Calm";
		int k; boolean isg; boolean ise_wind; boolean ise_gust;
		isg = false;
		//----- main wind
		if (str.length() > 0) {
			// A trailing 'G' is removed and adds " gusting" after the speed with no gust value.
			char ch = str.charAt(str.length() - 1);
			if (ch == 'G') {
				isg = true;
				str = str.substring(0,str.length() - 1);
			}
		}
		// Splitting on 'G' separates the speed part from an optional gust part.
		String[] topline = str.split("G");
		String retstr = "";
		//---------- Wind direction/speed
		if (topline.length > 0) {
			int j = 0;
			String line = topline[0];
			// Only groups of two or more characters may carry a direction. A one-character token
			// such as "N" or "5" leaves an empty speed and returns "", so it falls through to
			// other parsers.
			if (line.length() >= 2) {
				if (str.substring(0,2).equals("NE")) {
					j = 2;	retstr = retstr.concat("NE ");
				} else if (str.substring(0,2).equals("SE")) {
					j = 2;	retstr = retstr.concat("SE ");
				} else if (str.substring(0,2).equals("SW")) {
					j = 2;	retstr = retstr.concat("SW ");
				} else if (str.substring(0,2).equals("NW")) {
					j = 2;	retstr = retstr.concat("NW ");
				} else if (str.substring(0,1).equals("N")) {
					j = 1;	retstr = retstr.concat("N ");
				} else if (str.substring(0,1).equals("S")) {
					j = 1;	retstr = retstr.concat("S ");
				} else if (str.substring(0,1).equals("E")) {
					j = 1;	retstr = retstr.concat("E ");
				} else if (str.substring(0,1).equals("W")) {
					j = 1;	retstr = retstr.concat("W ");
				} else if (str.charAt(0) < '0' || str.charAt(0) > '9'){
					return "";
				}
				
			} else {
				j = line.length();
			}
			// The speed text is what follows the direction letters.
			line = line.substring(j);
			//-----
			ise_wind = false;
			if (line.length() > 0){
				char ch = line.charAt(line.length() - 1);
				// A trailing 'E' marks the speed estimated and is removed before the digit check.
				if (ch == 'E') {
					line = line.substring(0,line.length() - 1);	ise_wind = true;
				}
			}
			if (line.length() == 0) {
				return retstr;
			}
			//-----
			for (j=0;j<line.length();j++) {
				// Any non-digit left in the speed, as in "SNOW" where "NOW" remains after 'S',
				// rejects the whole token.
				char ch = line.charAt(j);
				if (ch < '0' || ch > '9') {
					return "";
				}
			}
			
			retstr = retstr.concat(line).concat(" kts");
			if (isg) retstr = retstr.concat(" gusting");
			if (ise_wind) retstr = retstr.concat(" estimated");
			
		} else {
			retstr = "";
		}
		//------------- gusts
		if (topline.length > 1) {
			// The gust part may start or end with 'E'; either marks the gust estimated.
			String line = topline[1];
			retstr = retstr.concat(" gusting ");
			
			ise_gust = false;
			if (line.length() > 0){
				char ch = line.charAt(line.length() - 1);
				if (ch == 'E') {
						line = line.substring(0,line.length() - 1);	ise_gust = true;
				}
			}
			
			if (line.length() > 0){
				char ch = line.charAt(0);
				if (ch == 'E') {
						line = line.substring(1);	ise_gust = true;
				}
			}
			// A gust part that is only 'E' still ends with " gusting  estimated".
			if (line.length() == 0) {
				if (ise_gust)
					return retstr.concat(" estimated");
				else
					return retstr;
			}
			//-----
			for (k=0;k<line.length();k++) {
				char ch = line.charAt(k);
				if (ch < '0' || ch > '9') {
					return "";
				}
			}
			retstr = retstr.concat(line);
			if (ise_gust) retstr = retstr.concat(" estimated");
		}
		
		return retstr;
	}
	
	String parseVisibility(String str) {
		int j;
		boolean found = false;
		String patt1 = "";
		String patt2 = "";
		
		// Finds the first and last digit; the text before them is a prefix and a weather code
		// after them is named. For example "VIS3F" gives "VIS 3 in fog.".
		int first_digit =  -1;
		int last_digit =  0;
		for(j=0;j<str.length();j++) {
			if(Character.isDigit(str.charAt(j))){
				if(first_digit < 0)
					first_digit = j;
				last_digit = j;
				found = true;
			}
		}
		if (!found)
			return "";

		// Everything between the first and last digit is kept, including any non-digits inside.
		patt1 = str.substring(first_digit,last_digit+1);
		// Text after the last digit is looked up as a weather code; an unknown code adds nothing.
		if (last_digit < str.length() - 1)
			patt2 = parseWeatherType(str.substring(last_digit+1));
		String pre_fix = "";
		if (first_digit > 0) pre_fix = str.substring(0,first_digit);
		pre_fix = pre_fix + " " +  patt1;
		if (patt2 != "")
			pre_fix = pre_fix + " in " + patt2 + ".";
		
		// Trimming removes the leading space left when there is no prefix.
		pre_fix = pre_fix.trim();
		return pre_fix;
	}
	
	String parsePressure(String str) {
		int j;
		String patt1 = "";
		String patt2 = "";
		
		// A pressure value must hold a digit and a '.'. Letters after the last digit give the
		// tendency, such as "1012.5FR" giving "1012.5 falling rapidly".
		int first_digit =  -1;
		int last_digit =  0;
		int point_pos = - 1;
		for(j = 0; j < str.length(); j++) {
			char ch = str.charAt(j);
			if(Character.isDigit(ch)){
				if(first_digit < 0)
					first_digit = j;
				last_digit = j;
			}
			if (ch == '.') {
				point_pos = j;
			}
		}
		
		// Tokens without digits or without a decimal point are left for the visibility parser.
		if (first_digit < 0)
			return "";
		if (point_pos < 0)
			return "";
		
		// The value is the span from first to last digit; the rest must match a tendency code
		// exactly, else only the value is returned.
		patt1 = str.substring(first_digit,last_digit+1);
		patt2 = str.substring(last_digit+1);
		String r = "";
		if(patt2.equals("R")) r = "rising";
		if(patt2.equals("RR")) r = "rising rapidly";
		if(patt2.equals("F")) r = "falling";
		if(patt2.equals("FR")) r = "falling rapidly";
		if(patt2.equals("S")) r = "steady";
		String pre_fix = patt1 + " " + r;
		
		pre_fix = pre_fix.trim();
		return pre_fix;
	}
	
	//=======================================================================
	//=======================================================================
	//                      BUOYs
	//=======================================================================
	//=======================================================================

	
	private String processBuoyList(String line, int  filter) {
    	// Not trimmed, so s[0] is the empty string before the first "\n" and starting at 3 skips
    	// two header lines.
    	String[] s = line.split("\n");
    	String res = "";
    	String bf_block_name = "";
    	String bf_block_data = "";
    	float buoy_lat; float buoy_long; float meas_year; float meas_month; float meas_day; float meas_hour; float meas_min;
    	
    	// Each line is a fixed-column record: id, latitude, longitude, date and time, then wind,
    	// wave, pressure, temperature, visibility and tide fields. "MM" in a field becomes
    	// -999.99.
    	for (int i=3; i<s.length; i++) {
    		// The station id is the first five columns trimmed; its lower-case form looks up the
    		// display name.
    		String q = s[i].substring(0,5).trim(); //-------- Id number
    		String r = s[i].substring(5,13);
    		// Missing positions get the -999.99 sentinel, which isBuoyInRange rejects.
    		if (r.indexOf("MM") < 0)
    			buoy_lat = Float.parseFloat(r);
    		else
    			buoy_lat = (float) -999.99;
    		r = s[i].substring(13,22);
    		if (r.indexOf("MM") < 0)
    			buoy_long = Float.parseFloat(r);
    		else
    			buoy_long = (float) -999.99;
    		// Stations absent from buoy_list get an empty name and are not written.
    		r = buoy_list.getBuoyName(q.toLowerCase());
    		boolean write_buoy = (!(r.equals("")));
    		//---------- Filter buoy by id type (numeric or lettered)
	        if (write_buoy && the_item.outdata_type == MWX_DataList.OUTFILE_USAW) {
	        	// '<' sorts between the digits and the capitals. OUTFILE_USAW keeps ids starting at
	        	// or above '<', that is letters, and other types keep ids starting with a digit.
	        	write_buoy =(q.charAt(0) >= '<');
		    } else if (write_buoy) {
		        // Ids starting exactly with '<' pass both filters.
		        write_buoy =(q.charAt(0) <= '<');
		    }
    		//----------- Filter buoy by regional info
	        if (!(isBuoyInRange(buoy_lat,buoy_long,filter)))
	        	write_buoy = false;
	        //----------- Write the buoy block
	        if (write_buoy) {
	        	// Date fields are parsed only for stations that pass both filters.
	        	r = s[i].substring(22,27);
	        	meas_year = Integer.parseInt(r.trim());
	        	r = s[i].substring(27,30);
		       	meas_month = Integer.parseInt(r.trim());
		       	r = s[i].substring(30,33);
		       	meas_day = Integer.parseInt(r.trim());
		       	r = s[i].substring(33,36);
		       	meas_hour = Integer.parseInt(r.trim());
		       	r = s[i].substring(36,39);
		       	meas_min = Integer.parseInt(r.trim());
		       	float wind_dir;
		       	r = s[i].substring(39,43);
		       	if (r.indexOf("MM") < 0)
		       		wind_dir = Float.parseFloat(r.trim());
		       	else
		       		wind_dir = (float) -999.99;
		       	float wind_speed;
		       	// Speeds in metres per second are turned into whole knots by 1.94384 and rounding.
		       	// For example 5.2 gives 10.108 + 0.5 = 10.608, stored as 10.
		       	r = s[i].substring(43,49);
		       	if (r.indexOf("MM") < 0)
		       		wind_speed = (int)(Float.parseFloat(r.trim()) * (float) 1.94384 + (float) 0.5);
		       	else
		       		wind_speed = (float) -999.99;
		       	float wind_gst;
		       	r = s[i].substring(49,55);
		       	if (r.indexOf("MM") < 0)
		       		wind_gst = (int)(Float.parseFloat(r.trim()) * (float) 1.94384 + (float) 0.5);
		       	else
		       		wind_gst = (float) -999.99;
		       	float wave_height;
		       	r = s[i].substring(55,60);
		       	if (r.indexOf("MM") < 0)
		       		wave_height = Float.parseFloat(r.trim());
		       	else
		       		wave_height = (float) -999.99;
		       	float dom_pd;
		       	r = s[i].substring(60,64);
		       	if (r.indexOf("MM") < 0)
		       		dom_pd = Float.parseFloat(r.trim());
		       	else
		       		dom_pd = (float) -999.99;
		       	float avg_pd;
		       	r = s[i].substring(64,69);
		       	if (r.indexOf("MM") < 0)
		       		avg_pd = Float.parseFloat(r.trim());
		       	else
		       		avg_pd = (float) -999.99;
		       	float mwdir;
		       	r = s[i].substring(69,73);
		       	if (r.indexOf("MM") < 0)
		       		mwdir = Float.parseFloat(r.trim());
		       	else
		       		mwdir = (float) -999.99;
		       	float pres;
		       	r = s[i].substring(73,80);
		       	if (r.indexOf("MM") < 0)
		       		pres = Float.parseFloat(r.trim());
		       	else
		       		pres = (float) -999.99;
		       	float ptdy;
		       	r = s[i].substring(80,86);
		       	if (r.indexOf("MM") < 0)
		       		ptdy = Float.parseFloat(r.trim());
		       	else
		       		ptdy = (float) -999.99;
		       	float atmp;
		       	r = s[i].substring(86,92);
		       	if (r.indexOf("MM") < 0)
		       		atmp = Float.parseFloat(r.trim());
		       	else
		       		atmp = (float) -999.99;
		       	float wtmp;
		       	r = s[i].substring(92,98);
		       	if (r.indexOf("MM") < 0)
		       		wtmp = Float.parseFloat(r.trim());
		       	else
		       		wtmp = (float) -999.99;
		       	float dewp;
		       	r = s[i].substring(98,104);
		       	if (r.indexOf("MM") < 0)
		       		dewp = Float.parseFloat(r.trim());
		       	else
		       		dewp = (float) -999.99;
		       	float vis;
		       	r = s[i].substring(104,109);
		       	if (r.indexOf("MM") < 0)
		       		vis = Float.parseFloat(r.trim());
		       	else
		       		vis = (float) -999.99;
		       	float ptide;
		       	r = s[i].substring(109,s[i].length());
		       	if (r.indexOf("MM") < 0)
		       		ptide = Float.parseFloat(r.trim());
		       	else
		       		ptide = (float) -999.99;
		      	//------------------------------ CREATE display
				MWX_SubItem_View si_date = new MWX_SubItem_View(the_view.getContext(),"Info", "",R.drawable.blank);
				MWX_SubItem_View si_wind = new MWX_SubItem_View(the_view.getContext(),"Wind", "",R.drawable.blank);
				MWX_SubItem_View si_wave = new MWX_SubItem_View(the_view.getContext(),"Seas", "",R.drawable.blank);
				MWX_SubItem_View si_pres = new MWX_SubItem_View(the_view.getContext(),"Pressure", "",R.drawable.blank);
				MWX_SubItem_View si_temp = new MWX_SubItem_View(the_view.getContext(),"Temperature", "",R.drawable.blank);
				MWX_SubItem_View si_visi = new MWX_SubItem_View(the_view.getContext(),"Visibility", "",R.drawable.blank);
				//---------- 
				boolean has_date_dat = false;
				boolean has_wind_dat = false;
				boolean has_wave_dat = false;
				boolean has_pres_dat = false;
				boolean has_temp_dat = false;
				boolean has_visi_dat = false;
				//---------- 
		      	bf_block_name = buoy_list.getBuoyName(q.toLowerCase());
		      	bf_block_data = bf_block_name + "\n";
				// Stations with an unknown position were already dropped by isBuoyInRange, so
				// every written station gets the position and time item.
				if (buoy_lat != -999.99F) {
	          		has_date_dat = true;
		          	bf_block_data = bf_block_data.concat("Long: " + String.valueOf(buoy_long) + ", Lat: " + String.valueOf(buoy_lat)+ "\n");
		          	// Shown as degrees and decimal minutes, with minutes truncated to two
		          	// decimals. For example, longitude -123.5 gives degrees -123, "W", and
		          	// minutes -30.0 made positive: "123º 30.0' W". The hemisphere letter is chosen
		          	// before the sign is dropped.
		          	int degrees = (int) buoy_long;
					String ew = "W"; if (degrees >= 0) ew = "E";
					float minutes = (int)(((buoy_long - degrees)*60)*100)/(float) 100;
					if (minutes < 0) minutes = -minutes;
					if (degrees < 0) degrees = -degrees;
					r = "".concat(String.valueOf(degrees) + "º " + String.valueOf(minutes) + "' " + ew + ", ");
					degrees = (int) buoy_lat;
					String ns = "S"; if (degrees >= 0) ns = "N";
					minutes = (int)(((buoy_lat - degrees)*60)*100)/(float) 100;
					if (minutes < 0) minutes = -minutes;
					if (degrees < 0) degrees = -degrees;
					r = r.concat(String.valueOf(degrees) + "º " + String.valueOf(minutes) + "' " + ns);
					//-----
					String z = String.valueOf((int) meas_year);
					r = r.concat("\nvalid: ".concat(z + "/"));
					z = ""; if (meas_month < 10) z = "0";
					r = r.concat(z + String.valueOf((int) meas_month) + "/");
					z = ""; if (meas_day < 10) z = "0";
					r = r.concat(z + String.valueOf((int) meas_day));
					z = ""; if (meas_hour < 10) z = "0";
					r = r.concat(" " + z + String.valueOf((int) meas_hour)+":");
					z = ""; if (meas_min < 10) z = "0";
					r = r.concat(z + String.valueOf((int) meas_min));
					si_date.setText(r); 
		        }
		        //---------- wind speed
				if (wind_speed != -999.99F) {
					// The wind item appears only with a speed; direction and gusts are appended to
					// it, and are not shown without one.
					has_wind_dat = true;
			      	bf_block_data = bf_block_data.concat("Wind speed (kts) " + String.valueOf(wind_speed) + "\n");
					si_wind.setText(String.valueOf(wind_speed) + " kts"); 
					si_wind.setIcon(getWindIcon(wind_speed));
				}
		        //---------- 
				if (wind_dir != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Wind direction (degT) " + String.valueOf(wind_dir) + "\n");
					si_wind.appendText(" " + getWindDir(wind_dir));
				}
		        //----------
				if (wind_gst != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Wind gust (kts) " + String.valueOf(wind_gst) + "\n");
					si_wind.appendText("\nGusts " + String.valueOf(wind_gst) + " kts"); 
				}
	          	//---------- wave height
				if (wave_height != -999.99F) {
		      		has_wave_dat = true;
			      	bf_block_data = bf_block_data.concat("Wave height (m) " + String.valueOf(wave_height) + "\n");
					si_wave.setText(String.valueOf(wave_height) + " m");
					si_wave.setIcon(getWaveIcon(wave_height));		
				}
		        //---------- 
				if (dom_pd != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Dominant wave period (s) " + String.valueOf(dom_pd) + "\n");
					si_wave.appendText("\nDominant wave period " + String.valueOf(dom_pd) + " s");
				}
		        //----------
				if (avg_pd != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Average wave period (s) " + String.valueOf(avg_pd) + "\n");
					si_wave.appendText("\nAverage wave period " + String.valueOf(avg_pd) + " s");
				}
		        //---------- 
				if (mwdir != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Mean wave direction (degT) " + String.valueOf(mwdir) + "\n");
					si_wave.appendText("\nMean wave direction " + String.valueOf(mwdir) + " degT");
				}
		        //---------- 
				if (pres != -999.99F) {
					has_pres_dat = true;
			      	bf_block_data = bf_block_data.concat("Atmospheric pressure (hPa) " + String.valueOf(pres) + "\n");
					si_pres.setText(String.valueOf(pres) + " hPa");
				}
		        //----------
				if (ptdy != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Pressure tendency (hPa) " + String.valueOf(ptdy) + "\n");
					// Tendency text shows its sign, for example 1.2 gives "rising +1.2 hPa/hr",
					// -0.8 gives "falling -0.8 hPa/hr" and 0 gives "steady 0.0 hPa/hr".
					if (ptdy > 0) r = "rising +"; else if (ptdy < 0) r = "falling "; else r = "steady ";
					si_pres.appendText("\n" + r + String.valueOf(ptdy) + " hPa/hr"); 
				}
		        //---------- 
				if (atmp != -999.99F) {
					has_temp_dat = true;
			      	bf_block_data = bf_block_data.concat("Air temperature (C) " + String.valueOf(atmp) + "\n");
					si_temp.setText("Air Temp " + String.valueOf(atmp) + " C");
					si_temp.setIcon(getTempIcon(atmp));
				}
				//---------- 
				if (wtmp != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Water temperature (C) " + String.valueOf(wtmp) + "\n");
					si_temp.appendText("\nWater Temp " + String.valueOf(wtmp) + " C");
				}
		        //----------
				if (dewp != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Dew point (C) " + String.valueOf(dewp) + "\n");
					si_temp.appendText("\nDew Point " + String.valueOf(dewp) + " C");
				}
		        //---------- 
				if (vis != -999.99F) {
	          		has_visi_dat = true;
			      	bf_block_data = bf_block_data.concat("Visibility (NM) " + String.valueOf(vis) + "\n");
					si_visi.setText(String.valueOf(vis) + " nmi");
				}
		        //---------- 
				if (ptide != -999.99F) {
			      	bf_block_data = bf_block_data.concat("Tide (ft) " + String.valueOf(ptide) + "\n");
					si_wave.appendText("\nTide " + String.valueOf(ptide) + " ft");
				}
				
				// Each station's summary ends with a blank line; res, the joined summary, is what
				// text mode shows.
				bf_block_data = bf_block_data.concat("\n");
				res = res.concat(bf_block_data);
		        //-----------------
				MWX_DisplayItem di = new MWX_DisplayItem();
		    	di.name = bf_block_name;
		    	di.data = bf_block_data;
		    	// Ids starting above '<' (letters) get DATA_USAWXSTATION, and digit ids get DATA_BUOY.
		    	if (q.charAt(0) > '<')
		    		di.data_type = MWX_Buoy_View.DATA_USAWXSTATION;
		    	else
		    		di.data_type = MWX_Buoy_View.DATA_BUOY;
				MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
				if (has_date_dat) bv.addDataItem(si_date);
				if (has_wind_dat) bv.addDataItem(si_wind);
				if (has_wave_dat) bv.addDataItem(si_wave);
				if (has_pres_dat) bv.addDataItem(si_pres);
				if (has_temp_dat) bv.addDataItem(si_temp);
				if (has_visi_dat) bv.addDataItem(si_visi);
				
				if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
					((LinearLayout)the_view).addView(bv);
	        }
	   }
		return res;
	}
	

	/**
	 * Bands use strict greater-than, so exactly 20 gives rain_light and exactly 5 gives blank.
	 */
	private int getRainIcon(float rain) {
		if (rain > 20) return R.drawable.rain_heavy;
		if (rain > 10) return R.drawable.rain_light;
		if (rain > 5) return R.drawable.rain_drizzle;
		return R.drawable.blank;
	}
	
	/**
	 * Strict bands: for example 10.0 gives temp_cold and 0 or below gives temp_freezing.
	 */
	private int getTempIcon(float temp) {
		if (temp > 38) return R.drawable.temp_boiling;
		if (temp > 30) return R.drawable.temp_hot;
		if (temp > 20) return R.drawable.temp_warm;
		if (temp > 10) return R.drawable.temp_cool;
		if (temp > 0) return R.drawable.temp_cold;
		return R.drawable.temp_freezing;
	}

	/**
	 * Strict bands in metres: for example 3.0 gives seas_waves and 1.0 or less gives seas_calm.
	 */
	private int getWaveIcon(float wave) {
		if (wave > 5) return R.drawable.seas_huge;
		if (wave > 3) return R.drawable.seas_large;
		if (wave > 2) return R.drawable.seas_waves;
		if (wave > 1) return R.drawable.seas_rippled;
		return R.drawable.seas_calm;
	}
	/**
	 * Sixteen 22.5-degree sectors centred on each compass point. For example 200 falls in
	 * 191.25..213.75 and gives SSW, 350 wraps to N, and any negative value gives N.
	 */
	private String getWindDir(float wdir) {
		if (wdir < 11.25) return "N";
		if (wdir < 33.75) return "NNE";
		if (wdir < 56.25) return "NE";
		if (wdir < 78.75) return "ENE";
		if (wdir < 101.25) return "E";
		if (wdir < 123.75) return "ESE";
		if (wdir < 146.25) return "SE";
		if (wdir < 168.75) return "SSE";
		if (wdir < 191.25) return "S";
		if (wdir < 213.75) return "SSW";
		if (wdir < 236.25) return "SW";
		if (wdir < 258.75) return "WSW";
		if (wdir < 281.25) return "W";
		if (wdir < 303.75) return "WNW";
		if (wdir < 326.25) return "NW";
		if (wdir < 348.75) return "NNW";
		return "N";
	}
	
	/**
	 * Strict bands in knots: for example 20 gives wind_moderate, 21 gives wind_strong, and 5 or
	 * less gives blank.
	 */
	private int getWindIcon(float wind) {
		if (wind > 34) return R.drawable.wind_storm;
		if (wind > 20) return R.drawable.wind_strong;
		if (wind > 10) return R.drawable.wind_moderate;
		if (wind > 5) return R.drawable.wind_light;
		return R.drawable.blank;
	}
	
	/**
	 * Rejects positions holding the -999.99 sentinel, then checks the latitude and longitude box
	 * for the filter number. Bounds are inclusive, and a filter with no case accepts any known
	 * position.
	 */
	boolean isBuoyInRange(float buoy_lat, float buoy_long, int filter) {
		if (buoy_lat == -999.99F)
			return false;
		if (buoy_long == -999.99F)
			return false;
		//---------
		switch (filter) {
        // Cases 1 and 11, 5 and 13, 7 and 15, 8 and 16, and 9 and 17 use identical boxes.
        case 1:
        	if(buoy_long > -129)
        		return false;
        	if(buoy_long < -180)
        		return false;
        	if(buoy_lat > 90)
        		return false;
        	if(buoy_lat < (float) 54.6)
        		return false;
			break;
        case 2:
        	if(buoy_long > -119)
        		return false;
        	if(buoy_long < -150)
        		return false;
        	if(buoy_lat > (float) 54.62)
        		return false;
        	if(buoy_lat < (float) 48.23)
        		return false;
			break;
        case 3:
        	if(buoy_long > -121)
        		return false;
        	if(buoy_long < -150)
        		return false;
            if(buoy_lat > 49)
            	return false;
            if(buoy_lat < (float) 46.13)
            	return false;
			break;
        case 4:
        	if(buoy_long > -122)
        		return false;
        	if(buoy_long < -150)
        		return false;
            if(buoy_lat > (float) 46.31)
            	return false;
            if(buoy_lat < 42)
            	return false;
			break;
        case 5:
        	if(buoy_long > -116)
        		return false;
        	if(buoy_long < -150)
        		return false;
            if(buoy_lat > 42)
            	return false;
            if(buoy_lat < 32)
            	return false;
			break;
        case 6:
        	if(buoy_long > -35)
        		return false;
        	if(buoy_long < (float) -66.7)
        		return false;
        	if(buoy_lat > 60)
        		return false;
        	if(buoy_lat < (float) 41.5)
        		return false;
			break;
        case 7:
        	if(buoy_long > -58)
        		return false;
        	if(buoy_long < (float) -78.5)
        		return false;
        	if(buoy_lat > (float) 45.2)
        		return false;
        	if(buoy_lat < (float) 36.55)
        		return false;
			break;
        case 8:
        	if(buoy_long > -70)
        		return false;
        	if(buoy_long < -82)
        		return false;
        	if(buoy_lat > (float) 36.55)
        		return false;
        	if(buoy_lat < 24)
        		return false;
			break;
        case 9:
        	if(buoy_long > -81)
        		return false;
        	if(buoy_long < -99)
        		return false;
        	if(buoy_lat > 31)
        		return false;
        	if(buoy_lat < 24)
        		return false;
			break;
        case 10:
        	if(buoy_long > -43)
        		return false;
        	if(buoy_long < -141)
        		return false;
        	if(buoy_lat > 90)
        		return false;
        	if(buoy_lat < 60)
        		return false;
			break;
        case 11:
        	if(buoy_long > -129)
        		return false;
        	if(buoy_long < -180)
        		return false;
        	if(buoy_lat > 90)
        		return false;
        	if(buoy_lat < (float) 54.6)
        		return false;
			break;
        case 12:
        	if(buoy_long > -116)
        		return false;
        	if(buoy_long < -150)
        		return false;
            if(buoy_lat > 49)
            	return false;
            if(buoy_lat < 42)
            	return false;
			break;
        case 13:
        	if(buoy_long > -116)
        		return false;
        	if(buoy_long < -150)
        		return false;
            if(buoy_lat > 42)
            	return false;
            if(buoy_lat < 32)
            	return false;
			break;
        case 14:
        	if(buoy_long > -75)
        		return false;
        	if(buoy_long < -93)
        		return false;
        	if(buoy_lat > 49)
        		return false;
        	if(buoy_lat < 41)
        		return false;
			break;
        case 15:
        	if(buoy_long > -58)
        		return false;
        	if(buoy_long < (float) -78.5)
        		return false;
        	if(buoy_lat > (float) 45.2)
        		return false;
        	if(buoy_lat < (float) 36.55)
        		return false;
			break;
        case 16:
        	if(buoy_long > -70)
        		return false;
        	if(buoy_long < -82)
        		return false;
        	if(buoy_lat > (float) 36.55)
        		return false;
        	if(buoy_lat < 24)
        		return false;
			break;
        case 17:
        	if(buoy_long > -81)
        		return false;
        	if(buoy_long < -99)
        		return false;
        	if(buoy_lat > 31)
        		return false;
        	if(buoy_lat < 24)
        		return false;
			break;
        case 18:
        	if(buoy_long > -98)
        		return false;
        	if(buoy_long < -120)
        		return false;
        	if(buoy_lat > (float) 32.4)
        		return false;
        	if(buoy_lat < 10)
        		return false;
			break;
        case 19:
        	if(buoy_long > -84)
        		return false;
        	if(buoy_long < -98)
        		return false;
        	if(buoy_lat > (float) 25.8)
        		return false;
        	if(buoy_lat < (float) 17.5)
        		return false;
			break;
        case 20:
        	if(buoy_long > -50)
        		return false;
        	if(buoy_long < -79)
        		return false;
        	if(buoy_lat > 25)
        		return false;
        	if(buoy_lat < 10)
        		return false;
			break;
		}
		// Reached for any filter value with no case, or when the position lies inside the chosen
		// box.
		return true;
	}



	//=======================================================================
	//=======================================================================
	//                      GREENLAND ENGLISH FORECASTS
	//=======================================================================
	//=======================================================================

	private String stripHtmlGldf(String inputline) {
		// Same <pre> cut as stripHtmlCanf; "" if either tag is missing.
		int tag1 = inputline.indexOf("<pre>");
		int tag2 = inputline.indexOf("</pre>");
		if (tag1 >= 0 && tag2 >= 5)
			return inputline.substring(tag1+5,tag2);
		else
			return "";
	}
	
	/**
	 * Returns the stripped text as is; no cards are made for this format.
	 */
	private String processGreenlandForecast(String inputline) {
		return inputline;
	}

	private String stripHtmlGlde(String inputline) {
		// "<dmi>" is five characters, so the result starts right after the opening tag.
		int tag1 = inputline.indexOf("<dmi>");
		int tag2 = inputline.indexOf("</dmi>");
		if (tag1 >= 0 && tag2 >= 5)
			return inputline.substring(tag1+5,tag2);
		else
			return "";
	}
	
	private String processGreenlandEnglish(String inputline) {
		// Walks the elements in order, cutting inputline at each closing tag so later searches
		// find only later elements. It builds a date card with optional warnings, a synopsis card,
		// then one card per forecast area with optional waves and ice.
		int tag1 = inputline.indexOf("<dato");
		int tag2 = inputline.indexOf("</dato>");
		String name;
		String block; int k; int l; String fdata;

		//------- Date heading
		if (tag2 > tag1) {
			// Each +N offset equals the length of the searched tag prefix, so block starts at that
			// tag's attributes or '>'.
			block  = inputline.substring(tag1+5,tag2);
					k = block.indexOf("<text>");
					l = block.indexOf("</text>");
					name = block.substring(k + 6,l);
					// Keeps text from the closing tag on, so the warning and synopsis searches
					// start after the date element.
					inputline = inputline.substring(tag2);
					//-------- Ready to display main heading
					MWX_DisplayItem di = new MWX_DisplayItem();
			    	di.name = name;
			    	di.data_type = MWX_Buoy_View.DATA_GREENFORECAST;
					MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
					//----------- Warning block
					tag1 = inputline.indexOf("<varselforgroenland");
					tag2 = inputline.indexOf("</varselforgroenland>");
					if (tag2 > tag1) {
						block  = inputline.substring(tag1+19,tag2);
						k = block.indexOf("<text>");
						l = block.indexOf("</text>");
						fdata = block.substring(k + 6,l);
						bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"Warnings", fdata,R.drawable.blank));
						inputline = inputline.substring(tag2);
					}
					if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
						((LinearLayout)the_view).addView(bv);
		}
		//----------- Synopsis
		tag1 = inputline.indexOf("<oversigttidspunkt");
		tag2 = inputline.indexOf("</oversigttidspunkt>");
		if (tag2 > tag1) {
			block  = inputline.substring(tag1+18,tag2);
			k = block.indexOf("<text>");
			l = block.indexOf("</text>");
			name = block.substring(k + 6,l);
			inputline = inputline.substring(tag2);
			//-------- Ready to display main heading
			MWX_DisplayItem di = new MWX_DisplayItem();
	    	di.name = name;
	    	di.data_type = MWX_Buoy_View.DATA_GREENFORECAST;
			MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
			//----------- Synopsis block
			tag1 = inputline.indexOf("<oversigt");
			tag2 = inputline.indexOf("</oversigt>");
			if (tag2 > tag1) {
				block  = inputline.substring(tag1+9,tag2);
				k = block.indexOf("<text>");
				l = block.indexOf("</text>");
				fdata = block.substring(k + 6,l);
				bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"Synopsis", fdata,R.drawable.blank));
				inputline = inputline.substring(tag2);
			}
			if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
				((LinearLayout)the_view).addView(bv);
		}
		// Each pass reads one area; the loop ends when ten or fewer characters remain or no
		// ordered pair of area tags is left.
		while(inputline.length() > 10) {
			//----------- Forecast blocks
			tag1 = inputline.indexOf("<udsigt");
			tag2 = inputline.indexOf("</udsigt");
			if (tag2 > tag1) {
				//---------- At least one notice to be processed
				block  = inputline.substring(tag1+7,tag2);
				// The area name is the single-quoted name attribute, taken from "name='" up to
				// "'>".
				name = block.substring(block.indexOf("name='") + 6,block.indexOf("'>"));
				fdata = block.substring(block.indexOf("<text>") + 6,block.indexOf("</text>"));
				// Cutting here makes the wave and ice searches look only after this area.
				inputline = inputline.substring(tag2);
				//-------- Ready to display main heading
				MWX_DisplayItem di = new MWX_DisplayItem();
		    	di.name = name;
		    	di.data_type = MWX_Buoy_View.DATA_GREENFORECAST;
				MWX_Buoy_View bv = new MWX_Buoy_View(the_view.getContext(),di);
				//------------- The Forecast
				bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"Weather", fdata,R.drawable.blank));
				//----------- Now check for Wave block
				tag1 = inputline.indexOf("<waves");
				tag2 = inputline.indexOf("</waves");
				if (tag2 > tag1) {
					block  = inputline.substring(tag1+6,tag2);
					k = block.indexOf("<text>");
					l = block.indexOf("</text>");
					String sdata = block.substring(k + 6,l);
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"Waves", sdata,R.drawable.blank));
					inputline = inputline.substring(tag2);
				}
				//----------- Now check for Ice block
				tag1 = inputline.indexOf("<ice");
				tag2 = inputline.indexOf("</ice");
				if (tag2 > tag1) {
					block  = inputline.substring(tag1+4,tag2);
					k = block.indexOf("<text>");
					l = block.indexOf("</text>");
					String sdata = block.substring(k + 6,l);
					bv.addDataItem(new MWX_SubItem_View(the_view.getContext(),"Ice", sdata,R.drawable.blank));
					inputline = inputline.substring(tag2);
				}
				if (display_type == MWX_URLinfo.DISPLAY_LINEAR)
					((LinearLayout)the_view).addView(bv);
			} else {
				// Clearing the text ends the loop when no further area is found.
				inputline = "";
			}
		}

		// Returns what is left after the walk, usually a short tail or "", which is what text mode
		// shows.
		return inputline;
	}



}
