/*
 * Loads the master list from a raw resource of tab-separated lines into the_list, then answers
 * menu queries against it. buildList must run before any query. Each line with at least 15 fields
 * becomes an MWX_DataItem, and its text codes are mapped to the SOURCEURL_ and OUTFILE_ constants.
 * The type, region, group and item lists drill down by id, skipping a row whose id equals the last
 * kept one, so they rely on rows with equal ids sitting together. Favourite and archive lists are
 * filtered by id through MWX_FavsList.
 */
package ca.syverex.marinewx;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MWX_DataList
{
	/**
	 * Source URL codes; MWX_DataDisplay.processURL fills dates for CANRAD, CANPRECIP and CANICE.
	 */
	public static final int SOURCEURL_OK = 0;
	public static final int SOURCEURL_CANRAD = 1;
	public static final int SOURCEURL_CANPRECIP = 2;
	public static final int SOURCEURL_CANICE = 3;
	public static final int SOURCEURL_NOTOK = 4;
	
	/**
	 * Output codes taken from field 14; MWX_DataDisplay sends IMG to image output, most others to
	 * linear output and the rest to text.
	 */
	public static final int OUTFILE_TXT = 0;
	public static final int OUTFILE_IMG = 1;
	public static final int OUTFILE_CANF = 2;
	public static final int OUTFILE_USAF = 3;
	public static final int OUTFILE_CANL = 4;
	public static final int OUTFILE_CANW = 5;
	public static final int OUTFILE_BUOY = 6;
	public static final int OUTFILE_USAW = 7;
	public static final int OUTFILE_MEXF = 8;
	public static final int OUTFILE_MEXW = 9;
	public static final int OUTFILE_HELP = 10;
	public static final int OUTFILE_CANB = 11;
	public static final int OUTFILE_USAD = 12;
	public static final int OUTFILE_USAT = 13;
	public static final int OUTFILE_GLDF = 14;
	public static final int OUTFILE_GLDE = 15;

	public List<MWX_DataItem> the_list;
	
	public MWX_DataList()
	{
		the_list = new ArrayList<MWX_DataItem>();
	}
	
	/**
	 * Result follows the_list order, not the order the favourites were added.
	 */
	public List<MWX_DataItem> getFavsList(MWX_FavsList favs_list)
	{
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			
			if (favs_list.isFav(dd.id_item) >= 0)
				the_output_list.add(dd);
		}
		
		return the_output_list;
	}

	public List<MWX_DataItem> getArchivesList(MWX_FavsList favs_list)
	{
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			
			if (favs_list.isArchive(dd.id_item) >= 0)
				the_output_list.add(dd);
		}
		
		return the_output_list;
	}

	/**
	 * Returns the first row of each run of equal id_type, so that row's name_type labels the
	 * entry. Because last_type starts at 0, leading rows with id_type 0 are never returned, and
	 * types 1,1,2,1 yield three rows.
	 */
	public List<MWX_DataItem> getTypeList()
	{
		int last_type = 0;
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			if (dd.id_type != last_type)
			{
				the_output_list.add(dd);
				last_type = dd.id_type;
			}
		}
		
		return the_output_list;
	}
	
	/**
	 * Rows of other types don't reset last_id_region, so region 3 rows split by another type's
	 * rows appear only once.
	 */
	public List<MWX_DataItem> getRegionList(int id_type)
	{
		int last_id_region = 0;
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			if (dd.id_type == id_type && dd.id_region != last_id_region)
			{
				the_output_list.add(dd);
				last_id_region = dd.id_region;
			}
		}
		
		return the_output_list;
	}

	public List<MWX_DataItem> getGroupList(int id_type,
	                                       int id_region)
	{
		int last_id_group = 0;
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			if (dd.id_type == id_type &&
			    dd.id_region == id_region &&
			    dd.id_group != last_id_group)
			{
				the_output_list.add(dd);
				last_id_group = dd.id_group;
			}
		}
		
		return the_output_list;
	}

	public List<MWX_DataItem> getItemList(int id_type,
	                                      int id_region,
	                                      int id_group)
	{
		int last_id_item = 0;
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			if (dd.id_type == id_type &&
			    dd.id_region == id_region &&
			    dd.id_group == id_group &&
			    dd.id_item != last_id_item)
			{
				the_output_list.add(dd);
				last_id_item = dd.id_item;
			}
		}
		
		return the_output_list;
	}

	/**
	 * Returns at most one row: the first one matching all four ids, or an empty list.
	 */
	public List<MWX_DataItem> getDataList(int id_type,
	                                      int id_region,
	                                      int id_group,
	                                      int id_item)
	{
		List<MWX_DataItem> the_output_list = new ArrayList<MWX_DataItem>();
		MWX_DataItem dd;
		
		for (int i = 0; i < the_list.size(); i++)
		{
			dd = the_list.get(i);
			if (dd.id_type == id_type &&
			    dd.id_region == id_region &&
			    dd.id_group == id_group &&
			    dd.id_item == id_item)
			{
				the_output_list.add(dd);
				return the_output_list;
			}
		}
		
		return the_output_list;
	}
	
	/**
	 * An IOException stops reading silently and keeps the lines already added.
	 */
	public void buildList(Context ctx)
	{
		try 
		{
	    		InputStream the_master = ctx.getResources().openRawResource(R.raw.mwx_master);
				BufferedReader in = new BufferedReader(new InputStreamReader(the_master));
				String line;
				while ((line = in.readLine()) != null)
				{    
					addLine("".concat(line));
				}
				in.close();
			} catch (IOException e) { }
	}
	
	private void addLine(String line)
	{
		MWX_DataItem item;
		// Fields 0-7 are ids and names for type, region, group and item, 8 is the URL, 9 the
		// source URL kind, 10-13 OK flags and 14 the output kind. split drops trailing empty
		// fields, so a line whose last columns are blank can fall below 15 fields and be skipped.
		String[] parse_line = line.split("\t");

		if (parse_line.length >= 15)
		{
			item = new MWX_DataItem();
			item.id_type = Integer.parseInt(parse_line[0]);
			item.name_type = parse_line[1];
			item.id_region = Integer.parseInt(parse_line[2]);
			item.name_region = parse_line[3];
			item.id_group = Integer.parseInt(parse_line[4]);
			item.name_group = parse_line[5];
			item.id_item = Integer.parseInt(parse_line[6]);
			item.name_item = parse_line[7];
			item.data_url = parse_line[8];
			
			if (parse_line[9].equals("OK"))
				item.sourceurl_type = SOURCEURL_OK;
			else if (parse_line[9].equals("CAN_RADAR"))
				item.sourceurl_type = SOURCEURL_CANRAD;
			else if (parse_line[9].equals("CAN_PRECIP"))
				item.sourceurl_type = SOURCEURL_CANPRECIP;
			else if (parse_line[9].equals("CAN_ICE"))
				item.sourceurl_type = SOURCEURL_CANICE;
			else
				item.sourceurl_type = SOURCEURL_NOTOK;

			if (parse_line[10].equals("OK"))
				item.sourceurl_pm = SOURCEURL_OK;
			else
				item.sourceurl_pm = SOURCEURL_NOTOK;

			if (parse_line[11].equals("OK"))
				item.sourcedata_type = SOURCEURL_OK;
			else
				item.sourcedata_type = SOURCEURL_NOTOK;
			
			if (parse_line[12].equals("OK"))
				item.sourcedata_pm = SOURCEURL_OK;
			else
				item.sourcedata_pm = SOURCEURL_NOTOK;
			
			if (parse_line[13].equals("OK"))
				item.outfile_type = OUTFILE_TXT;
			else
				item.outfile_type = SOURCEURL_NOTOK;
			
			if (parse_line[14].equals("IMAGE"))
				item.outdata_type = OUTFILE_IMG;
			else if (parse_line[14].equals("HELP"))
				item.outdata_type = OUTFILE_HELP;
			else if (parse_line[14].equals("CAN_FORECAST"))
				item.outdata_type = OUTFILE_CANF;
			else if (parse_line[14].equals("USA_FORECAST"))
				item.outdata_type = OUTFILE_USAF;
			else if (parse_line[14].equals("MEX_FORECAST"))
				item.outdata_type = OUTFILE_MEXF;
			else if (parse_line[14].equals("CAN_LIGHTHOUSE"))
			{
				// Lighthouse, USA weather and buoy rows read field 12 as a number into
				// sourcedata_pm, replacing the OK/NOTOK code set above; a non-numeric value throws
				// NumberFormatException.
				item.outdata_type = OUTFILE_CANL;
				item.sourcedata_pm = Integer.parseInt(parse_line[12].trim());
			}
			else if (parse_line[14].equals("CAN_WX"))
				item.outdata_type = OUTFILE_CANW;
			else if (parse_line[14].equals("CAN_BUOY"))
				item.outdata_type = OUTFILE_CANB;
			else if (parse_line[14].equals("MEX_WX"))
				item.outdata_type = OUTFILE_MEXW;
			else if (parse_line[14].equals("USA_TROPICAL"))
				item.outdata_type = OUTFILE_USAT;
			else if (parse_line[14].equals("USA_DISCUSSION"))
				item.outdata_type = OUTFILE_USAD;
			else if (parse_line[14].equals("GREENLAND_FORECAST"))
				item.outdata_type = OUTFILE_GLDF;
			else if (parse_line[14].equals("GREENLAND_ENGLISH"))
				item.outdata_type = OUTFILE_GLDE;
			else if (parse_line[14].equals("USA_WX"))
			{
				item.outdata_type = OUTFILE_USAW;
				item.sourcedata_pm = Integer.parseInt(parse_line[12].trim());
			}
			else if (parse_line[14].equals("BUOY"))
			{
				item.outdata_type = OUTFILE_BUOY;	
				item.sourcedata_pm = Integer.parseInt(parse_line[12].trim());	
			}
			else
				item.outdata_type = SOURCEURL_OK;

			addItem(item);
		}
		
		return;
	}
	
    private void addItem(MWX_DataItem item)
    {
    	the_list.add(item);
    }	
	
}
