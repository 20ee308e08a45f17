/*
 * Shows one movie's details from the launching intent's extras and lets the user send that movie's
 * address to a TV over a socket held by the application object. onCreate fills in the title, cast,
 * director, description, rating and poster, and keeps the address in movieUrl for the play button.
 * When myAppIconFlag is 1 or 2, the play button first sends a flag-specific code and waits a
 * second. It then sends "URL:" plus the address if the application reports a connection. The
 * options menu opens one of three controller screens, chosen by the same flag.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class MovieActivity extends Activity{

	String movieUrl = null;
	public static final int MENU_CONTROLLER = Menu.FIRST;  
	
	/**
	 * Writes the code exactly as given, with no line terminator, over the application's shared
	 * socket. The writer is never closed here, so the socket's stream stays open for later sends.
	 * Any failure is only printed.
	 */
	private void sendCode(String code) {
		Socket socket;
		socket = ((MyApp) getApplication()).socket;
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream())), true);
			out.write(code);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.movieactivity);
        Button playMovieButton = (Button) findViewById(R.id.playMovieButton);
        playMovieButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flags 1 and 2 each send a different lead code. The one-second sleep puts a gap
				// between that code and the URL message below.
				if (((MyApp) getApplication()).myAppIconFlag == 1) {
					sendCode("16");
					try{
						Thread.sleep(1000);
					}catch (InterruptedException e) {}
				}else if (((MyApp) getApplication()).myAppIconFlag == 2) {
					sendCode("76");
					try{
						Thread.sleep(1000);
					}catch (InterruptedException e) {}
				}
				
				// Only the URL message depends on the connection; the lead code above is sent
				// either way.
				if(((MyApp) getApplication()).isConnected)
				{
				sendCode("URL:"+movieUrl);
				
				Toast.makeText(MovieActivity.this, "请稍候...", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Toast.makeText(MovieActivity.this, "请先连接电视", Toast.LENGTH_SHORT).show();
				}
			}
		});
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
	    	String title = bundle.getString("title");
	    	String actors = "主演:" + bundle.getString("actors");
	    	String director = "导演:" + bundle.getString("director");
	    	String score = bundle.getString("score");
	    	String desc = bundle.getString("desc");
	    	String url = bundle.getString("url");
	    	// The score must parse as a float. The rating bar gets half of it, so "8.6" shows as
	    	// 4.3 stars.
	    	float fScore = Float.parseFloat(score);
	    	movieUrl =  bundle.getString("movieUrl");
	    	((TextView)findViewById(R.id.title)).setText(title);
	    	((TextView)findViewById(R.id.actors)).setText(actors);
	    	((TextView)findViewById(R.id.director)).setText(director);
	    	((TextView)findViewById(R.id.desc)).setText(desc);
	    	((RatingBar)findViewById(R.id.RatingBar01)).setRating(fScore/2);
	    	((TextView)findViewById(R.id.desc)).setMovementMethod(ScrollingMovementMethod.getInstance());//使TextView可以上下滑动
	    	
			ImageView imageView = (ImageView) findViewById(R.id.ImageView01);
			// A non-null return is shown at once. On null, the logo stands in until imageLoaded
			// supplies the drawable.
			Drawable cachedImage = ((MyApp) getApplication()).asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) findViewById(R.id.ImageView01);
					
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
					
				}
			});
			
			if (cachedImage == null) {
				imageView.setImageResource(R.drawable.logo);
			} else {
				imageView.setImageDrawable(cachedImage);
			}	    	
		}
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		   
		// Adds the only menu entry; its MENU_CONTROLLER id is the one case handled in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, MENU_CONTROLLER, 0, "遥控TV").setIcon(R.drawable.icon_remote);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CONTROLLER:

			Intent itent = new Intent();
			
			
			// Flags 0 and 1 share ControllerActivity, while flags 2 and 3 each open their own
			// controller screen.
			if (((MyApp) getApplication()).myAppIconFlag == 0|| ((MyApp) getApplication()).myAppIconFlag == 1) {
				itent.setClass(MovieActivity.this, ControllerActivity.class);
			}else if(((MyApp) getApplication()).myAppIconFlag == 2){
				itent.setClass(MovieActivity.this, SetboxControllerActivity.class);
			}else if(((MyApp) getApplication()).myAppIconFlag == 3){
				itent.setClass(MovieActivity.this, MtkControllerActivity.class);
			}
			
			

			startActivity(itent);

		}
		return super.onOptionsItemSelected(item);
	}
}
