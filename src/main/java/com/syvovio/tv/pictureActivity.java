/*
 * Lets the user pick an image from local storage and send its address to a TV over the socket held
 * by the application object. onCreate picks one or two storage roots and starts a scan thread,
 * which fills parallel path and minute arrays and posts messages to pichandler on the UI thread.
 * Message 2 sorts the list newest first, attaches the grid adapter and starts a second thread that
 * decodes thumbnails into bget, posting message 0 to refresh the grid. Tapping a cell opens a
 * dialog whose buttons start a polling thread that sends image URLs whenever the application's
 * pictureOk flag is set, and onDestroy stops every thread through pictureThreadExit before
 * recycling bitmaps.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public class pictureActivity extends Activity {
	public static final int MENU_CONTROLLER = Menu.FIRST; //遥控TV
	
	String[] myImageURL; 
	private ImageAdapter myadapter;
	String imagePath = null;
	private File f = null;
	private File f_flash = null; 
	private int fsize = 0;
	/**
	 * Scan buffers with a fixed capacity of 800: a path and its modification time in minutes share
	 * the same index until musicList sorts both together and copies the first fsize paths into
	 * myImageURL.
	 */
	String[] myImageURL1 = new String[800];
	long[] data = new long[800];
	File selectfile = null;
	int width = 0;
	/**
	 * One decoded thumbnail per entry of myImageURL, same index; an entry stays null until the
	 * decode thread reaches it, and the adapter shows the logo for null entries.
	 */
	private Bitmap bget[];
	private File fget = null;
	private boolean findSdcard=true;
	/**
	 * Set by onDestroy and checked by the decode thread and both sending threads on each pass, so
	 * each of them returns soon after the screen closes.
	 */
	private boolean pictureThreadExit = false;
	/**
	 * Stop flag for the URL sending thread: each dialog button sets it to true so an older thread
	 * returns, and the new thread sets it back to false when it starts.
	 */
	private boolean continuePictureExit = true;
	private GridView gridview = null;
	private ProgressDialog progDialog = null;
	
	/**
	 * Created on the UI thread, so the worker threads post here to touch views: 0 refreshes the
	 * grid, 1 opens the scan progress dialog and 2 closes it and builds the list.
	 */
	final Handler pichandler = new Handler() {
		public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	 switch (msg.what) {
             case 0:	
             	myadapter.notifyDataSetChanged();
             	break;
             case 1:
            	 progDialog = ProgressDialog.show(pictureActivity.this,"扫描图片文件", "正在扫描,请稍候!");
            	 progDialog.setCancelable(true);
            	break;
             case 2:	
            	 progDialog.dismiss();
            	 // A screen closed during the scan neither lists nor decodes.
            	 if(pictureThreadExit)
            		 break;
            	 // musicList is false when the scan found no images, in which case the screen
            	 // shows a toast and closes instead of showing an empty grid.
            	 if(musicList()){
                 	bget = new Bitmap[fsize];
                 	gridview.setAdapter(myadapter);
                 	gridview.setOnItemClickListener(ItemClickListener1);
                 	// bget must exist before the adapter's first getView reads it and before the
                 	// decode thread fills it, which is why it is allocated first here.
                 	selectfile = new File(myImageURL[0]);	
                 	pictureThreadExit = false;
                 	((MyApp)getApplication()).pictureOk = true;
                 	compressPictureThread();   		
            	 }else{
            		 Toast.makeText(pictureActivity.this, "找不到文件", Toast.LENGTH_LONG).show();
            		 finish();
            	 }
            	 break;
        	 }
		}
	};
	
	AdapterView.OnItemClickListener ItemClickListener1 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectfile = new File(myImageURL[position]);
			// Mode 3 uses the dialog with a single TV button and the stepping thread; every other
			// mode gets the dialog with single and slideshow buttons.
			if(((MyApp)getApplication()).myAppIconFlag == 3)
				mtkdialog(position);
			else
				dialog(position);
		}
	};
	
         public void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        	setTitle("请选择要共享的图片");
        	setContentView(R.layout.picture);
            WindowManager wm = getWindowManager();     
            Display d = wm.getDefaultDisplay(); 
            gridview = (GridView) findViewById(R.id.gridview);
            int ANDROID_WIDTH = d.getWidth();
            // Column count grows with screen width and the cell size follows it; for a 720 pixel
            // wide display this picks 5 columns and width = 720/5-15 = 129 pixels per thumbnail.
            int numsCol = 3;
            if(ANDROID_WIDTH < 400)
            	numsCol = 3;
            else if (ANDROID_WIDTH < 600)
            	numsCol = 4;
            else if (ANDROID_WIDTH < 1000)
            	numsCol = 5;
            else 
            	numsCol = 8;
            width = ANDROID_WIDTH/numsCol-15;	//图片大小
            gridview.setNumColumns(numsCol);
            findSdcard=true;
            // With storage mounted the scan covers /sdcard plus /flash or /mnt/flash if one
            // exists; otherwise the first existing of /flash, /mnt/flash and /mnt/sda1 becomes the
            // root, and /mnt/sda2 is added only alongside /mnt/sda1.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            	f=new File("/sdcard");
            	f_flash=new File("/flash");
            	if(!f_flash.exists())
            	{
            		f_flash = new File("/mnt/flash");
            		if(!f_flash.exists())
            			f_flash = null;
            	}
            } else {
           	 	f = new File("/flash");
            	if(!f.exists()){
            		f = new File("/mnt/flash"); 
            		if(!f.exists()){
            			f = new File("/mnt/sda1");
            			if(!f.exists())
            				findSdcard=false;  	//找不到可以共享的存储设备
            			else
            			{
            				f_flash=new File("/mnt/sda2");
            				if(!f_flash.exists())
            					f_flash = null;	 
            			}
            		}
            	}
            }
    		// myadapter is created only when a root was found, so the handler's later setAdapter
    		// never sees null.
    		if (findSdcard){  	
    			myadapter = new ImageAdapter(this);
    			scan_media_files();   	
    		}else{
    			Toast.makeText(pictureActivity.this, "找不到存储卡", Toast.LENGTH_LONG).show();
       		    finish();
    		}
        }

        private void scan_media_files() {
             // Scanning runs off the UI thread; message 1 shows the progress dialog before the
             // walk and message 2 hands control back to the UI thread once both roots are done.
             new Thread() {
                    public void run() {
                        Message msg = pichandler.obtainMessage(1);
                        pichandler.sendMessage(msg);                      
                        //扫描指定文件夹（包括子目录）
               			listResources(f);//sd卡的文件
               			if(f_flash != null)
               				listResources(f_flash);
               			msg = pichandler.obtainMessage(2);
                        pichandler.sendMessage(msg);                 
                    }
                }.start();
        }
    
        private void compressPictureThread() {
            new Thread() {
                public void run() {                  
                    // Decodes in list order, so the newest images appear first; the exit flag is
                    // checked before each decode, not during one.
                    for(int i=0 ; i< fsize; i++){
                    	//如果退出程序，立刻结束此线程
        				if(pictureThreadExit){
        					return;
        				}
                    	fget = new File(myImageURL[i]);
             			bget[i]= compress(fget);
                    	// Integer division keeps early decodes from refreshing the grid: i = 7
                    	// gives 7/4 = 1 and no message, i = 8 gives 2, and from then on each
                    	// decoded image triggers a refresh, with one final refresh after the loop.
                    	if(i/4>1){
                    		Message msg = pichandler.obtainMessage(0);
                    		pichandler.sendMessage(msg); 
                    	}
                    }
                    Message msg = pichandler.obtainMessage(0);
                    pichandler.sendMessage(msg);
                }
            }.start();            
        }
        
        private void sendurl(String str1)
        {
        	String str = getLocalIpAddress();
        	str1="/URL:http://"+str+":7676"+str1;
        	Socket socket = ((MyApp)getApplication()).socket;
        	String filename = "TVSHARE:2" + str1;
        	try {
				// PrintWriter autoflush only acts on println, so the explicit flush is what pushes
				// the bytes out; the writer is not closed, since closing it would also close the
				// socket stream the application keeps for later commands.
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.write(filename);
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
        }
        
	    /**
	     * Walks the tree depth first, skipping directories whose path contains thumbnails or
	     * thumbs, and keeps image files whose size in whole kilobytes is over 100, so a file needs
	     * at least 101 KB. Any exception, such as the null that listFiles gives for an unreadable
	     * directory, ends the walk of that directory silently.
	     */
	    private void listResources(File f){
			boolean isdir = f.isDirectory();
			try{
				if (isdir) {	
					File[] fr = f.listFiles();	
					for (int i = 0; i < fr.length; i++) {
						File temp = fr[i];
						if (temp.isDirectory()
								&&  (!temp.getPath().contains("thumbnails") )
								&&  (!temp.getPath().contains("thumbs") )
							) {
							listResources(temp);
						} else if ((getMusicFile(temp.getPath()))
								&& ((temp.length() / 1024) > 100)) {
							myImageURL1[fsize]=temp.getPath();
							data[fsize] = temp.lastModified()/60000;
							fsize++;
							// Stops adding at 800 entries, the capacity of myImageURL1 and data.
							if(fsize>799)
								return;
						}
					}
				}
			}catch (Exception ex) {
			}
		}
	    
	    private boolean musicList(){
		    if(fsize>0){
			    //按修改时间从新到旧排序
		    	int i,j;
			    long x;
			    String y;
				// Exchange sort on the minute stamps, largest first, swapping paths in step so
				// each path keeps its time; with times 10, 30, 20 the order becomes 30, 20, 10.
				for(i=0;i<fsize;i++)
				{
					for(j=i+1;j<fsize;j++)
					{
						if(data[i]<data[j])
						{
							x=data[i];
							data[i]=data[j];
							data[j]=x;
							y=myImageURL1[i];
							myImageURL1[i]=myImageURL1[j];
							myImageURL1[j]=y;
						}
					}
				}
		    	// myImageURL gets exactly fsize entries, which is what the adapter reports as its
		    	// count.
		    	myImageURL=new String[fsize];
		    	for(i=0;i<fsize;i++){
		    		myImageURL[i]=myImageURL1[i];
		    	}
		    	return true;
		    }     
		    return false;
		}
	    public static  boolean getMusicFile(String fName) { 	 
	         // Takes the text after the last dot, lowercased, so photo.JPG and photo.jpg both
	         // match one of the four accepted extensions.
	         String fileEnd = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(); 
	         if (fileEnd.equals("jpg") || fileEnd.equals("jpeg") || fileEnd.equals("png") || fileEnd.equals("bmp")){
	             return true;             
	         }
	         return false;              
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
	                        // Skips addresses whose text has no dot, which drops IPv6 forms and
	                        // returns the first non-loopback IPv4 address found; null comes back
	                        // when none exists or the interfaces cannot be read.
	                        if (!(retusrstr.contains(".")))
	                            continue;
	                        return retusrstr;
	                    }
	                }
	            }
	        } catch (SocketException ex) {
	            Log.e("WifiPreference IpAddress", ex.toString());
	        }
	        return null;
	    }
	    
	    Bitmap compress(File comfile){
	        BitmapFactory.Options op = new BitmapFactory.Options();
	        // Sample size is the file length divided by 20 KB, never below 1; since scanned files
	        // are at least 101 KB, a listed file gets at least 103424/20480 = 5, and a 300000 byte
	        // file gets 14.
	        int sampleSize=(int)comfile.length()/20480;
	        if(sampleSize<=0)
	        	sampleSize=1;
	        op.inJustDecodeBounds = false;
	        op.inSampleSize=sampleSize;
	        Bitmap combit = BitmapFactory.decodeFile(comfile.getPath(), op);
	        return combit;
	    }
	 
	    public class ImageAdapter extends BaseAdapter {
	        public ImageAdapter(Context c) {
	            mContext = c;
	        }
	 
	        public int getCount() {
	            return myImageURL.length;
	        }
	 
	        public Object getItem(int position) {
	            return null;
	        }
	 
	        public long getItemId(int position) {
	            return 0;
	        }
	 
	        public View getView(int position, View convertView, ViewGroup parent) {
	            if (convertView == null) {
	                imageView = new ImageView(mContext);
	                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
	                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                imageView.setPadding(4, 2, 2, 2);
	            } else {
	                imageView = (ImageView) convertView;
	            }
	            	
	            // A recycled view still holds the previous cell's image, so both branches set the
	            // picture each time.
	            if (bget[position] == null)
	            	imageView.setImageResource(R.drawable.logo);  
	            else
	            	imageView.setImageBitmap(bget[position]);  
	            return imageView;
	        }
	 
	        private ImageView imageView;
	        private Context mContext;
	    }
	    
	    /**
	     * Polls every 200 ms and sends the next URL only when the application's pictureOk flag is
	     * true, clearing it first so each flag set yields one send. With flg false it returns
	     * after one image; with flg true it walks forward from start and returns after the last
	     * index.
	     */
	    private void continue_picture_display(final int start,final boolean flg){
	    	//启动一个线程，循环发送URL
	    	new Thread() {
                public void run() { 
                	int i=start;
                	continuePictureExit =false;
                	do{
                	//如果退出,立刻结束此线程
        				if(pictureThreadExit || continuePictureExit){
        					return;
        				}
                    	if(((MyApp)getApplication()).pictureOk ){
                         	((MyApp)getApplication()).pictureOk = false;
                         	sendurl(myImageURL[i]);
                         	i++;
                         	if(i>=fsize || flg == false)
                         		return;
                        }
                    	try {
       				     Thread.sleep( 200 );      	
      					}catch   (InterruptedException e)  {	 
      					}
                	}while(true);
                }         		
	    	}.start();
	    }
	    
	    private void sendCode(String cmdCode){
	     	Socket socket = ((MyApp) getApplication()).socket;
	    	try {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				out.write(cmdCode);
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	    }
	    
	    void dialog(final int index) {  	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        	builder.setTitle("文件共享").setCancelable(false)
        			.setMessage("选择文件:" + selectfile.getName())
        			.setPositiveButton("单个播放", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialoginterface, int i) {
        					// Stops any running sending thread; that thread polls every 200 ms, so
        					// it sees the flag during the one second pause below, before the new
        					// thread clears the flag again.
        					continuePictureExit = true;
        					// Mode 1 sends 16 and mode 2 sends 76 before the URL thread starts;
        					// other modes send nothing here.
        					if(((MyApp)getApplication()).myAppIconFlag == 1){
        						sendCode("16");
        					}else if(((MyApp)getApplication()).myAppIconFlag == 2){
        						sendCode("76");
        					}
        					try {
        					    Thread.sleep(1000);
        					} catch (InterruptedException e) {
        					}
        				
        					if (((MyApp)getApplication()).isConnected) {
        						
        						((MyApp)getApplication()).pictureOk = true;
        						continue_picture_display(index,false);
        						
        						Toast.makeText(pictureActivity.this,
        								"请稍候...", Toast.LENGTH_LONG).show();
        					
        					}else{
        						Toast.makeText(pictureActivity.this,
        								"请先连接电视!", Toast.LENGTH_LONG).show();
        					}
        			} }) 
        			
	                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                          public void onClick(DialogInterface dialog, int id) {  
                                dialog.cancel();  
                          }  
	                 })
	                 
                     .setNeutralButton("幻灯播放", new DialogInterface.OnClickListener() {  
                              public void onClick(DialogInterface dialog, int id) {  
                            	  continuePictureExit = true;
                            	  if(((MyApp)getApplication()).myAppIconFlag == 1){
          						sendCode("16");
          					}else if(((MyApp)getApplication()).myAppIconFlag == 2){
          						sendCode("76");
          					}
        					try {
        					    Thread.sleep(1000);
        					} catch (InterruptedException e) {
        					}
        				
        					if (((MyApp)getApplication()).isConnected) {
        							Toast.makeText(pictureActivity.this,
        									"请稍候...", Toast.LENGTH_LONG).show();
        							((MyApp)getApplication()).pictureOk = true;
        							continue_picture_display(index,true);
        					}else{
        						Toast.makeText(pictureActivity.this,
    									"请先连接电视!", Toast.LENGTH_LONG).show();
        					}
        			} })
                    .show(); 
        }
        
        @Override  
     	protected void onDestroy() {
     		if(findSdcard)
     		{
     			//关闭图片线程
     			pictureThreadExit = true;
			    try {
			    	Thread.sleep( 50 );
				} catch (InterruptedException e) {}	
		     	int i;
		     	for(i=0;i<fsize;i++){
		     		try{
		     			// Entries that were never decoded are null, and the exception that causes
		     			// is caught so the loop goes on to the remaining bitmaps.
		     			if (!bget[i].isRecycled()) {
		     				bget[i].recycle();
		     				bget[i]= null;
		     			}
		     		}catch ( Exception e ){}

		     	}
     		}
     		super.onDestroy();
     	}
        
     	@Override
		public boolean onCreateOptionsMenu(Menu menu) {			
			menu.add(Menu.NONE, MENU_CONTROLLER, Menu.NONE, "遥控TV");
			return super.onCreateOptionsMenu(menu);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {			
			case MENU_CONTROLLER:{ 
				Intent itent = new Intent();
				// Picks the remote control screen by the application's mode: 0 and 1 open
				// ControllerActivity, 2 opens SetboxControllerActivity and 3 opens
				// MtkControllerActivity.
				if(((MyApp)getApplication()).myAppIconFlag == 0 || ((MyApp)getApplication()).myAppIconFlag == 1){
					itent.setClass(this, ControllerActivity.class);
				}else if(((MyApp)getApplication()).myAppIconFlag == 2){
					itent.setClass(this, SetboxControllerActivity.class);
				}else if(((MyApp)getApplication()).myAppIconFlag == 3){
					itent.setClass(this, MtkControllerActivity.class);
				}
				startActivity(itent);
				break;
				}
			default:
			}
			return super.onOptionsItemSelected(item);
		}
		
	    void mtkdialog(final int index) {  
        	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        	builder.setTitle("文件共享").setCancelable(false)
        			.setMessage("选择文件:" + selectfile.getName())
        			.setPositiveButton("电视播放", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialoginterface, int i) {
        					
        					// Sends online before the one second pause, during which any older
        					// sending thread sees continuePictureExit and returns.
        					sendCode("online");
        					continuePictureExit = true;
        					((MyApp)getApplication()).askGetflag = true;
        					try {
        					    Thread.sleep(1000);
        					} catch (InterruptedException e) {}
        					
        					if (((MyApp)getApplication()).isConnected) {
        						
        						((MyApp)getApplication()).pictureOk = true;
        						mtk_picture_display(index,true);
        						Toast.makeText(pictureActivity.this,
        								"请稍候...", Toast.LENGTH_LONG).show();	
        					}else{
        						Toast.makeText(pictureActivity.this,"连接已断开，请按MENU键重新连接！", Toast.LENGTH_LONG).show();
        					}
        			} }) 	 
	                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                          public void onClick(DialogInterface dialog, int id) {  
                                dialog.cancel();  
                          }  
	                 })	              
                    .show(); 
        }
	    
	    /**
	     * Polls every 100 ms and follows two inputs from the application object. pictureState 1
	     * re-enables sending, 2 moves to the next image wrapping to 0, and 3 moves back wrapping
	     * to the last, each sent at once. When pictureOk is set, the first time sends the start
	     * image without advancing, and later times advance one step.
	     */
	    private void mtk_picture_display(final int start,final boolean flg){
	    	//启动一个线程，循环发送URL给MTK
	    	new Thread() {
                public void run() { 
                	int i=start;
                	boolean fflg = true;
                	int cont = 0;
                	continuePictureExit =false;
                	do{
                	//如果退出,立刻结束此线程
        				if(pictureThreadExit || continuePictureExit){
        					return;
        				}
        				if(((MyApp)getApplication()).pictureState == 1){
        					Log.d("devtest","pictureState1");
        					((MyApp)getApplication()).pictureState = 0;
        					fflg = true;
        				}else if(((MyApp)getApplication()).pictureState ==2){
        					Log.d("devtest","pictureState2");
        					((MyApp)getApplication()).pictureOk = false;
        					((MyApp)getApplication()).pictureState = 0;
        					i++;
        					// Wraps forward: with fsize = 3 and i = 2, state 2 makes i = 3, which
        					// becomes 0.
        					if(i>fsize-1)
        						i=0;
        					mtksendurl(myImageURL[i],0);
        				}else if(((MyApp)getApplication()).pictureState == 3){
        					Log.d("devtest","pictureState3");
        					((MyApp)getApplication()).pictureOk = false;
        					((MyApp)getApplication()).pictureState = 0;
        					i--;
        					if(i<0)
        						i=fsize-1;
        					mtksendurl(myImageURL[i],0);
        				}
                    	if(((MyApp)getApplication()).pictureOk ){                    		                    	                    		
                    		((MyApp)getApplication()).pictureOk = false; 
                    		if(cont>0){
                    			i++; 
                    			// Past the end the index stays on the last image, fflg turns off
                    			// further normal sends, and mode 1 is sent instead; state 1 later
                    			// turns fflg back on.
                    			if(i>fsize-1){
                    				i=fsize-1;
                   					fflg =false;  	
                   					//发送1:图片播放完毕后，显示最后一幅图片
                    				mtksendurl(myImageURL[i],1);
                    			}
                    		}
                    		cont++;    
                    		//发送0:没有播放完毕的图片都发送0
                    		if(fflg){
                    			mtksendurl(myImageURL[i],0);
                    		}
                        }
                    	try {
       				     Thread.sleep( 100 );      	
      					}catch   (InterruptedException e)  {	 
      					}
                	}while(true);
                }         		
	    	}.start();
	    }
	    

   		private void mtksendurl(String str1, int sendflg)
		{
			String str = getLocalIpAddress();
			str1 = "/URL:http://" + str + ":7676" + str1;
			Socket socket = ((MyApp) getApplication()).socket;
			String filename = "TVSHARE:2" + str1;			
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				
				// Mode 0 sends the full URL as sendurl does; any other mode sends only the
				// TVSHARE:2/URL: prefix with no address.
				if(sendflg == 0){
					out.write(filename);
				}else{
					out.write("TVSHARE:2"+ "/URL:");
				}
				out.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
}
