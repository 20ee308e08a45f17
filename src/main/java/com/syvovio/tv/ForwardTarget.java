/*
 * Shows a television's name, model and IP address from the starting intent and lets the user
 * rename it. Renaming rewrites a private properties file, with the IP address as the key and the
 * new name as the value; the back button returns to the settings screen.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ForwardTarget extends Activity {
	private Button upBtn,backButton;
	private EditText myET;
	private TextView ipAddr;
	private TextView currName;
	private TextView tvType;
    @Override 
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.updatetvname);
        // The intent must carry extras with tvIp, tvName and type; without extras, bd is null and
        // the getString calls throw.
        Bundle bd = this.getIntent().getExtras();
        final String tvIp = bd.getString("tvIp");
        final String tvName = bd.getString("tvName");
        final String type = bd.getString("type");
	    myET = (EditText)this.findViewById(R.id.myET);
	    currName = (TextView)this.findViewById(R.id.currName);
	    ipAddr = (TextView)this.findViewById(R.id.ipAddr);
	    currName.setText("命名：" + tvName);
	    tvType = (TextView)this.findViewById(R.id.tvType);
	    tvType.setText("型号：" + type);
	    ipAddr.setText("IP地址：" + tvIp);
	    myET.setText(tvName);
        upBtn = (Button)this.findViewById(R.id.upBtn);
        backButton = (Button)this.findViewById(R.id.backButton);
	    upBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					try {
				        upProp(tvIp, myET.getText().toString());
					    // The label changes even when the file write failed, since upProp catches
					    // and logs its own errors.
					    currName.setText("命名：" + myET.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    });
	    backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(ForwardTarget.this, SettingActivity.class);
					ForwardTarget.this.startActivity(intent);
					ForwardTarget.this.finish();
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
			}
	    });
	}
    
    public void saveProp() {
		try {
			// MODE_PRIVATE output replaces the whole file, so only these three default entries
			// remain.
			FileOutputStream fos = openFileOutput("CHTV.properties", MODE_PRIVATE);
			Properties prop = new Properties();
			prop.setProperty("tv0", "客厅");
			prop.setProperty("tv1", "卧室");
			prop.setProperty("tv2", "其他");
			prop.store(fos, "");
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void upProp(String key, String value) {
    	try {
			Properties prop = new Properties();
			// If the file does not exist yet, this throws and the catch skips the write, so
			// nothing is saved.
			FileInputStream fin = openFileInput("CHTV.properties");
			prop.load(fin);
			fin.close();
			Enumeration<?> e = prop.propertyNames();
			// Each existing entry is rewritten with its own value, so only the matching key
			// changes.
			while (e.hasMoreElements()) {
			    String s = (String) e.nextElement();					    
			    if (s.equals(key))
				    prop.setProperty(key, value);
			    else
				    prop.setProperty(s, prop.getProperty(s));
			}
			// Opening for output truncates the file, so this must come after the load and close
			// above.
			FileOutputStream fos = openFileOutput("CHTV.properties", MODE_PRIVATE);
			// Setting the key again adds it when it was absent: with keys a and b loaded and key
			// c, the file ends with a, b and c.
			prop.setProperty(key, value);
			prop.store(fos, "");
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }    	
}
