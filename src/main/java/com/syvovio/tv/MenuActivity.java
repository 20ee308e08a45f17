/*
 * Shows a grid of eight entries built from three parallel arrays of screens, icons and labels.
 * Tapping entry i opens screens[i], except entry 0, which opens the remote-control screen chosen
 * by the connected TV type. onResume reloads that type and the title name from the com_huan_tv
 * preferences each time the menu comes back to the front, so a change made in settings shows
 * without recreating the activity. The options menu offers the same remote-control shortcut.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

//启动菜单，九宫格打开各个功能界面
public class MenuActivity extends Activity {

	private static final int MENU_CONTROLLER = Menu.FIRST;
	/**
	 * Index-aligned with images and texts; slot 0 is null because its target depends on the TV
	 * flag.
	 */
	private final Class<?>[] screens = { null, MouseActivity.class, MouseTcpActivity.class, TouchActivity.class,
			ShareActivity.class, SearchActivity.class, SettingActivity.class, ManualActivity.class };
	private final int[] images = { R.drawable.icon_remote, R.drawable.mouse6, R.drawable.wheel, R.drawable.touch,
			R.drawable.tvshare, R.drawable.icon_search, R.drawable.set_icon, R.drawable.manual_icon };
	private final String[] texts = { "遥控器", "鼠标", "TCP鼠标", "触摸板", "多屏分享", "影视搜索", "设置", "使用说明" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menuactivity);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// The loop runs over texts, so all three arrays must keep the same length and order.
		for (int i = 0; i < texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i]);// 图像资源的ID
			map.put("ItemText", texts[i]);
			listItem.add(map);
		}
		GridView grid = (GridView) findViewById(R.id.GridView);
		grid.setAdapter(new SimpleAdapter(this, listItem, R.layout.menuitem,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText }));
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position, which matches the array index.
				startActivity(arg2 == 0 ? controllerIntent() : new Intent(MenuActivity.this, screens[arg2]));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 连接的电视类型（PreConnect和设置界面保存的flag）决定遥控器界面
		((MyApp) getApplication()).myAppIconFlag = Integer.parseInt(getSharedPreferences("com_huan_tv", MODE_PRIVATE).getString("flag", "0").trim());
		((TitleBar) findViewById(R.id.titleBar)).setTitle(getSharedPreferences("com_huan_tv", MODE_PRIVATE).getString("name", "SyvoVio"));
	}

	// Flags 0 and 1 share ControllerActivity, 2 opens SetboxControllerActivity and 3 opens
	// MtkControllerActivity, as the other screens' 遥控TV menu item does.
	private Intent controllerIntent() {
		Intent itent = new Intent();
		// Reads the flag that onResume stored, so it matches the most recent preference read.
		int flag = ((MyApp) getApplication()).myAppIconFlag;
		if (flag == 0 || flag == 1) {
			itent.setClass(MenuActivity.this, ControllerActivity.class);
		} else if (flag == 2) {
			itent.setClass(MenuActivity.this, SetboxControllerActivity.class);
		} else if (flag == 3) {
			itent.setClass(MenuActivity.this, MtkControllerActivity.class);
		}
		return itent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// MENU_CONTROLLER is Menu.FIRST, the same id that onOptionsItemSelected checks.
		menu.add(Menu.NONE, MENU_CONTROLLER, 0, "遥控TV").setIcon(R.drawable.icon_remote);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CONTROLLER) {
			startActivity(controllerIntent());
		}
		return super.onOptionsItemSelected(item);
	}
}
