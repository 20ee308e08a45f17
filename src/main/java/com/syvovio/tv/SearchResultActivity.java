/*
 * Shows the movies that match the keyword passed in the intent extra named keyword. onCreate
 * starts a thread that runs search over the network and hands the list to handler. On the main
 * thread, handler either replaces movies and attaches MovieAdapter, or shows a toast and finishes
 * when the list is empty. Each row loads its poster through the shared AsyncImageLoader and tags
 * its ImageView with the poster url, so a late image only lands on a row still showing that movie.
 * Tapping a row copies every KEYS field into a Bundle for MovieActivity.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果界面：向影视资料服务查询关键词，列出找到的影片，点击进入影片详情。
 */
public class SearchResultActivity extends Activity {

	public static final int MENU_CONTROLLER = Menu.FIRST;
	// 影片详情界面读取的各项
	private static final String[] KEYS = { "title", "actors", "director", "score", "desc", "url", "movieUrl" };
	/**
	 * Replaced as a whole by handler and empty until then; both the adapter and the click listener
	 * read it.
	 */
	private ArrayList<HashMap<String, String>> movies = new ArrayList<HashMap<String, String>>();
	private ListView movieListView;

	/**
	 * 配合线程更新UI
	 */
	private final Handler handler = new Handler() {
		// Runs on the main thread, because the Handler was created with no looper argument during
		// field setup, which happens on that thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An unchecked cast that works because only the search thread sends to this handler,
			// and it always sends the list that search returned.
			movies = (ArrayList<HashMap<String, String>>) msg.obj;
			// A failed request leaves the list empty and ends the same way as no match.
			if (movies.size() == 0) {
				Toast.makeText(SearchResultActivity.this, "没有找到相关影片", Toast.LENGTH_LONG).show();
				// The toast is shown before finish, so it still appears after the screen closes.
				SearchResultActivity.this.finish();
				return;
			}
			movieListView.setAdapter(new MovieAdapter());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresultactivity);
		// getExtras must not be null: the starting activity has to supply keyword, or this line
		// throws.
		final String keyword = getIntent().getExtras().getString("keyword");
		((TitleBar) findViewById(R.id.titleBar)).setTitle("搜索:" + keyword);
		movieListView = (ListView) findViewById(R.id.movieListView);
		movieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				Bundle b = new Bundle();
				// position indexes movies directly because the adapter shows them in list order;
				// every key is present because search only adds a movie after reading all of KEYS.
				for (String key : KEYS) {
					b.putString(key, movies.get(position).get(key));
				}
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, MovieActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// Keeps the network call off the main thread; the result reaches the UI only through
		// handler.
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, search(keyword)));
			}
		}.start();
	}

	/**
	 * Asks the movie-guide service named by the manifest meta-data movie_guide_url for
	 * GET search?keyword=... and reads {"movies":[{title, actors, ...}]}. Any failure returns
	 * the movies read so far, usually none.
	 */
	private ArrayList<HashMap<String, String>> search(String keyword) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			// The service base url comes from manifest meta-data and has search?keyword= appended
			// directly, so it must end with a slash (for example a base ending in /api/ gives
			// .../api/search?keyword=...).
			String guideUrl = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("movie_guide_url");
			// URLEncoder turns a space into + and non-ASCII text into UTF-8 percent bytes, so any
			// keyword forms a valid query.
			InputStream in = new URL(guideUrl + "search?keyword=" + URLEncoder.encode(keyword, "UTF-8")).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads in 4 KB chunks until end of stream, then decodes the whole body as UTF-8 at
			// once, so multibyte characters split across chunks stay intact.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("movies");
			for (int i = 0; i < array.length(); i++) {
				JSONObject movie = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				for (String key : KEYS) {
					// getString throws when a key is missing, which stops parsing; movies already
					// added are kept and the rest are dropped.
					map.put(key, movie.getString(key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null; an empty list means either no match or a failure, and handler treats both
		// the same way.
		return list;
	}

	//影片列表，每行是海报和片名
	private class MovieAdapter extends BaseAdapter {

		public int getCount() {
			return movies.size();
		}

		public Object getItem(int position) {
			return movies.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a reused convertView keeps its old poster and tag until they
			// are reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.movielistitem, parent, false);
			}
			((TextView) convertView.findViewById(R.id.movieTitleView)).setText(movies.get(position).get("title"));
			String url = movies.get(position).get("url");
			ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
			// The tag marks which poster a reused row waits for; the callback finds the row by it.
			imageView.setTag(url);
			// Returns a cached poster at once, otherwise returns null while the image loads; the
			// callback then runs on this main thread.
			Drawable cachedImage = ((MyApp) getApplication()).asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {

				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Finds the row by url rather than using imageView, which may have been
					// recycled for another movie by the time the image arrives; if no visible row
					// carries the url, the image is not shown.
					ImageView imageViewByTag = (ImageView) movieListView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImage == null) {
				// The logo stays as a placeholder until the callback runs; a failed load leaves it
				// in place.
				imageView.setImageResource(R.drawable.logo);
			} else {
				imageView.setImageDrawable(cachedImage);
			}
			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Same remote-control shortcut as the menu screen.
		menu.add(Menu.NONE, MENU_CONTROLLER, 0, "遥控TV").setIcon(R.drawable.icon_remote);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CONTROLLER:
			Intent itent = new Intent();
			// Flags 0 and 1 share ControllerActivity, 2 opens SetboxControllerActivity and 3 opens
			// MtkControllerActivity.
			if (((MyApp) getApplication()).myAppIconFlag == 0|| ((MyApp) getApplication()).myAppIconFlag == 1) {
				itent.setClass(SearchResultActivity.this, ControllerActivity.class);
			}else if(((MyApp) getApplication()).myAppIconFlag == 2){
				itent.setClass(SearchResultActivity.this, SetboxControllerActivity.class);
			}else if(((MyApp) getApplication()).myAppIconFlag == 3){
				itent.setClass(SearchResultActivity.this, MtkControllerActivity.class);
			}
			startActivity(itent);
		}
		return super.onOptionsItemSelected(item);
	}
}
