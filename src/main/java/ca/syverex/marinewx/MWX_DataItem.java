/*
 * Plain record for one master-list line: four levels of ids and names, the data URL, and the
 * source and output codes MWX_DataList assigns while parsing.
 */
package ca.syverex.marinewx;

public class MWX_DataItem
{
	public int id_type = 0;
	public int id_region = 0;
	public int id_group = 0;
	public int id_item = 0;

	public String name_type = "";
	public String name_region = "";
	public String name_group = "";
	public String name_item = "";
	
	public String data_url = "";
	public int sourceurl_type = 0;
	public int sourceurl_pm = 0;
	public int sourcedata_type = 0;
	public int sourcedata_pm = 0;
	public int outfile_type = 0;
	public int outdata_type = 0;
	
	public boolean is_fav = false;
	public boolean is_archive = false;
	
}
