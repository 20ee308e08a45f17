/*
 * Lets the TV browse shared media either on the device or on a PC. The first tab lists three local
 * categories that open picture, music and video screens, and the second browses a PC's folders
 * over a TCP connection to port 6677. Commands go out URL-encoded through sendtopc, and
 * recvformpc's background thread reads the replies. That thread never touches views: it posts
 * message codes to pichandler, so parsing the listing, redrawing the list and dismissing the
 * progress dialog happen on the UI thread. A PC search runs in waitforpc, then
 * pcautosearch_display picks an address and connectpc opens the socket and starts the reader.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareActivity extends Activity{
	private static final String TAG = "yangyitest";

	/**
	 * Message codes for pichandler. SEARCH_ONGOING opens the progress dialog and every other code
	 * dismisses it.
	 */
	protected static final int SEARCH_PCOK = 0;
	protected static final int SEARCH_ONGOING = 1;
	protected static final int GET_DATA = 2;
	protected static final int SEARCH_NULL = 3;
	protected static final int GET_PATH = 4;
	protected static final int LINE_OFF = 5;
	
	public static final int MENU_CONTROLLER = Menu.FIRST;
	public static final int MENU_SCANPC = MENU_CONTROLLER+1;
	private TabHost  tabHost ;
	private InputStream input;
	ListView list ;
	Socket socketpc = null;
	String pcip = null;
	String pcremoteaddr = null;
	public ArrayList<String> pcips = null;
	public ArrayList<String> pcnames = null;
	private ProgressDialog progDialog = null;
	/**
	 * Set to 1 when the latest reply began with ROOT, meaning the list shows the PC's top level.
	 * It decides how a clicked folder name joins direc and whether back exits.
	 */
	int rootflag =0;
	/**
	 * 1 after a successful connect, 0 otherwise; the reader thread stops once it sees 0.
	 */
	int pcConnected = 0;
	private boolean recvflag = true;
	private String root = null;
	/**
	 * Parallel arrays indexed by list position: entry name and kind (0 folder, 2 image, 3 audio, 4
	 * other file). Only the first recvsize entries are current.
	 */
	String[] pcpath = new String[1000]; 
	int[] filsty = new int[1000];
	private int recvsize = 0;
	/**
	 * Title text: a fixed three-character prefix followed by path segments that are appended on
	 * clicks and trimmed on back.
	 */
	private String direc = "路径:";
	private String absopcpath=null;
	private String relapcpath = null;
	private String rootpath = null;
	/**
	 * Cleared to 0 whenever a message is posted and set to 1 once pichandler handles one; the
	 * reader's timeout path posts LINE_OFF only while it is 0.
	 */
	int diaflag = 0;
	private TextView titleview;
	/**
	 * 0 on the local tab and 1 on the PC tab; onKeyDown uses it to decide whether back simply
	 * finishes.
	 */
	int Type =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		 list = ( ListView )findViewById(R.id.ListView01);
		 titleview = (TextView)findViewById(R.id.TitleView);
		handlelayout();
		try{
			tabHost = ( TabHost )findViewById(R.id.TabHost_typeList);
			tabHost.setup();
			tabHost.addTab(
					tabHost.newTabSpec("one")
					       .setContent(R.id.LinearLayout_typeListView)
					       .setIndicator("本地共享", getResources().getDrawable(R.drawable.one)));

			tabHost.addTab(
					tabHost.newTabSpec("two")
					       .setContent(R.id.LinearLayout_typeListView)
					       .setIndicator("PC共享", getResources().getDrawable(R.drawable.two)));
			  
			// Both tabs share one content layout and one ListView, so switching tabs only swaps
			// the adapter and click listener. The PC tab starts a search when no PC is connected.
			OnTabChangeListener changeLis = new OnTabChangeListener()
			{
				public void onTabChanged(String tabId){
					if(tabId.equals("one")){         //按照TAB标签来分别设置对应的内容
						handlelayout();
						titleview.setText("");
						Type = 0;
					}
				if(tabId.equals("two")){			
					Type =1;
					if(pcConnected>0){
						handlelayout1();
						titleview.setText(direc);
					} 
					else  waitforpc(); 
				}

				}
			};
			tabHost.setOnTabChangedListener(changeLis);
		}
		catch(Exception ex){
			ex.printStackTrace();			
		}

	}
	@Override
	   public boolean onCreateOptionsMenu(Menu menu){
	    	menu.add(0, MENU_CONTROLLER, 0, "遥控TV")
	    		.setIcon(R.drawable.icon_remote);
	    	menu.add(0, MENU_SCANPC, 0, "扫描pc")
	    	       .setIcon(R.drawable.ic_exit);
			return super.onCreateOptionsMenu(menu);
	    }
	    public boolean onOptionsItemSelected(MenuItem item){
			switch (item.getItemId()){
			case MENU_CONTROLLER:
				Intent itent =new Intent();
				// The controller screen depends on myAppIconFlag: 0 or 1, 2, or 3.
				if(((MyApp)getApplication()).myAppIconFlag == 0||((MyApp)getApplication()).myAppIconFlag == 1){
			    	itent.setClass(ShareActivity.this, ControllerActivity.class);}
				else if(((MyApp)getApplication()).myAppIconFlag == 2){
				itent.setClass(ShareActivity.this, SetboxControllerActivity.class);}
				else if(((MyApp)getApplication()).myAppIconFlag == 3){
					itent.setClass(ShareActivity.this, MtkControllerActivity.class);}
				startActivity(itent);	    	
				   break;
			case MENU_SCANPC:
				waitforpc();
			}
			return super.onOptionsItemSelected(item);
		}
	public void handlelayout(){		
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.tupian);// 图像资源的ID
		map1.put("ItemText", "图片资源");
		listItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.yinpin);// 图像资源的ID
		map2.put("ItemText", "音乐资源");
		listItem.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.shipin);// 图像资源的ID
		map3.put("ItemText", "影视资源");
		listItem.add(map3);
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(ShareActivity.this, listItem,// 数据源
				R.layout.sharelist,// ListItem的XML布局实现
				new String[] { "ItemImage", "ItemText"},
				new int[] { R.id.ItemImage, R.id.ItemText }  // ListItem的XML文件里面的两个控件ID
				);

		// 添加并且显示
		list.setAdapter(listItemAdapter);
		// Positions 0, 1 and 2 match the order in which the maps were added above.
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			if(arg2 == 0){
			Intent newIntent = new Intent();	
			newIntent.setClass(ShareActivity.this,pictureActivity.class);
			startActivity(newIntent);
			}
			if(arg2 == 1){
			Intent newIntent = new Intent();	
			newIntent.setClass(ShareActivity.this,musicActivity.class);
			startActivity(newIntent);
			}
		    if(arg2==2){
		    Intent newIntent = new Intent();	
			newIntent.setClass(ShareActivity.this,videoActivity.class);
			startActivity(newIntent);
		    }
			}

		});
	}
	/**
	 * Splits root into pcpath on '*' and records the count in recvsize. Example: root "a*b.mp3*"
	 * gives pcpath[0]="a" and pcpath[1]="b.mp3", leaves root empty, and sets recvsize to 2. It is
	 * synchronized because the reader thread replaces or extends root under the same lock.
	 */
	public synchronized void handlerecv(){
		int i=0;
		if(root!=null){
		while(root.length()>1 && i<pcpath.length){
		int index = root.indexOf("*");
		// A '*' at index 0, or no '*' at all, stops parsing, so any text after the last '*' stays
		// in root.
		if(index>0){
			pcpath[i] = root.substring(0,index);
			Log.v(TAG,i+":"+pcpath[i]);
			root = root.substring(index+1);
			i++;
		}
		else break;
	}}
		recvsize = i;
		Log.v(TAG,"recvsize:"+recvsize);

	}
	/**
	 * Rebuilds the PC list from the first recvsize names, choosing an icon and filsty code from
	 * each extension. Clicks then navigate or offer playback.
	 */
	public void handlelayout1(){
		int i =0;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if(recvsize>0){
			Log.v(TAG,"layout");

			for(i =0;i<recvsize;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();	
			String folder = pcpath[i];
			// A name with no dot after its first character, or with a one-character extension,
			// counts as a folder. Example: ".cfg" and "a.b" are folders, while "Song.MP3" becomes
			// "mp3", filetype 2, filsty 3.
			int index1 = folder.lastIndexOf(".");
			if(index1>0){
			String end = folder.substring(folder.lastIndexOf(".")+1,folder.length()).toLowerCase();
				if(end.length()>=2){
					int type = filetype(end);
					if(type==0){	
					map .put("ItemImage",R.drawable.filetext1 );
					filsty[i] = 1;
					}
					if(type==1){
					map .put("ItemImage",R.drawable.fileimage1 );
					filsty[i] = 2;
					}
					if(type==2){
					map .put("ItemImage",R.drawable.filemusic1 );
					filsty[i] = 3;
					}
					if(type==3){
					map .put("ItemImage",R.drawable.filevideo1 );
					filsty[i] = 4;
					}
				}
				else {
					map.put( "ItemImage",R.drawable.file1 );
					filsty[i] = 0;}
				}
			else {
				map.put("ItemImage", R.drawable.file1  ); //图像资源的ID
				filsty[i] = 0;	
				}
			map.put("ItemText", pcpath[i]);
			listItem.add( map );
		}	
		}else if(pcConnected>0) {
		HashMap<String, Object> map = new HashMap<String, Object>();	
		map .put( "ItemImage",null);
		map .put( "ItemText","文件夹为空！");
		listItem.add( map );
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(ShareActivity.this, listItem,// 数据源
				R.layout.sharelist,// ListItem的XML布局实现
				new String[] { "ItemImage", "ItemText"},
				new int[] { R.id.ItemImage, R.id.ItemText }  // ListItem的XML文件里面的两个控件ID
				);
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Clicks do nothing unless connected.
				if(pcConnected ==1){
					String dir = null;
				// A folder click asks the PC for that folder's listing and shows the progress
				// dialog until the PATH or ROOT reply arrives.
				if(filsty[arg2]==0){
				sendtopc("PATH:"+pcpath[arg2]);
				// At the top level the name is appended without a slash. Example: direc becomes
				// prefix+"docs" and then prefix+"docs/music".
				if(rootflag>0)	dir = pcpath[arg2];
				else dir = "/"+pcpath[arg2];
				direc = direc.concat(dir);
				Message message = pichandler.obtainMessage(SEARCH_ONGOING);
				pichandler.sendMessage(message);
				diaflag = 0;
				}
				else {
				// A file click remembers the PATH command for the play dialog and temporarily
				// appends the file name to direc.
				dir = "/"+pcpath[arg2];
				relapcpath = "PATH:"+pcpath[arg2];
				direc = direc.concat(dir);	
				dialog(direc,filsty[arg2]);
				}
				// Drops the three-character title prefix. Example: prefix+"docs/a.mp3" gives
				// "docs/a.mp3".
				absopcpath = direc.substring(3);
				Log.v(TAG,"dir:"+absopcpath);
				int dex;
				// Removes the file segment just appended, so direc again names the folder.
				if(filsty[arg2]>0){
				dex= direc.lastIndexOf("/");
				if(dex>0)	
				direc=direc.substring(0,dex);
				}
				}
			}
		});

}
	/**
	 * Shown for a bare "PATH:" reply, meaning an empty folder; its row ignores clicks.
	 */
	public void handlelayout2(){	
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map .put( "ItemImage",null);
		map .put( "ItemText","文件夹为空！");
		listItem.add( map );
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(ShareActivity.this, listItem,// 数据源
				R.layout.sharelist,// ListItem的XML布局实现
				new String[] { "ItemImage", "ItemText"},
				new int[] { R.id.ItemImage, R.id.ItemText }  // ListItem的XML文件里面的两个控件ID
				);
		// 添加并且显示
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			}
		});
	}
	/**
	 * Opens a new connection to ip:6677, closing any still-open previous socket, publishes it as
	 * MyApp.PCsocket, announces the TV's IP and starts the reader. It runs on the calling thread
	 * and can block for up to 3.5 s connecting plus 200 ms afterwards.
	 */
	public void connectpc(String ip){
		try
		{ 
			if(socketpc != null && socketpc.isClosed() == false){
					socketpc.close();
				}
			socketpc = new Socket();
				SocketAddress endpoint = new InetSocketAddress(ip,6677);
				socketpc.connect(endpoint,3500);
				input = new DataInputStream(socketpc.getInputStream());
				// Set before the receive thread starts, because that thread quits as soon as it
				// sees pcConnected == 0.
				pcConnected =1;
				((MyApp)this.getApplication()).PCsocket = socketpc;
				sendtopc("TVIP:" + ((MyApp)this.getApplication()).currentIp);
				recvformpc();
				Thread.sleep(200);
	}catch(Exception e){	
		// Any failure posts SEARCH_PCOK, which redraws the PC list and dismisses the progress
		// dialog, then shows a toast and closes the socket.
		Message message = pichandler.obtainMessage(SEARCH_PCOK);
		pichandler.sendMessage(message);
		diaflag = 0;
		Toast.makeText(this, "连接pc失败！", Toast.LENGTH_LONG).show();
		pcConnected =0;
		try {
			socketpc.close();
		} catch (IOException e1) {
		}
		}
}
	/**
	 * Starts a reader for the current socket. It classifies each reply, updates root and rootflag,
	 * and posts GET_DATA, GET_PATH or LINE_OFF to pichandler.
	 */
	public void recvformpc(){
		// Each thread reads its own connection and ends when connectpc replaces it.
		final Socket s = socketpc;
		final InputStream in = input;
		new Thread(){
			public void run(){
				int i = 0;
				while(recvflag && s == socketpc){
				// pcConnected drops to 0 on a failed connect, on exit or on destroy, which ends this
				// thread.
				if(pcConnected ==0){
					Message message = pichandler.obtainMessage(SEARCH_PCOK);
					pichandler.sendMessage(message);
					diaflag = 0;
					break;
				}
			try{
				// The timeout keeps read() from blocking forever, so recvflag and pcConnected are
				// rechecked on every pass.
				s.setSoTimeout(2500);
			}catch(Exception e) {break;}
				try{
				int size;
				// Each read of up to 5000 bytes is treated as one reply and URL-decoded as UTF-8.
				byte[] b = new byte[5000];
				size = in.read(b);
				Log.v(TAG,size+"");	
				if(size>0){
				String recvstr1 = new String(b,0,size);
				recvstr1 = URLDecoder.decode(recvstr1,"UTF-8");
				Log.v(TAG, recvstr1);
				// rootflag follows the first four characters of every reply that is read.
				if(recvstr1.substring(0, 4).equalsIgnoreCase("ROOT"))
					rootflag =1;
				else rootflag =0;
				if(recvstr1.equalsIgnoreCase("FILEOK")){
				Message message = pichandler.obtainMessage(LINE_OFF);
				pichandler.sendMessage(message);
				diaflag = 0;
				}
				else if(recvstr1.equalsIgnoreCase("PATH:")){
					Message message = pichandler.obtainMessage(GET_PATH);
					pichandler.sendMessage(message);
					diaflag = 0;
				}
				else{
				// Text that is not a new PATH/ROOT reply is appended to root as the rest of a
				// listing that arrived over several reads.
				// root is shared with handlerecv on the UI thread, so both change it under one lock.
				if((recvstr1.substring(0,4).equalsIgnoreCase("PATH")==false&&(recvstr1.substring(0,4)).equalsIgnoreCase("ROOT")==false)){
					synchronized(ShareActivity.this){
						root = root.concat(recvstr1);
					}
				}
				if(recvstr1.substring(0,4).equalsIgnoreCase("PATH")||(recvstr1.substring(0,4)).equalsIgnoreCase("ROOT") ){
					synchronized(ShareActivity.this){
						// Drops the five-character "PATH:" or "ROOT:" prefix. Example: "PATH:a*b*"
						// leaves "a*b*". The failure counter also restarts here.
						root =recvstr1.substring(5);
					}
					i = 0;
					Message message = pichandler.obtainMessage(GET_DATA);
					pichandler.sendMessage(message);
					diaflag = 0;
				}
				// A LINEON probe from the PC is echoed back.
				if(recvstr1.substring(0, 6).equalsIgnoreCase("LINEON")){
					sendtopc("LINEON");
				}
				}
			}						
				else {
					// The PC closed the connection: nothing more comes on it.
					Message message = pichandler.obtainMessage(LINE_OFF);
					pichandler.sendMessage(message);
					diaflag = 0;
					Type = 0;
					break;
				}				
				}catch (Exception e){
					// Counts failed passes, mostly 2.5 s timeouts, since the last listing reply.
					// After 9 of them (about 22 s) it posts LINE_OFF while diaflag is 0, and every
					// 101 it sends LINEON and restarts the count.
					i++;
					if((i>8)&&diaflag==0){
					Message message = pichandler.obtainMessage(LINE_OFF);
					pichandler.sendMessage(message);
					diaflag = 0;	
				}
					if(i>100){i=0;sendtopc("LINEON");}
				}
			}
			}
		}.start();
}
	/**
	 * URL-encodes the whole command, so "PATH:x y" goes out as "PATH%3Ax+y", and writes it with no
	 * delimiter. It returns false only when getting the output stream throws IOException, because
	 * PrintWriter reports write errors through checkError instead of throwing.
	 */
	public boolean sendtopc(String url){
		boolean execResult = false;
		try{
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketpc.getOutputStream())),true);
		out.write(URLEncoder.encode(url, "utf-8"));
		out.flush();
		execResult = true;
		}catch(IOException e){
		}
		return execResult;
	}
	/**
	 * Runs the search on a worker thread: SEARCH_ONGOING shows the dialog, pcautoSearch blocks
	 * this thread, and SEARCH_NULL then hands the results to pcautosearch_display on the UI
	 * thread.
	 */
	private void waitforpc(){
		new Thread(){
			public void run(){
				Message message = pichandler.obtainMessage(SEARCH_ONGOING );
				pichandler.sendMessage(message);	
				((MyApp) getApplication()).pcautoSearch();
				message = pichandler.obtainMessage(SEARCH_NULL);
				pichandler.sendMessage(message);
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		// Clearing both flags lets the reader thread leave its loop within one read timeout.
		recvflag = false;
		pcConnected = 0;
		super.onDestroy();
	}
	/**
	 * Acts on MyApp's search results. With none it shows a notice; with one it saves that PC to
	 * preferences and connects; with several it saves the first and lets the user choose.
	 */
	private void pcautosearch_display(){
		SharedPreferences pc;
		pcips = ((MyApp) this.getApplication()).pcips;	
		pcnames  = ((MyApp) this.getApplication()).pcnames;
		int pci = pcips.size();
		String[] pcipadr = new String[pci];
		String[] pclist = new String[pci];
		if(pci ==0){
			new AlertDialog.Builder(ShareActivity.this).setTitle("未搜索到PC")
			.setMessage("未搜索到pc终端！请确认您的PC端软件已下载、安装并运行!\n\n")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					Message message = pichandler.obtainMessage(SEARCH_PCOK);
					pichandler.sendMessage(message);
					diaflag = 0;
					dialog.cancel();
                }}).show();
		}
		else if(pci==1){
			// A single PC is connected to directly, with no choice dialog.
			pcremoteaddr = pcips.get(0);
		pc = getSharedPreferences("com_huan_tv",Activity.MODE_PRIVATE);
 		SharedPreferences.Editor editor = pc.edit();
		editor.putString("pcip", ((MyApp)this.getApplication()).pcips.get(0));
		editor.putString("pcname", ((MyApp)this.getApplication()).pcnames.get(0));
		editor.commit();
			connectpc(pcremoteaddr);
		}
		else {
			// pcremoteaddr starts as the first address, matching the preselected item, so Connect
			// works without a selection. Preferences keep the first entry whatever is chosen.
			pcremoteaddr = pcips.get(0);
 		pc = getSharedPreferences("com_huan_tv",Activity.MODE_PRIVATE);
 		SharedPreferences.Editor editor = pc.edit();
		editor.putString("pcip", ((MyApp)this.getApplication()).pcips.get(0));
		editor.putString("pcname", ((MyApp)this.getApplication()).pcnames.get(0));
		editor.commit();
		pcipadr[0]=pcips.get(0);
		for(int j=0;j<pci;j++){
		pcipadr[j]=pcips.get(j);
		int index =pcipadr[j].lastIndexOf(".");
		pcipadr[j] = pcipadr[j].substring(index+1);
		}
		for(int i=0;i<pci;i++){
			pclist[i]=pcnames.get(i)+"["+pcipadr[i]+"]";
			} 
	new AlertDialog.Builder(ShareActivity.this).setTitle("PC列表").setIcon(android.R.drawable.ic_dialog_info)
	.setSingleChoiceItems(pclist, 0, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			pcremoteaddr = pcips.get(which);
		}
	}).setPositiveButton("连接", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
	connectpc(pcremoteaddr);
		}
	}).setNeutralButton("取消", new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int id){
			Message message = pichandler.obtainMessage(SEARCH_PCOK);
			pichandler.sendMessage(message);
			diaflag = 0;
			dialog.cancel();
	}}).show();
	}	
}
/**
 * On the local tab back finishes. On the PC tab below the top level it sends BACKTRACE and trims
 * direc; at the top level it sends EXITPC, closes the socket and finishes.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_ENDCALL) {// 是否按下后退键或挂断键
		Log.v(TAG, "socket: "+socketpc);
	if(Type==0)
	   finish();
	else if(pcConnected >0){
	if(rootflag==0){
		sendtopc("BACKTRACE");
		// Removes the last segment. Example: prefix+"docs/music" becomes prefix+"docs", and with
		// no '/' past index 0 direc resets to the bare prefix.
		int dex= direc.lastIndexOf("/");
		if(dex>0)	{
			direc=direc.substring(0,dex);}
		else direc ="路径:";
		Message message = pichandler.obtainMessage(SEARCH_ONGOING);
		pichandler.sendMessage(message);
		diaflag = 0;
	}
	else {
		// The reader is stopped before EXITPC, and the 200 ms pause gives the command time to go
		// out before the socket closes.
		recvflag =false;
		sendtopc("EXITPC");	
		pcConnected = 0;
		titleview.setText("");
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		if(socketpc!=null){
			Log.v(TAG, "socket close");
			try {
				socketpc.close();
			} catch (IOException e) {
			}
		}
	  finish();
	}}else{
	if(socketpc!=null){
		Log.v(TAG, "socket close");
		try {
			socketpc.close();
		} catch (IOException e) {
		}
	}		    
	   finish();
	}
	}
	// Back and end call are handled here; other keys, such as menu and volume, get the default handling.
	return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENDCALL || super.onKeyDown(keyCode, event);
}
	/**
	 * Maps a lower-case extension to 1 for images, 2 for mp3/wma, and 3 for the listed video types
	 * and all others.
	 */
	public int filetype(String filename){
		if(filename.equalsIgnoreCase("jpeg")||filename.equalsIgnoreCase("jpg")||filename.equalsIgnoreCase("bmp")||filename.equalsIgnoreCase("png"))
			return 1;
		else if (filename.equalsIgnoreCase("mp3")||filename.equalsIgnoreCase("wma"))
			return 2;
		else if(filename.equalsIgnoreCase("mp4")||filename.equalsIgnoreCase("rmvb")||filename.equalsIgnoreCase("rm")||
				filename.equalsIgnoreCase("wmv")||filename.equalsIgnoreCase("mkv")||filename.equalsIgnoreCase("flv")||
				filename.equalsIgnoreCase("avi")||filename.equalsIgnoreCase("mpeg")||filename.equalsIgnoreCase("3gp")||
				filename.equalsIgnoreCase("mov")||filename.equalsIgnoreCase("ts"))
			return 3;
		else 
			return 3;
	}

	/**
	 * A modal prompt for a clicked file. Its play button sends the PATH command stored in
	 * relapcpath, and only while MyApp.isConnected.
	 */
	void dialog(String url,int filetype){

		new AlertDialog.Builder(ShareActivity.this).setTitle("文件共享")
		.setCancelable(false)
		.setMessage("选择文件:")
		.setPositiveButton("电视播放", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){ 
			if(((MyApp)getApplication()).isConnected)
				sendtopc(relapcpath);
			}})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.show();
	}
	/**
	 * Created on the UI thread, so every message posted by the background threads is handled
	 * there. That makes it the only place the views and progress dialog change for PC events.
	 */
	final Handler pichandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			case SEARCH_PCOK:
			handlelayout1();
	        diaflag =1;
			progDialog.dismiss();
			break;
			
			case SEARCH_ONGOING:
			progDialog = ProgressDialog.show(ShareActivity.this,
					"扫描pc", "正在扫描,请稍候!");
			progDialog.setCancelable(true);
			break;
			
			case GET_DATA:
			handlerecv();
			titleview.setText(direc);
			handlelayout1();
			diaflag =1;
			progDialog.dismiss();
			break;
			
			case SEARCH_NULL:
			progDialog.dismiss();
			diaflag =1;
			pcautosearch_display();
			break;
			
			case GET_PATH:
			titleview.setText(direc);
			handlelayout2();
			diaflag =1;
			progDialog.dismiss();
			break;
			
			case LINE_OFF:
			diaflag =1;
			progDialog.dismiss();
			break;
		}
		}
	};
}
