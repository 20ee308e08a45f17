/*
 * Lists audio files found on device storage so the user can play one locally or send it to a TV.
 * onCreate picks one or two storage roots, then a background thread walks them, fills fixed
 * 600-slot parallel arrays, and posts messages 0 and 1 to the handler. The handler shows a
 * progress dialog, then sorts the results and fills the list. Tapping a row stores its path in
 * fipath and opens a dialog whose buttons either start a local player or write a device code and a
 * URL over the socket held by MyApp. MyApp's myAppIconFlag also picks the controller screen opened
 * from the menu.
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

//音乐文件分享

public class musicActivity extends Activity{

    public static final int MENU_CONTROLLER = Menu.FIRST;

    /**
     * Parallel arrays sharing one index up to fsize: size in whole megabytes, last-modified time
     * in minutes, and path; 600 is the capacity.
     */
    float[] flen1   = new float[600];
    long[] data     = new long[600];
    String[] fpath1 = new String[600];
    /**
     * Number of filled slots; listResources increments it, and musicList and the handler read it
     * after the scan ends.
     */
    int fsize=0;
    /**
     * Storage roots to scan; f_flash is an optional second root and stays null when none exists.
     */
    private File f = null;
    private File f_flash = null;
    private boolean findSdcard = true;
    private Message message = null;
    private ProgressDialog progDialog;
    String fipath;
    /**
     * Exact-size copies of the first fsize entries after sorting; list positions index into fpath.
     */
    private float[] flen;
    private String[] fpath;
    /**
     * Rows backing listItemAdapter, each map holding ItemImage and ItemText.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> map = new HashMap<String, Object>();
    SimpleAdapter listItemAdapter = null;
    /**
     * 配合线程更新UI
     */
    private final Handler handler = new Handler() {
        // Runs on the thread that built the activity, so the dialog and list work here happen on
        // the UI thread; message 0 arrives before the scan and message 1 after it.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	progDialog = ProgressDialog.show(musicActivity.this, "扫描音乐文件", "正在扫描,请稍候!");
            	progDialog.setCancelable(true);
            	break;
            case 1:
                progDialog.dismiss();
                // musicList sorts and trims; false means nothing matched, so the activity closes.
                if(musicList()){
                  for(int k=0;k<fsize;k++)
                  {
                	  File temfile=new File(fpath[k]);

          	  	      //属性
          	  	      map = new HashMap<String, Object>();
                    
                      // Icon by extension, case-sensitive; a mixed-case name such as a.Mp3 passes
                      // getMusicFile but gets no ItemImage.
                      if (temfile.getName().endsWith("mp3")||temfile.getName().endsWith("MP3"))
                	  map.put("ItemImage", R.drawable.mp3);
                      else if (temfile.getName().endsWith("wma")||temfile.getName().endsWith("WMA"))
                    	  map.put("ItemImage", R.drawable.wma);
                      else if (temfile.getName().endsWith("wav")||temfile.getName().endsWith("WAV"))
                    	  map.put("ItemImage", R.drawable.logo);
                	
          	  	      // Example: 5,500,000 bytes was stored as 5 because it was truncated to whole
          	  	      // megabytes, so the row shows "5.0M".
          	  	      map.put("ItemText", temfile.getName()+"    "+flen[k]+"M");   
          	  	      listItem.add(map);
                  }

                  ListView list = (ListView)findViewById(R.id.listview);
                  // Rows were added to listItem after the adapter was created over it; setting the
                  // adapter here makes the list read the full rows.
                  list.setAdapter(listItemAdapter);
                  //添加点击
                  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              		@Override
              		public void onItemClick(AdapterView<?> arg0, View v, int position,long id) {	                           
              	    // Kept in a field because the dialog buttons read it later; position matches
              	    // fpath because rows were appended in fpath order.
              	    fipath = fpath[position];
              	    File selectfile =new File(fpath[position]);
              	    dialog(selectfile);
              		 }
              	});  
                  }
                else{
            	  Toast.makeText(musicActivity.this, "找不到文件", Toast.LENGTH_LONG).show();
            	  musicActivity.this.finish();	
                }
                break;
          }
        }
    };

    


    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         /*保持亮屏*/
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         setTitle("请选择要共享的音乐");
          	
         setContentView(R.layout.music);

         // With external storage mounted, /sdcard is the main root and /flash or /mnt/flash, if
         // present, the second. Otherwise /flash, /mnt/flash and /mnt/sda1 are tried in turn, with
         // /mnt/sda2 as a second root only for /mnt/sda1; findSdcard becomes false only when none
         // of those three exist.
         findSdcard = true;
         if (Environment.getExternalStorageState().equals(
        		Environment.MEDIA_MOUNTED)) 
         {
           f = new File("/sdcard");
           f_flash = new File("/flash");
           if(!f_flash.exists()) { 
           f_flash = new File("/mnt/flash");
           if(!f_flash.exists())   
           f_flash = null;
           }
         }         
         else{
        	   f = new File("/flash");
        	   if(!f.exists()) { 
               f = new File("/mnt/flash");
               if(!f.exists()) {
              	   f = new File("/mnt/sda1");
              	   if(f.exists()) {
              		   f_flash = new File("/mnt/sda2");
              		   if(!f_flash.exists())
              			   f_flash = null;
              	   }
              	   else findSdcard = false;
               }
        	   }
         }
         if (findSdcard) //可以找到SD卡
         {
        	 // The adapter is bound to listItem while it is still empty; the handler fills it
        	 // after the scan.
        	 listItemAdapter = new SimpleAdapter(this,listItem,
                   R.layout.sharelist,               
                   new String[] {"ItemImage","ItemText"}, 
                   new int[] {R.id.ItemImage,R.id.ItemText}
               );
             scan_media_files();
         }
         else{
       	 Toast.makeText(musicActivity.this, "找不到存储卡", Toast.LENGTH_LONG).show();
       	 musicActivity.this.finish();
         }

    }

    
    private void scan_media_files() {
        // The scan runs off the UI thread; message 0 is sent before listing and 1 after both roots
        // are done, so the handler sees complete arrays.
        new Thread() {
            public void run() {
                message = musicActivity.this.handler.obtainMessage(0);
                musicActivity.this.handler.sendMessage(message);
                listResources(f);
                if(f_flash!=null)
                listResources(f_flash); 
                message = musicActivity.this.handler.obtainMessage(1);
                musicActivity.this.handler.sendMessage(message);
            }
        }.start();
    }


    /**
     * Depth-first walk; directories whose path contains thumbnails or thumbs are not entered. Any
     * exception, such as listFiles returning null for an unreadable directory, silently ends this
     * level.
     */
    private void listResources(File path) {
        boolean isdir = path.isDirectory();

        try {
            if (isdir) {
                File[] dir = path.listFiles();
                for (int i = 0; i < dir.length; i++) {
                    File f = dir[i];

                    if (f.isDirectory() && !f.getPath().contains("thumbnails") && !f.getPath().contains("thumbs")) {
                        listResources(f);
                    } 
                    else
                    {
                        // Integer division: 614,400 bytes is 600 KB and is skipped, while 615,424
                        // bytes is 601 KB and is kept.
                        if (getMusicFile(f.getPath()) && ((f.length() / 1024 ) > 600)) { //文件大于600KB加入列表
                        	fpath1[fsize]= f.getPath();
                            flen1[fsize]= f.length() / 1024 / 1024;
                            // Minutes since the epoch, used only as the sort key.
                            data[fsize] = f.lastModified() / 1000 / 60;
                            fsize +=1;

                            if (fsize > 599) return;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

 

    /**
     * Sorts the filled slots newest first, swapping all three arrays together, then copies them
     * into exact-size arrays. Example with data 10, 30, 20: i=0 swaps with j=1 to give 30, 10, 20;
     * i=1 swaps with j=2 to give 30, 20, 10. Returns false when fsize is 0.
     */
    private boolean musicList() {
    long temp;
    float ftemp;
    String stemp;
    int i,j;

	if(fsize>0){
	for(i=0;i<fsize;i++){
		for(j=i+1;j<fsize;j++){
			if(data[i]<data[j])
			{
				temp=data[i];
				data[i]=data[j];
				data[j]=temp;
				
				stemp=fpath1[i];
				fpath1[i]=fpath1[j];
				fpath1[j]=stemp;
				
				ftemp=flen1[i];
				flen1[i]=flen1[j];
				flen1[j]=ftemp;	
			}
		}
	}
	fpath = new String[fsize];
	for(i=0;i<fsize;i++)
	fpath[i]=fpath1[i];
	
	flen = new float[fsize];
	for(i=0;i<fsize;i++)
	flen[i]=flen1[i];
	return true;
	}
	else return false;
    }


    /** 
     * 发送代码
    */
    private void sendCode(String code){
        // Uses the shared connection from MyApp; the code is written with no line ending, and a
        // null socket or write error is only printed.
        Socket socket = ((MyApp)this.getApplication()).socket;
	try{
	 PrintWriter out=new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream())),
                                true);
         out.write(code); 
	 out.flush();
	}catch(Exception ex){
             ex.printStackTrace();
        }
    }



		/**
		 * Opens a modal choice for the file; the buttons read fipath rather than file, which match
		 * because the click handler set both from the same position.
		 */
		void dialog(File file)    {

		 new AlertDialog.Builder(this)     
		 .setTitle("文件共享")     
		 .setCancelable(false)       
		 .setMessage("选择文件:"+file.getName())    
		 .setPositiveButton("电视播放", new DialogInterface.OnClickListener(){         
		 public void onClick(DialogInterface dialog, int which) 
		 {  
			// A device code chosen by myAppIconFlag is written first, only for flags 1 and 2, then
			// a one-second pause comes before the URL.
			if(((MyApp)getApplication()).myAppIconFlag==1)
			{
				sendCode("16");
			}
			else if(((MyApp)getApplication()).myAppIconFlag==2)
				sendCode("76");
		    try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		    // Sends the URL only when MyApp reports a connection; otherwise the user is told to
		    // connect first.
		    if(((MyApp)getApplication()).isConnected)
		    {
		      sendurl(fipath);
		      Toast.makeText(musicActivity.this, "请稍候...", Toast.LENGTH_LONG).show();
		    }
		    else Toast.makeText(musicActivity.this, "请先连接电视!", Toast.LENGTH_LONG).show();
		 }
		 })      
		 .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.cancel();
		 }   
		 })
		 .setNeutralButton("本地播放", new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which) {
             play(fipath);
             }   
             })
		 .show();
	} 	

    
    /**
     * Takes the text after the last dot, lowercased, and accepts mp3, wma or wav; for a path with
     * no dot, the whole lowercased path is compared.
     */
    public static boolean getMusicFile(String file) {
        String ext = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase();
        if(ext.equals("mp3")||ext.equals("wma") || ext.equals("wav"))
        {
        	return true;
        }
        else return false;
    }
    void play(String fipath)
    {
    	Intent it = new Intent(Intent.ACTION_VIEW);  
        Uri uri = Uri.parse("file://"+fipath); 
        it.setDataAndType(uri,"audio/*");  
        startActivity(it);  
    }

    private void sendurl(String filePath)
    {
        String localaddr=getLocalIpAddress();
	String url="/URL:http://"+localaddr+":7676"+filePath;
	Socket socket = ((MyApp)this.getApplication()).socket;
        String filename="TVSHARE:3"+url;
        try{
         PrintWriter out=new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream())),
                                true);
         out.write(filename); 
         out.flush();
        }catch(Exception ex){
             ex.printStackTrace();
        }
    }
    
    /**
     * Returns the first non-loopback address whose text contains a dot, which picks IPv4 over IPv6
     * forms; returns null when none is found or the interfaces can't be read.
     */
    public String getLocalIpAddress() { 
		try { 
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
				NetworkInterface intf = en.nextElement(); 
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
					InetAddress inetAddress = enumIpAddr.nextElement(); 
					if (!inetAddress.isLoopbackAddress()) 
					{ 
						String retusrstr = inetAddress.getHostAddress().toString(); 
						if (retusrstr.contains(".")) 	return retusrstr; 
					} 
				}
			} 
		} catch (SocketException ex) { Log.e("WifiPreference IpAddress", ex.toString()); } 
		return null; 
		}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_CONTROLLER, 0, "遥控TV").setIcon(R.drawable.icon_remote);
    	return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The controller screen follows myAppIconFlag: 0 or 1 opens ControllerActivity, 2
    	// SetboxControllerActivity, 3 MtkControllerActivity.
    	switch(item.getItemId()){
    	case MENU_CONTROLLER:
    	    Intent itent = new Intent();
    	    if(((MyApp)getApplication()).myAppIconFlag==0 ||((MyApp)getApplication()).myAppIconFlag==1)
    	    itent.setClass(this, ControllerActivity.class);
    	    else if(((MyApp)getApplication()).myAppIconFlag==2)
    	        itent.setClass(this, SetboxControllerActivity.class);
            else if(((MyApp)getApplication()).myAppIconFlag==3)
                	itent.setClass(this, MtkControllerActivity.class);
    	    startActivity(itent);
    	}
    	return super.onOptionsItemSelected(item);
    }
}
