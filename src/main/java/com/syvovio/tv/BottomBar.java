/*
 * Provides a bottom toolbar view that inflates its own layout and connects a menu button and a
 * back button to the hosting activity. What the back button does depends on which activity hosts
 * the bar: it asks before exiting, sends a command over the shared socket, or just finishes.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

//自定义底部工具栏
public class BottomBar extends RelativeLayout {

	private Context currentContext;
	private Button menuButton, backButton;


	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentContext = context;
		// 装载布局文件
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		// Inflating with attachToRoot true makes the layout's views children of this bar, which is
		// why findViewById works on the next lines.
		li.inflate(R.layout.bottombar, this, true);

		menuButton = (Button) findViewById(R.id.menuButton);
		backButton = (Button) findViewById(R.id.backButton);

		hookupButton();

	}
	private void hookupButton() {
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//调用openOptionsMenu()触发activity中的onCreateOptionsMenu(Menu menu)回调函数
				((Activity) currentContext).openOptionsMenu();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLocalClassName gives the name relative to the app package, so these
				// case-insensitive matches only hit activities directly in that package.
				String className=((Activity) currentContext).getLocalClassName();
				if(className.equalsIgnoreCase("MenuActivity")){
					new AlertDialog.Builder(currentContext).setTitle("提示").setIcon(R.drawable.logo).setMessage("确定退出?").setPositiveButton("确定",         
							new DialogInterface.OnClickListener() {         
								public void onClick(DialogInterface dialog, int whichButton) {              
									((Activity) currentContext).finish();                  
							   }     
							}).setNegativeButton("取消",     
								new DialogInterface.OnClickListener() {          
									public void onClick(DialogInterface dialog, int whichButton) {                
									}     
								}     
						).show();
				}else if(className.equalsIgnoreCase("MouseActivity")){   
					try{
						Socket socket = ((MyApp)((MouseActivity)currentContext).getApplication()).socket;
						// Autoflush on this writer applies only to println, so the write below
						// needs the explicit flush; the writer is left open because closing it
						// would close the socket's output stream.
						PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())),true);
					    //往服务器写数据
						out.write("24"); 
						out.flush();
					}catch(Exception e){
						// Failures such as a broken connection are only logged, and the activity
						// stays open.
						e.printStackTrace();
					}
							
				}else{	
					((Activity) currentContext).finish();
				}
			}
		});
	}
	
}
