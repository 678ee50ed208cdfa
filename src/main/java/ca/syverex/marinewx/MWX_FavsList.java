/*
 * Keeps two ordered lists of item ids, favourites and archives, each free of duplicates. Each list
 * is stored in SharedPreferences as one tab-separated string, under the keys favs and archives.
 * loadList adds to whatever is already held, using the same duplicate check. isFav and isArchive
 * return the index or -1, and the remove methods use that index as the position.
 */
package ca.syverex.marinewx;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MWX_FavsList
{
	public List<Integer> the_favs;
	public List<Integer> the_archives;
	
	public MWX_FavsList()
	{
		the_favs = new ArrayList<Integer>();
		the_archives = new ArrayList<Integer>();
	}

	public void loadList(SharedPreferences prefs)
	{
		String s="";
		String[] split_favs;
		int i;
		
		if (prefs.contains("favs"))
			s=prefs.getString("favs", "");
		// A missing or empty key adds nothing; a non-numeric entry throws NumberFormatException.
		if (s.length() > 0)
		{
			split_favs = s.split("\t");
			for(i = 0; i < split_favs.length; i++)
			{
				addToFavs(Integer.parseInt(split_favs[i]));
			}
		}

		s="";
		if (prefs.contains("archives"))
			s=prefs.getString("archives", "");
		if (s.length() > 0)
		{
			split_favs = s.split("\t");
			for(i = 0; i < split_favs.length; i++)
			{
				addToArchives(Integer.parseInt(split_favs[i]));
			}
		}
	}
	
	/**
	 * Joins ids with tabs, so 12, 7 and 30 are stored as those three numbers separated by tabs. An
	 * empty list stores an empty string, which loadList reads back as no ids.
	 */
	public void saveList(SharedPreferences prefs)
	{
		String s = "";
		String b;
		int i;
		
		for (i = 0; i < the_favs.size(); i++)
		{
			b = "".concat(String.valueOf(the_favs.get(i)));
			if (i > 0)
				s = s.concat("\t");
			s = s.concat(b);
		}
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("favs", s);
	    editor.commit();
	    
	    s = "";
		for (i = 0; i < the_archives.size(); i++)
		{
			b = "".concat(String.valueOf(the_archives.get(i)));
			if (i > 0)
				s = s.concat("\t");
			s = s.concat(b);
		}

		// The same editor is reused: favs is committed first, then archives in a second commit.
		editor.putString("archives", s);
	    editor.commit();
	}	
	
	public void addToFavs(int id_item)
	{
		// Check if already added
		if (isFav(id_item) >= 0)
			return;
		the_favs.add(id_item);
	}
	
	public void addToArchives(int id_item)
	{
		// Check if already added
		if (isArchive(id_item) >= 0)
			return;
		the_archives.add(id_item);
	}

	public void removeFromFavs(int id_item)
	{
		int pos = isFav(id_item);
		if (pos < 0)
			return;
		
		// pos is an int, so this calls List.remove(int) by index, not remove(Object).
		the_favs.remove(pos);
	}

	public void removeFromArchives(int id_item)
	{ 
		int pos = isArchive(id_item);
		if (pos < 0)
			return;
		
		the_archives.remove(pos);
	}
	
	public int isFav(int id_item)
	{
		int i;
		for (i = 0; i < the_favs.size(); i++)
			if (the_favs.get(i) == id_item)
				return i;
		
		return -1;
	}	

	public int isArchive(int id_item)
	{
		int i;

		for (i = 0; i < the_archives.size(); i++)
			if (the_archives.get(i) == id_item)
				return i;

		return -1;
	}	
}
