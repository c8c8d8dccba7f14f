/*
 * Decides whether a remote version string is newer than the installed versionName. isNewerVersion
 * splits both strings on dots and compares them segment by segment with compareVersion. That
 * helper ranks null or "0" lowest and otherwise orders segments by length first, then as strings.
 * The first differing segment decides; if all shared segments match, the remote version wins only
 * when it has more segments.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
	
	/**
	 * Equal-length segments compare as strings, so "9" < "10" by length and "12" < "13" by
	 * characters; callers use only the sign of the result.
	 */
	private static int compareVersion(String version1  , String version2){
		if((version1 == null || version1.equals("0")) && (version2 == null || version2.equals("0"))){
			return 0;
		} else if (version1 == null || version1.equals("0")){
			return -1;
		} else if (version2 == null || version2.equals("0")){
			return 1;
		}
		if (version1.length() == version2.length()){
			return version1.compareTo(version2);
		}
		return version1.length() - version2.length();
	}
	
	public static String getVersionName(Context context){    
        //通过包管理器获得指定包名包含的信息    
        PackageManager pm = context.getPackageManager();    
        try {    
            //系统中的所有的应用程序在内部都对应一个应用程序对象，封装了应用程序所有的相关信息，包名，版本，ICON等    
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);    
            // PackageInfo 封装了application节点中的所有相关信息    
            return info.versionName;    
        } catch (PackageManager.NameNotFoundException e) {    
            e.printStackTrace();    
        }    
       return "";
      
    }
	
	public static boolean isNewerVersion(Context context, String remoteVersion){
		boolean newer = false;
		if (remoteVersion == null) return false;
		String version = getVersionName(context);
		if (remoteVersion.contains(".") || version.contains(".")){
			// Only the installed version has dots, so just its first segment is compared: remote
			// "2" against "1.5" compares "2" with "1" and counts as newer.
			if (!remoteVersion.contains(".")){
				String vers2 = version.split("\\.")[0];
				if (compareVersion(remoteVersion, vers2) > 0){
					newer = true;
				}
			} else if (!version.contains(".")){
				String vers1 = remoteVersion.split("\\.")[0];
				if (compareVersion(vers1, version) > 0){
					newer = true;
				}
			} else {
				String[] vers1 = remoteVersion.split("\\.");
				String[] vers2 = version.split("\\.");
				int n = Math.min(vers1.length, vers2.length);
				for (int i = 0; i < n; i++){
					int ret = compareVersion(vers1[i], vers2[i]);
					if (ret > 0){
						newer = true;
						break;
					} else if (ret < 0){
						return false;
					}
				}
				// Example: "1.2.1" against "1.2" ties on both shared segments, then wins by having
				// more segments.
				if (!newer && vers1.length > vers2.length){
					newer = true;
				}
			}
		} else if (compareVersion(remoteVersion, version) > 0){
			newer = true;
		}
			
		return newer;
	}
}
