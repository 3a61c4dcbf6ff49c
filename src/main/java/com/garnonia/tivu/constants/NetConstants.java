package com.garnonia.tivu.constants;

/**
 * Every URL is built from baseIP once, when the class loads. Assigning baseIP later does not
 * change these strings. The system property tivu.baseIP (host, or host:port) overrides it.
 */
public class NetConstants {
	static public String baseIP = System.getProperty("tivu.baseIP", "203.0.113.10");
	
	static public String URLCANALI=
			"http://" + baseIP + "/codeigniter/index/welcome/getcanali/1";
	static public String URLPALINSESTO=
			"http://" + baseIP + "/codeigniter/index/welcome/getpalinsestobit/0/1";
	static public String URLPALINSESTODAILY=
			"http://" + baseIP + "/codeigniter/index/welcome/getpalinsestodaily";
	static public String URLTRAME=
			"http://"+ baseIP +"/codeigniter/index/welcome/getpalinsestotrame/0/1";
	static public String URLGETTRAME=
			"http://"+ baseIP +"/codeigniter/index/welcome/getpalinsestotrama/1";
	static public String URLGETLASTUPDATE=
			"http://"+ baseIP +"/codeigniter/index/welcome/getlastupdate";
	
	static public String ANALYTICS_TRACK_ID= "UA-XXXXXXXX-X";
	
}
