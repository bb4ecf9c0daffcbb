/*
 * Holds four lists of entries with ids: hobbies, professions, areas and user levels.
 */
package com.fensavo.octopus.net.bean;

import java.util.List;

public class GetConstInfo {
	public List<HobbiesList> hobbies;
	public List<professionList> profession;
	public List<areaList> area;
	public List<UserLevelList> userLevel;
	
	/**
	 * Only this nested class is static, so it can be built without a GetConstInfo; the other three
	 * are inner classes.
	 */
	public static class HobbiesList{
		public String name;
		public int id;
	}
	public class professionList{
		public String name;
		public int id;
	}
	public class areaList{
		public String cityName;
		public String stateName;
		public int id;
	}
	public class UserLevelList{
		public String levelName;
		public String levelGold;
		public int id;
	}
}
