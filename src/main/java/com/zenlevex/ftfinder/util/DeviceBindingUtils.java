/*
 * Treats a device as bound when the stored binding id is non-null and non-empty; clearing stores
 * an empty string, which isBound then reads as unbound.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;

import com.zenlevex.ftfinder.device.UserManager;

public class DeviceBindingUtils {
	
	public static boolean isBound(Context ctx){
		String deviceId = UserManager.getInstance().getBinding().getDeviceId(ctx);
		if(deviceId == null || deviceId.equals(""))
			return false;
		else 
			return true;
	}

	public static void clearBinding(Context ctx) {
		UserManager.getInstance().getBinding().setDeviceId(ctx, "");
	}
}
