/*
 * Scans storage for video files over 600 KB and lists them newest first. Choosing a file lets the
 * user play it on the device or send it to a TV over a socket held in MyApp. A background thread
 * walks the storage roots into fixed 500-slot parallel arrays. Through the handler it sends
 * message 0 to show a progress dialog, then message 1, on which the UI thread sorts the arrays and
 * fills the list. The options menu opens a remote-control activity chosen by MyApp's
 * myAppIconFlag.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class videoActivity extends Activity {
	/**
	 * The three arrays run in parallel, indexed by fsize, and hold path, size in MB and
	 * last-modified time in minutes. Their 500 slots match the fsize cap in listResources.
	 */
	float[] flen1 = new float[500];
	long[] data = new long[500];
	String[] fpath1 = new String[500];
	/**
	 * The scan thread writes this count, and the UI thread reads it only after message 1.
	 */
	private int fsize=0;
	/**
	 * Exact-length copies of the first fsize sorted entries; list positions index into them.
	 */
	private String[] fpath;
	private float[] flen;
	public static final int MENU_CONTROLLER = Menu.FIRST;
	private File storageDir=null;
	private File f_flash=null;  
	File f1=null;
	File f2=null;
	private boolean findSdcard=true;
	private Message message=null;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> map = new HashMap<String, Object>();
	private ListView list=null;
	private SimpleAdapter listItemAdapter=null;
	private ProgressDialog progDialog; 
	/**
	 * Path of the last tapped row, which the dialog buttons read.
	 */
	String fipath;
	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the activity,
	 * so both cases run on the UI thread.
	 */
	private final Handler handler = new Handler() { 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				progDialog = ProgressDialog.show(videoActivity.this, "扫描视频文件", "正在扫描,请稍候!");
				progDialog.setCancelable(true);
				break;
			case 1:
				// progDialog exists here because the scan thread sends message 0 before message 1.
				progDialog.dismiss();
				if(musicList()){
					for (int i = 0; i < fsize; i++) {
						File temfile=new File(fpath[i]);
						map = new HashMap<String, Object>();
						map.put("ItemImage", R.drawable.video);
						// flen holds whole megabytes, because the sizes were computed with integer
						// division.
						map.put("ItemText", temfile.getName()+"    "+flen[i]+"M");
						listItem.add(map);
					}
					list=(ListView) findViewById(R.id.listview);
					list.setAdapter(listItemAdapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {	
							// Rows were added in fpath order, so the clicked position arg2 is also
							// the fpath index.
							fipath=fpath[arg2];
							File  selectfile=new File(fpath[arg2]);
							dialog(selectfile);					
						}
					});  
				}else {
					Toast.makeText(videoActivity.this,"找不到文件",Toast.LENGTH_LONG).show();
					finish();	
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		getWindow().setFlags(WindowManager.LayoutParams .FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams .FLAG_KEEP_SCREEN_ON);
		setTitle("请选择要共享的影视");
		setContentView(R.layout.video);
		findSdcard = true;
		// With media mounted, /sdcard is scanned, plus /flash or /mnt/flash as a second root if
		// one exists. Otherwise the first root is the first of /flash, /mnt/flash and /mnt/sda1
		// that exists, and /mnt/sda1 can bring /mnt/sda2 as a second root. findSdcard turns false
		// only when none of those three exist.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED) ) {  
			storageDir=new File("/sdcard");
			f_flash=new File("/flash");
			if(!f_flash.exists()){
				f_flash=new File("/mnt/flash");
				if(!f_flash.exists())
					f_flash=null;
			}
		}
		else {  
			storageDir=new File("/flash");
			if(!storageDir.exists()){
				storageDir=new File("/mnt/flash");
				if(!storageDir.exists()){
					storageDir=new File("/mnt/sda1");
					if(storageDir.exists()){
						f_flash=new File("/mnt/sda2");
						if(!f_flash.exists())
							f_flash=null;
					}else {
						findSdcard = false;
					}
				}
			} 
		} 
		if(findSdcard){
			// The adapter wraps listItem, and the rows are added to it later in handler case 1,
			// before the adapter is attached to the list.
			listItemAdapter = new SimpleAdapter(this, listItem,
					R.layout.sharelist,
					new String[] { "ItemImage", "ItemText" }, 
					new int[] { R.id.ItemImage, R.id.ItemText });

			scan_media_files();
		}else{		
			Toast.makeText(videoActivity.this,"找不到存储卡",Toast.LENGTH_LONG).show();
			finish();
		}
	}
	/**
	 * Message 0 goes out before any scanning, and message 1 only after both roots are done.
	 */
	private void scan_media_files(){
		new Thread() {
			@Override
			public void run() {
				message = handler.obtainMessage(0);
				handler.sendMessage(message);              			   				
				listResources(storageDir);				 
				if(f_flash!=null)
					listResources(f_flash);
				message = handler.obtainMessage(1);
				handler.sendMessage(message);
			}
		}.start(); 
	}
	/**
	 * Recurses into directories unless their path contains "thumbnails" or "thumbs". A file is
	 * kept if its extension passes getMusicFile and its size in whole KB is over 600; 615,000
	 * bytes gives 600 and is rejected. Any exception, such as a null listing, silently ends this
	 * directory's loop.
	 */
	private void listResources(File path){
		File[] files;
		try {
			if(path.isDirectory()){
				files=path.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file=files[i];
					if (file.isDirectory()&&!file.getPath().contains("thumbnails")&&!file.getPath().contains("thumbs")) {
						listResources(file);					
					}else if(getMusicFile(file.getPath())&&(file.length()/1024)>600){
						fpath1[fsize] = file.getPath();
						flen1[fsize] = file.length()/(1024*1024);		
						data[fsize]=file.lastModified()/(60*1000);
						fsize++;
						// The return leaves only the current call once 500 entries are stored.
						if(fsize>499) return;
					}
				}					 
			}
		} catch (Exception e) {			 
		}  
	}
	/**
	 * Exchange-sorts by modification minute, descending, and swaps all three arrays together so
	 * their entries stay aligned; data [10, 30, 20] becomes [30, 20, 10]. Returns false when the
	 * scan found nothing.
	 */
	private boolean musicList(){
		if(fsize>0){
			long tem;
			float temp;
			String temp1;
			for (int i = 0; i < fsize; i++) {
				for (int j = i+1; j < fsize; j++) {
					if(data[i]<data[j]){
						tem=data[i];        //排序
						data[i]=data[j];
						data[j]=tem;
						temp1 = fpath1[i];   //文件名
						fpath1[i] = fpath1[j];
						fpath1[j] = temp1;
						temp = flen1[i];    //文件大小
						flen1[i] = flen1[j];
						flen1[j] = temp;
					}				
				}				
			}
			fpath = new String[fsize];  
			for (int i = 0; i < fsize; i++) {
				fpath[i] = fpath1[i];  			
			}
			flen = new float[fsize];
			for (int i = 0; i < fsize; i++) {
				flen[i] = flen1[i];   			
			}		
			return true;
		}
		return false;
	}
	void play(String path) {
		Intent it = new Intent(Intent.ACTION_VIEW);

		Uri uri = Uri.parse("file://" + path);
		it.setDataAndType(uri, "video/*");
		startActivity(it);
	}
	/**
	 * Takes the text after the last dot, lowercased, so "/sdcard/a.MKV" gives "mkv" and matches.
	 * With no dot, lastIndexOf returns -1 and the whole path is compared.
	 */
	public static boolean getMusicFile(String path) {
		String end = path
		.substring(path.lastIndexOf(".") + 1, path.length())
		.toLowerCase();		
		return end.equals("mp4")||end.equals("wmv")||end.equals("rm")||end.equals("rmvb")||end.equals("avi")||end.equals("3gp")||end.equals("mkv")
		||end.equals("mov")||end.equals("ts")||end.equals("flv")||end.equals("vob")||end.equals("mpg")||end.equals("mpeg")||end.equals("tp")
		||end.equals("asf");
	}

	private void sendCode(String code){
		Socket socket = ((MyApp) this.getApplication()).socket;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			// write does not trigger the PrintWriter's autoflush, which works only for println, so
			// the explicit flush is what sends the code.
			out.write(code);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * The buttons use fipath, set by the row click, rather than the file argument, which only
	 * supplies the shown name.
	 */
	void dialog(File file) {
		new AlertDialog.Builder(this)
		.setTitle("文件共享")
		.setCancelable(false)
		.setMessage("选择文件:"+file.getName())
		.setPositiveButton("电视播放",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface,
							int i) {		
						// Flag 1 sends "16" and flag 2 sends "76"; any other flag sends no code.
						if(((MyApp) getApplication()).myAppIconFlag==1){
							sendCode("16");
						}else if(((MyApp) getApplication()).myAppIconFlag==2){
							sendCode("76");							
						}
						try {
							// Waits one second between the code and the URL message, blocking the
							// UI thread for that time.
							Thread.sleep(1000);
						} catch (InterruptedException e) {}			
						if(((MyApp) videoActivity.this.getApplication()).isConnected){
							sendurl(fipath);
							Toast.makeText(videoActivity.this,"请稍候...",Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(videoActivity.this,"请先连接电视!",Toast.LENGTH_LONG).show();
						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setNeutralButton("本地播放",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id) {
						play(fipath);
					}
				}).show();
	}

	private void sendurl(String str){
		String localaddr = getLocalIpAddress();
		String url = "/URL:http://" + localaddr + ":7676" + str;
		Socket socket = ((MyApp) this.getApplication()).socket;
		String filename = "TVSHARE:4" + url;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			out.write(filename);
			out.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
			.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
				.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String retusrstr = inetAddress.getHostAddress()
						.toString();
						// Keeps the first non-loopback address in dotted form, which passes over
						// IPv6 addresses since those use colons.
						if (retusrstr.contains(".")) {
							return retusrstr;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.e("WifiPreference IpAddress", e.toString());
		}
		// Reached when no interface offers such an address or the interfaces cannot be listed.
		return null;

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
		menu.add(Menu.NONE, MENU_CONTROLLER, Menu.NONE, "遥控TV").setIcon(R.drawable.icon_remote);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CONTROLLER:    	 
			Intent itent = new Intent();
			// Flags 0 and 1 open ControllerActivity, 2 opens SetboxControllerActivity and 3 opens
			// MtkControllerActivity. Any other value leaves the intent without a target class.
			if(((MyApp) this.getApplication()).myAppIconFlag==0 || ((MyApp) this.getApplication()).myAppIconFlag==1){
				itent.setClass(videoActivity.this, ControllerActivity.class);
			}else if(((MyApp) this.getApplication()).myAppIconFlag==2){
				itent.setClass(videoActivity.this, SetboxControllerActivity.class);
			}else if(((MyApp) this.getApplication()).myAppIconFlag==3){
				itent.setClass(videoActivity.this, MtkControllerActivity.class);
			}
			startActivity(itent);
			break;    	   
		}
		return super.onOptionsItemSelected(item);
	}
}
