/*
 * Shows a fixed guide and FAQ text on a page without a title bar, in a text view that scrolls
 * itself.
 */
package com.syvovio.tv;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

public class ManualActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must contain TextView01, which is looked up twice below;
        // ScrollingMovementMethod lets the text move when it is longer than the view.
        setContentView(R.layout.manualactivity);
        
        // Line breaks and leading spaces in this string are its only formatting, shown as plain
        // text.
        String TextView01 ="一、操作使用说明：\n" +
        		"    1.点击桌面上的星河.易控图标，进入程序。\n" +
        		"    2.出现选择界面，选择需控制的电视并按连接后进行控制。\n" +
        		"    3.在菜单九宫图界面，可以选择电视遥控器功能、电影导视、资源共享和模拟鼠标等功能。\n" +
        		"    4.点击遥控TV功能后，进入遥控TV界面，此时可以对选中的电视进行控制。最后一行输入框，可以输入信息提交到电视，输入信息可以使用语音方式（可以设置语音库）。\n" +
        		"    5.点击电影导视功能后，进入影视分类列表。此时可以按菜单键选择影视分类和影视搜索等功能。\n" +
        		"    6.在没有设置电视ip地址前，遥控器显示未连接状态。正确设置电视ip地址后，遥控器显示为连接状态，此时可进行电视遥控。按未连接或已连接键可以显示连接信息。\n" +
        		"二、常见问题\n" +
        		"    1.使用电视功能前必须联网，最多可搜索到在同一网段内的100台电视，需要连接更多电视时，请用输入IP的方式进行添加。\n" +
        		"    2.使用语音需设备及网络支持（安装插件或应用），遥控TV可进行简单的语音控制，如菜单、av、ok、0~99等。\n" +
        		"    3.资源共享模块中，图片只支持jpg格式，视频支持大部分主流的媒体格式，音频支持mp3和wma等。\n" +
        		"    4.模拟鼠标和模拟操控需要电视端支持  " +
				"\n\n[客服电话：4000-000-000]\n\n\n";
        
        
        ((TextView)findViewById(R.id.TextView01))
        .setText(TextView01);
        ((TextView)findViewById(R.id.TextView01))
        .setMovementMethod(ScrollingMovementMethod.getInstance()); 
	}


}
