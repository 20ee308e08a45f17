/*
 * Keeps the app-wide state for a phone that finds and controls TV and PC clients on the local
 * network, and it serves the phone's files over HTTP. Discovery sends a UDP probe to the subnet's
 * .255 address and then collects the replies on the same port. Each parsed TV reply adds one entry
 * to ips, names, types and flags, so one index refers to one device. Display names come from the
 * private CHTV.properties file, which is keyed by IP. socketConnect then opens TCP on the same
 * port, and a reader thread updates the status fields from the lines the TV sends.
 */
package com.syvovio.tv;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import fi.iki.elonen.SimpleWebServer;

public class MyApp extends Application {

	
	    public  String sourceType = "zaixian";
	    public   AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	    /**
	     * Set by socketConnect to the last address it tried, whether or not the connection
	     * succeeded.
	     */
	    public  String currentIp = null;
		public boolean isConnected=false;
		public boolean askGetflag = false;
		/**
		 * Replaced on every socketConnect, and any previous open socket is closed first.
		 */
		public Socket socket = null;
		public String sendCode=null;
		/**
		 * The reader thread checks this before each blocking read, so setting it stops the loop
		 * only after the next line arrives or the stream ends.
		 */
		public boolean exitThread=false;
		/**
		 * This field and pictureOk and pictureState are written by the reader thread started in
		 * recvfromtv.
		 */
		public boolean isVideoPlaying=false;
		public boolean pictureOk=false;
		public boolean connectOk=false;
		public int myAppIconFlag=0;
		public int pictureState=0;
		/**
		 * Upper bound on the receive attempts in one autoSearch, and so on the number of TVs
		 * collected.
		 */
		public int allowedTerminNum=110;
		public int allowedPcNum=10;
		/**
		 * Used for the UDP probe and replies in autoSearch and PreConnect, and for the TCP
		 * connection in socketConnect.
		 */
		private int PORT=7766;
		public boolean sensorChange=false;
		public Socket PCsocket=null;
		
		//扫描获取的截屏客户端的ip、名称、状态信息和类型
		public ArrayList<String> ips=new ArrayList<String>();
		public ArrayList<String> names=new ArrayList<String>();
		public ArrayList<String> flags=new ArrayList<String>();
		public ArrayList<String> types=new ArrayList<String>();
		
		//扫描获取的PC客户端到IP和名称
		public ArrayList<String> pcips=new ArrayList<String>();
		public ArrayList<String> pcnames=new ArrayList<String>();
		
