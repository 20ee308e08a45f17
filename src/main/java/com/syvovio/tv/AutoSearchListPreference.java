/*
 * Builds a list preference from the name and IP lists held by the application object, and runs a
 * search each time the dialog is about to open.
 */
package com.syvovio.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

public class AutoSearchListPreference extends ListPreference {
    Context currentContext = null;
    public ArrayList<String> ips = null;
    public ArrayList<String> names = null;
    public ArrayList<String> flags = null;
    public AutoSearchListPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        currentContext = context;
        // The context must be a SettingActivity whose application is MyApp, or these casts throw;
        // the fields hold references to the application's lists, so changes made to those same
        // lists show up here.
        ips=((MyApp)((SettingActivity)currentContext).getApplication()).ips;
		names=((MyApp)((SettingActivity)currentContext).getApplication()).names;
		flags = ((MyApp)((SettingActivity)currentContext).getApplication()).flags;
    }
    // 每次打开列表前重新搜索，并用搜索结果刷新选项
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	((MyApp)((SettingActivity)currentContext).getApplication()).autoSearch(); 
        // Entries and values pair up by index, so names and ips must keep the same length and
        // order.
        CharSequence[] entries = names.toArray(new CharSequence[names.size()]);
        CharSequence[] entryvalues = ips.toArray(new CharSequence[ips.size()]); 
        setEntries(entries);
        setEntryValues(entryvalues);
        super.onPrepareDialogBuilder(builder);
    }
}
