/*
 * Shows a list of TVs whose entries come from the application's names list and whose values come
 * from its ips list. Entries are rebuilt each time the dialog opens, so later changes to those
 * lists show up.
 */
package com.syvovio.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

public class upDateTVNameListPreference extends ListPreference {

	Context currentContext = null;
	public ArrayList<String> ips = null;
	public ArrayList<String> names = null;
	public ArrayList<String> flags = null;
	
	public upDateTVNameListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		
		// The context must be a SettingActivity, or this cast fails; the lists are read by
		// reference, not copied.
		ips = ((MyApp)((SettingActivity)currentContext).getApplication()).ips;
		names = ((MyApp)((SettingActivity)currentContext).getApplication()).names;		
		flags = ((MyApp)((SettingActivity)currentContext).getApplication()).flags;
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Both arrays come from the lists at opening time and must be set before the parent builds
		// the dialog from them.
		CharSequence[] entries = names.toArray(new CharSequence[names.size()]);
		CharSequence[] entryvalues = ips.toArray(new CharSequence[ips.size()]);
		setEntries(entries);
		setEntryValues(entryvalues);
		super.onPrepareDialogBuilder(builder);
	}
}
