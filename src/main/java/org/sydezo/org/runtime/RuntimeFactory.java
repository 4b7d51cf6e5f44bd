package org.sydezo.org.runtime;

import java.util.Properties;

/**
 * RuntimeFactory detects the OS and returns the OGR command paths for it.
 * OGR binary are expected to be installed on the system.
 * 
 */
class RuntimeFactory
{
	public enum OSTYPE {
		LINUX,WINDOWS,MAC,UNKNOWN
	}
	
	/**
	 * Detect the OS from the "os.name" system property.
	 * @return OSTYPE
	 */
	public static final OSTYPE getOS(){
		// Matched by prefix, so "Windows ..." gives WINDOWS and "Mac OS X" gives MAC. Other names
		// give UNKNOWN.
		Properties prp = System.getProperties();
		String strOS = prp.getProperty("os.name");
		if(strOS.startsWith("Win")){
			return OSTYPE.WINDOWS;
		}else if(strOS.startsWith("Lin")){
			return OSTYPE.LINUX;
		}else if(strOS.startsWith("Mac")){
			return OSTYPE.MAC;
		}
		
		return OSTYPE.UNKNOWN;
	}
	/**
	 * Retrieve the OGR binary according to the OS.
	 * @param command: the command whose we have to retrieve the path
	 * @return String path of the binary on the system, null if unknown.
	 */
	public static  String getCommandPath(String command){
		
		// default install paths; other OS or commands give null.
		OSTYPE os = getOS();
		
		// Command names match case-insensitively. Only Linux and Mac have fixed paths. WINDOWS,
		// UNKNOWN and any other command give null, which callers turn into an IOException or a
		// silent return.
		if(command.equalsIgnoreCase("ogrinfo")){
			if(os.equals(OSTYPE.LINUX)){
				return "/usr/bin/ogrinfo";
			}else if(os.equals(OSTYPE.MAC)){
				return "/usr/local/bin/ogrinfo";
			}else{
				return null;
			}
		}else if(command.equalsIgnoreCase("ogr2ogr")){
			if(os.equals(OSTYPE.LINUX)){
				return "/usr/bin/ogr2ogr";
			}else if(os.equals(OSTYPE.MAC)){
				return "/usr/local/bin/ogr2ogr";
			}else{
				return null;
			}
		}else {
			return null;
		}
		
	}



}
