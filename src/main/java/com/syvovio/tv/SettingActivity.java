/*
 * Shows the preference screen, pre-fills the server address field with the device's own network
 * prefix, and reacts to three preferences through one shared change listener. Editing setIP or
 * choosing from autoSearchIP hands the value to MyApp to connect, and sets connectOk when MyApp
 * then reports isConnected. Choosing from editTvName looks the address up in MyApp's parallel
 * lists and opens ForwardTarget. getLocalIpAddress supplies the prefix used at startup.
 */
package com.syvovio.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SettingActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		EditTextPreference mEditText = (EditTextPreference) findPreference("setIP");
		String ipadr = getLocalIpAddress();
		// no IPv4 address when the device has no network
		if (ipadr != null) {
			// Keeps everything up to and including the last dot, so a four-part address a.b.c.d
			// becomes a.b.c. and the user only has to type the last part.
			ipadr = ipadr.substring(0, ipadr.lastIndexOf(".") + 1);
			mEditText.setText(ipadr);
		}
		Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Keys are compared ignoring case; a key that matches none of the three branches
				// goes straight to return false.
				if (preference.getKey().equalsIgnoreCase("setIP")) {
					String serverIp = newValue.toString();
					// connect to SocketServer
					((MyApp) getApplication()).PreConnect(serverIp);
					((MyApp) getApplication()).socketConnect(serverIp);
					if (((MyApp) getApplication()).isConnected)
						((MyApp) getApplication()).connectOk = true;
				} else if (preference.getKey().equalsIgnoreCase("autoSearchIP")) {
					String serverIp = newValue.toString();

					// ips, names, flags and types are read at the same index, so the other three
					// lists must be at least as long as ips; the loop does not stop at a match, so
					// with duplicate addresses the last match's details are the ones saved.
					for (int i = 0; i < ((MyApp) getApplication()).ips.size(); i++) {
						if (((MyApp) getApplication()).ips.get(i).equals(serverIp)) {
							SharedPreferences.Editor editor = getSharedPreferences("com_huan_tv", Context.MODE_PRIVATE).edit();
							editor.putString("ip", ((MyApp) getApplication()).ips.get(i));
							editor.putString("name", ((MyApp) getApplication()).names.get(i));
							editor.putString("flag", ((MyApp) getApplication()).flags.get(i));
							editor.putString("types", ((MyApp) getApplication()).types.get(i));
							editor.commit();
						}
					}
					((MyApp) getApplication()).socketConnect(serverIp);
					if (((MyApp) getApplication()).isConnected)
						((MyApp) getApplication()).connectOk = true;

				} else if (preference.getKey().equalsIgnoreCase("editTvName")) {
					String tvIp = newValue.toString();
					String tvName = "", tvType = "";
					// If no entry matches, tvName and tvType stay empty strings and are still
					// passed on.
					for (int i = 0; i < ((MyApp) getApplication()).ips.size(); i++) {
						if (((MyApp) getApplication()).ips.get(i).equals(tvIp)) {

							tvName = ((MyApp) getApplication()).names.get(i).toString();
							tvType = ((MyApp) getApplication()).types.get(i).toString();
						}
					}
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, ForwardTarget.class);
					intent.putExtra("tvIp", tvIp);
					intent.putExtra("type", tvType);
					intent.putExtra("tvName", tvName);
					startActivity(intent);
					// Finishing here means going back from ForwardTarget does not return to this
					// screen.
					SettingActivity.this.finish();
				}

				// Returning false tells the framework not to store newValue as the preference's
				// value, in every branch.
				return false;
			}
		};

		findPreference("setIP").setOnPreferenceChangeListener(listener);
		findPreference("autoSearchIP").setOnPreferenceChangeListener(listener);
		findPreference("editTvName").setOnPreferenceChangeListener(listener);

	}

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String retusrstr = inetAddress.getHostAddress().toString();
						// Text containing a dot is taken as an IPv4 address, since IPv6 text uses
						// colons; the first such non-loopback address found wins.
						if (retusrstr.contains(".")) {
							return retusrstr;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		// Reached when no interface has a matching address or the interface enumeration throws.
		return null;
	}

}