		//启动手机端文件服务，电视按 http://<手机ip>:7676<绝对路径> 取共享的文件
		@Override
		public void onCreate() {
			super.onCreate();
			try {
				// A null host binds every interface, and the served directory is the filesystem
				// root. The last argument switches off request logging. If the server fails to
				// start, for example because the port is taken, the error is only printed and the
				// app keeps running.
				new SimpleWebServer(null, 7676, new File("/"), true).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		//智能搜索，发送广播信息，根据收集到到回馈信息创建数组填充列表
		public void autoSearch(){
			
			// A missing or unreadable file also counts as empty. In that case createProp writes a
			// one-entry file, so later loads find something.
			if(isPropEmpty()){
				createProp();
			}
			// Clearing first means the lists hold only the results of this scan.
			ips.clear();
			names.clear();
			flags.clear();
			types.clear();
			DatagramPacket sendPacket;
	        DatagramSocket client = null;
	        InetAddress addr;
	         
	        
	        String local=getLocalIpAddress();
	        // Without an IPv4 address there is no subnet to search: the list stays empty.
	        if(local==null){
	        	return;
	        }
	        String broadc=local.substring(0, local.lastIndexOf(".")+1).concat("255");
	      
	        // Up to three tries. Each try binds PORT locally, sends "auto" and closes the socket,
	        // and the loop stops at the first send that succeeds.
	        for(int i=0;i<3;i++){
	        	try {
	                client=new DatagramSocket(PORT);
					addr=InetAddress.getByName(broadc);
		            String sendStr = "auto";
		            byte[] sendBuf;
					sendBuf = sendStr.getBytes();
					sendPacket = new DatagramPacket(sendBuf , sendBuf.length , addr , PORT);
		            client.send(sendPacket);
		            client.close();
		        	break;
				} catch (Exception e) {
					if(client!=null&&!client.isClosed()){
						client.close();
					}
				}
	        } 
	        
	        // The sending socket is already closed, so a new socket bound to the same port listens
	        // for the replies.
	        for(int i=0;i<3;i++){
	        	try {
	        		
	        	        client=new DatagramSocket(PORT);
	                    if(client!=null){
	                    	break;
	                    }
	            } catch (SocketException e) {
	                   if(client!=null&&!client.isClosed()){
	                	   client.close();
	                   }
	            } 
	        	
	       }
	        // A reply longer than 100 bytes is cut to its first 100 bytes.
	        byte[] recvBuf= new byte[100];

	        
	        // Each pass waits up to 2.2 s for one reply. A failure while i is 0, 1 or 2 continues,
	        // and any later failure ends the scan. With no TVs answering, that makes four
	        // timeouts, about 8.8 s.
	        for(int i=0;i<allowedTerminNum;i++){
	        	
	        	try {
	        		
	        		DatagramPacket recvPacket = new DatagramPacket(recvBuf ,recvBuf.length);
		    		client.setSoTimeout(2200);
		    		client.receive(recvPacket);
		    		String str1=recvPacket.getAddress().toString();
		    		
		    		if(str1!=null){
		    			String getdata1=new String(recvPacket.getData() , 0 , recvPacket.getLength());
		    			String remoteaddr=str1.substring(1);
		    			
		    			
		    			// The type is the text between the first ':' and the first '/', and the
		    			// flag is the text after the last ':'. For example "a:box/b:1" gives type
		    			// "box" and flag "1". A reply that fails this parsing throws before
		    			// anything is added, and the pass counts as failed.
		    			int firstindex=getdata1.indexOf(":"); 
		    			int secondindex=getdata1.indexOf("/");
		    			int thirdindex=getdata1.lastIndexOf(":");
		    			String[] values={remoteaddr,getdata1.substring(firstindex+1,secondindex),getdata1.substring(thirdindex+1)};
		    			// A non-empty saved name wins. Otherwise the type is shown as the name,
		    			// and the IP is saved with an empty value so it becomes a key in the file.
		    			String name=getPropValue(remoteaddr);
		    			ips.add(remoteaddr);
		    			if(name!=null&&!name.equals("")) {
		    				names.add(name);
						} else {
							names.add(values[1]);
							addPropMap(remoteaddr,"");
						}
		    		
		    			types.add(values[1]);
		    			flags.add(values[2]);
		   
		    		}
	        	} catch (Exception e) {
	        	   if(i<3){
	        		 continue;
	        	   }
	        	
			    break;
		    	}
	        	
	        }
	        if(client!=null&&!client.isClosed()){
                client.close();
             }                                                                                                                                   	
   	
		}
		
		/**
		 * Returns the first non-loopback address whose text contains a dot, which means an IPv4
		 * address, because IPv6 text uses colons. It returns null when none is found or when
		 * listing the interfaces fails.
		 */
		public String getLocalIpAddress() {  
		    try {  
		        for (Enumeration<NetworkInterface> en = NetworkInterface  
		                .getNetworkInterfaces(); en.hasMoreElements();) {  
		            NetworkInterface intf = en.nextElement();  
		            for (Enumeration<InetAddress> enumIpAddr = intf  
		                    .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
		                InetAddress inetAddress = enumIpAddr.nextElement();  
		                if (!inetAddress.isLoopbackAddress()) {  
		                	String retusrstr=inetAddress.getHostAddress().toString();
		                	if(retusrstr.contains(".")){
		                		return retusrstr;
		                	}
		                	
		                }  
		            }  
		        }  
		    } catch (SocketException ex) {  
		        Log.e("WifiPreference IpAddress", ex.toString());  
		    }  
		    return null;  
		}  
		
		//预连接操作，抢占服务，这里先抢占服务，以保证告诉服务端，现在是与你建立连接的时刻。
		public void PreConnect(String server) {                       
	       	DatagramPacket sendPacket;
	          DatagramSocket client = null;
	                 InetAddress addr;
	                 	try {
	                         // Sends "auto" to the one given address instead of broadcasting it.
	                         client=new DatagramSocket(PORT);
	             			addr=InetAddress.getByName(server);
	             	         String sendStr = "auto";
	                          byte[] sendBuf;
	             				sendBuf = sendStr.getBytes();
	             				sendPacket = new DatagramPacket(sendBuf , sendBuf.length , addr , PORT);
	                          client.send(sendPacket);
	                          client.close();
	                     	   
	             		} catch (Exception e) {
	             			if(client!=null){
	             				client.close();
	             			}
	             		}
	                 try { 		
		                     // Waits for one reply only. On a timeout the exception is printed and
		                     // the saved preferences stay unchanged.
		                     client=new DatagramSocket(PORT);
		     	                  byte[] recvBuf= new byte[100];
		     	  	              DatagramPacket recvPacket = new DatagramPacket(recvBuf ,recvBuf.length);
		     	                 client.setSoTimeout(2000);                                       //client.setSoTimeout(2000)必须设置，否则助手连接将停在client.receive 会一直接受下去
		     		             client.receive(recvPacket);                                       //接受服务端发送过来的数据
		     		            String str1=recvPacket.getAddress().toString();                   //recvPacket.getAddress()表示得到的是对方的ip地址
		     		            if(str1!=null){
		     		            String getdata1=new String(recvPacket.getData() , 0 , recvPacket.getLength());                            //recvPacket.getData();//获得套接字数据
		     		            String remoteaddr=str1.substring(1);                                           //服务端ip：str1.substring(1)
		     		            int firstindex=getdata1.indexOf(":"); 
		     	     			int secondindex=getdata1.indexOf("/");
		     	     			int thirdindex=getdata1.lastIndexOf(":");
		     	     			
		     	     			String[] values={remoteaddr,getdata1.substring(firstindex+1,secondindex),getdata1.substring(thirdindex+1)};  //服务端发送过来的数据（ip，名称，flag）的数组
		     	     			SharedPreferences prefs = getSharedPreferences("com_huan_tv", MODE_PRIVATE);
		     	     			SharedPreferences.Editor editor=prefs.edit();
		     	     			// "ip" stores the address the reply came from, but the name is
		     	     			// looked up below by the server argument.
		     	     			editor.putString("ip", remoteaddr);
		     	     			String name=getPropValue(server);
		     	     			if(name!=null&&!name.equals("")) {
		     	     				editor.putString("name", name);     		
		     						} else {
		     						    editor.putString("name", values[1]); //保存服务端名称
		     						}
		     	     			
		     	     			editor.putString("flag", values[2]);    //保存服务端标签
		     	    			editor.putString("types", values[1]);
		     	    			// commit writes the preferences synchronously before the method
		     	    			// returns.
		     	    			editor.commit();
		     		        }
	                       }                                              
	      
                           catch (Exception e) {  
		                     e.printStackTrace();
		    	         } finally {
		                     if(client!=null){
		                    	 client.close();
		                     }
		    	         }
		}
		
		
		//建立与电视端的TCP连接，并提示连接结果
		public void socketConnect(String ip){
    		try {
            	// Closing first ensures only one TCP connection to a TV is open at a time.
            	if(socket!=null&&!socket.isClosed()){
				  socket.close();
				}
    			socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(ip,PORT);
				// Waits up to 3.5 s for the connection before throwing.
				socket.connect(socketAddress,3500); 
				isConnected=true;
				currentIp = ip;
				recvfromtv(socket);
				
				Toast toast=Toast.makeText(getApplicationContext(), "连接成功", Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.TOP, 0, 100);
		    	toast.show();
				
			} catch ( Exception e) {
				Toast toast=Toast.makeText(getApplicationContext(), "连接失败，请重试！", Toast.LENGTH_LONG);
    	    	toast.setGravity(Gravity.TOP, 0, 100);
    	    	toast.show();
				isConnected=false;
				// currentIp records the address even on failure, so currentIp alone does not show
				// a live connection.
				currentIp = ip;

			} 
			
		}
		
		//读取电视端在连接上发来的一行消息，随exitThread或连接关闭而结束
		private void recvfromtv(final Socket s){
			new Thread(){
				public void run(){
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						String line;
						// Lines that match none of the cases are ignored. An IO error or the
						// socket closing ends the thread without notice.
						while(!exitThread&&(line=in.readLine())!=null){
							if(line.equals("PICOK")){
								pictureOk=true;
							}else if(line.startsWith("PICSTATE:")){
								// "PICSTATE:3" gives substring(9) = "3", so pictureState becomes
								// 3. A value that is not a number throws, and that ends the
								// thread.
								pictureState=Integer.parseInt(line.substring(9).trim());
							}else if(line.equals("VIDEO:1")){
								isVideoPlaying=true;
							}else if(line.equals("VIDEO:0")){
								isVideoPlaying=false;
							}
						}
					} catch (Exception e) {
					}
				}
			}.start();
		}
		
		//获取扫描获取的名称信息
		public String getPropValue(String key) {
			// Returns "" if the file cannot be read, and null if the key is absent, so callers
			// check for both.
			String tvName	="";
			try {
				Properties prop=new Properties();
				FileInputStream fin = openFileInput("CHTV.properties");
				prop.load(fin);
				fin.close();
				tvName	= prop.getProperty(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tvName;
		}

		//创建存储名称信息的properties文件
		public void createProp(){
			try {
				// MODE_PRIVATE truncates the file, so any existing names are replaced by the
				// single seed entry.
				FileOutputStream fos= openFileOutput("CHTV.properties", MODE_PRIVATE);
			    Properties prop = new Properties();
			    prop.setProperty("test", "特例");		
				prop.store(fos, "");
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//更新properties文件中的名称信息
		public void addPropMap(String key,String value) {
			// Loads every entry, sets the key, and rewrites the whole file.
			try {
				Properties prop = new Properties();
				FileInputStream fin = openFileInput("CHTV.properties");
				prop.load(fin);
				fin.close();
				Enumeration<?> e=prop.propertyNames();
				while (e.hasMoreElements()) {
			        String s = (String) e.nextElement();
			       
			        if(s.equals(key)){
			        	prop.setProperty(key, value);
			        }else{
			        	prop.setProperty(s, prop.getProperty(s));
			        }
			    }
				// The file is opened for writing only after loading has finished, because opening
				// it truncates the content.
				FileOutputStream fos= openFileOutput("CHTV.properties", MODE_PRIVATE);
				prop.setProperty(key, value);		
				prop.store(fos, "");
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Load errors leave prop empty, so a missing file reports true.
		 */
		public boolean isPropEmpty(){		
			 Properties prop = new Properties();
			 try {
				FileInputStream fin = openFileInput("CHTV.properties");
				 prop.load(fin);
				 fin.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 return prop.isEmpty();
		}
		
		//手机扫描pc客户端，将扫描的结果放入pcips和pcnames列表中
		public void pcautoSearch(){
			// Works like autoSearch, but on port 6677 with the probe "phone", up to allowedPcNum
			// replies, and the whole reply text taken as the name.
			pcips.clear();
			pcnames.clear();
			DatagramPacket pcsendPacket;
	        DatagramSocket pcclient = null;
	        InetAddress addr;
	        
	        String local=getLocalIpAddress();
	        if(local==null){
	        	return;
	        }
	        String broadc=local.substring(0, local.lastIndexOf(".")+1).concat("255");
	        int PCPORT=6677;
	        for(int i=0;i<3;i++){
	        	try {
	                pcclient=new DatagramSocket(PCPORT);
					addr=InetAddress.getByName(broadc);
		            String pcsendStr = "phone";
		            byte[] pcsendBuf;
					pcsendBuf = pcsendStr.getBytes();
					pcsendPacket = new DatagramPacket(pcsendBuf , pcsendBuf.length , addr , PCPORT);
		            pcclient.send(pcsendPacket);
		            pcclient.close();
		        	break;
				} catch (Exception e) {
					if(pcclient!=null&&!pcclient.isClosed()){
						pcclient.close();
					}
				}
	        } 		
	        for(int i=0;i<3;i++){
	        	try {	        		
	        	        pcclient=new DatagramSocket(PCPORT);
	                    if(pcclient!=null){
	                    	break;
	                    }
	            } catch (SocketException e) {
	                   if(pcclient!=null&&!pcclient.isClosed()){
	                	   pcclient.close();
	                   }
	            }        	
	       }
	        byte[] pcrecvBuf= new byte[100];	        
	        // Same timeout rule as autoSearch: the first three failures are retried, and a later
	        // one ends the scan.
	        for(int i=0;i<allowedPcNum;i++){        	
	        	try {	        		
	        		DatagramPacket pcrecvPacket = new DatagramPacket(pcrecvBuf ,pcrecvBuf.length);
	    			pcclient.setSoTimeout(2200);
	    			pcclient.receive(pcrecvPacket);
		    		String pcstr1=pcrecvPacket.getAddress().toString();		    		
		    		if(pcstr1!=null){
		    			String pcgetdata1=new String(pcrecvPacket.getData() , 0 , pcrecvPacket.getLength());
		    			String pcremoteaddr=pcstr1.substring(1);		    		
		    			pcips.add(pcremoteaddr);		    			
		    			if(pcgetdata1!=null&&pcgetdata1!=""){
		    				pcnames.add(pcgetdata1);
		    			}
		    		
		    		}
	        	} catch (Exception e) {
	        	   if(i<3){
	        		 continue;
	        	   }       	
			    break;
		    	}        	
	        }
	        if(pcclient!=null&&!pcclient.isClosed()){
                pcclient.close();
             }                                                                                                                                   	 	
		}

	}
