/*
 * Returns an identifier for the device. It tries the ANDROID_ID secure setting first, then the
 * telephony device id, and if both are null it falls back to a new random UUID that changes on
 * each call.
 */
package com.drarilia.lingtong.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceId 
{
	protected static final String PREFS_DEVICE_ID = "device_id";
    private Context context;
	public DeviceId(Context mcontext)
	{
		context = mcontext;
	}
	public String getDeviceId()
	{
            String mDeviceID = null;
			if (mDeviceID == null) 
			{
			    mDeviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			    if (mDeviceID == null)
			    {
			        // Reading the telephony device id needs the phone-state permission on the
			        // device.
			        final TelephonyManager tm1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			        mDeviceID = tm1.getDeviceId();
			        if (mDeviceID == null) 
			        {
			            mDeviceID = UUID.randomUUID().toString();
			        }
			    }
			} 
			return mDeviceID;
		}
}
