/*
 * Checks whether a package is on the device by scanning PackageManager's installed list, and
 * optionally compares version codes, reporting one of three int codes.
 */
package com.belvozo.sahibpunjabiradio.downloader.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class ApkSearchUtils {
	
	public static int INSTALLED=0;
	public static int UNINSTALLED=1;
	public static int INSTALLED_UPDATE=2;
	
	/**
	 * Returns INSTALLED when the installed versionCode equals or passes the requested one, and
	 * INSTALLED_UPDATE when the requested versionCode is higher.
	 */
	public static int doType(PackageManager pm, String packageName, int versionCode)
	{
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so those
		// count as installed.
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo pi : apps) {

        	String packName = pi.packageName;
        	int packCode =pi.versionCode;
        	// Matches when the requested name ends with the installed one, so "x.com.app" matches
        	// "com.app"; the first match in list order decides.
        	if(packageName.endsWith(packName)){
        		
        		if(versionCode<=packCode)return INSTALLED;
                if(versionCode> packCode)return INSTALLED_UPDATE;
        		
        		
        	}
        	
        }
        return UNINSTALLED;
	}
	
	/**
	 * Same scan without any version check.
	 */
	public static int doType(PackageManager pm, String packageName)
	{
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo pi : apps) {

        	String packName = pi.packageName;
        	
        	if(packageName.endsWith(packName)){
        		
        		
        		
        		return INSTALLED;
                
        	}
        	
        }
        return UNINSTALLED;
	}
}
