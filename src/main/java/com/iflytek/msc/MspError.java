/*
 * Defines the SDK's numeric result codes as int constants, grouped by the hundreds block of their
 * value: 0 for success, negative values for plain failure and exceptions, then 101xx general,
 * 102xx network, 103xx message, 104xx database, 105xx resource, 106xx speech synthesis, 107xx
 * recognition, 108xx event processing, 109xx TUV, 110xx login, 111xx handwriting, 12000 HTTP and
 * 13000 ISV. The declaration order does not follow the numeric order, so look a code up by its
 * value rather than by where it sits in the class. The two END markers each equal the first code
 * of the next block: MSP_ERROR_NET_END and MSP_ERROR_MSG_GENERAL are both 10300, and
 * MSP_ERROR_LOGIN_END and MSP_ERROR_HCR_GENERAL are both 11100. Each field is a static final int
 * set from a literal, so the compiler copies its value into every class that reads it, and
 * changing a number means recompiling those classes too.
 */
package com.iflytek.msc;

/**
 * 错误信息集合
 */

public class MspError {
	/**
	 * 操作成功。
	 */
	public static final int MSP_SUCCESS		= 0;

	/**
	 * 操作失败。
	 */
	public static final int MSP_ERROR_FAIL	= -1;

	/**
	 * 操作过程中发生异常。
	 */
	public static final int MSP_ERROR_EXCEPTION = -2;


	/* 10-1开头的错误号为通用错误 */
	/**
	 * 其他错误，未知错误。
	 */
	public static final int MSP_ERROR_GENERAL = 10100;

	/**
	 * 内存溢出。
	 */
	public static final int MSP_ERROR_OUT_OF_MEMORY = 10101;

	/**
	 * 未发现指定文件。
	 */
	public static final int MSP_ERROR_FILE_NOT_FOUND = 10102;

	/**
	 * 当前功能不支持，系统保留错误。
	 */
	public static final int MSP_ERROR_NOT_SUPPORT = 10103;

	/**
	 * 当前功能没有实现。即在开发中，尚未开放。
	 */
	public static final int MSP_ERROR_NOT_IMPLEMENT = 10104;

	/**
	 * 对象访问失败。即在一些对象状态不满足情况下的访问错误。
	 */
	public static final int MSP_ERROR_ACCESS = 10105;

	/**
	 * 无效的参数。
	 */
	public static final int MSP_ERROR_INVALID_PARA = 10106;

	/**
	 * 不正确的参数值，即在一些参数取值不在有效范围之内错误。
	 */
	public static final int MSP_ERROR_INVALID_PARA_VALUE = 10107;

	/**
	 * 无效的句柄。
	 */
	public static final int MSP_ERROR_INVALID_HANDLE = 10108;

	/**
	 * 无效的数据。
	 */
	public static final int MSP_ERROR_INVALID_DATA = 10109;

	/**
	 * 无授权。
	 */
	public static final int MSP_ERROR_NO_LICENSE = 10110;

	/**
	 * 没有初始化。
	 */
	public static final int MSP_ERROR_NOT_INIT = 10111;

	/**
	 * 空句柄。
	 */
	public static final int MSP_ERROR_NULL_HANDLE = 10112;

	/**
	 * 缓冲区溢出。
	 */
	public static final int MSP_ERROR_OVERFLOW = 10113;

	/**
	 * 操作超时。
	 */
	public static final int MSP_ERROR_TIME_OUT = 10114;

	/**
	 * 打开文件失败。
	 */
	public static final int MSP_ERROR_OPEN_FILE = 10115;

	/**
	 * 未发现指定的项、文件或数据。
	 */
	public static final int MSP_ERROR_NOT_FOUND = 10116;

	/**
	 * 存储空间不足。
	 */
	public static final int MSP_ERROR_NO_ENOUGH_BUFFER = 10117;

	/**
	 * 没有数据。
	 */
	public static final int MSP_ERROR_NO_DATA = 10118;

	/**
	 * 没有更多数据。
	 */
	public static final int MSP_ERROR_NO_MORE_DATA = 10119;

	/**
	 * 因为某种原因被跳过。
	 */
	public static final int MSP_ERROR_SKIPPED = 10120;

	/**
	 * 对象已经存在。
	 */
	public static final int MSP_ERROR_ALREADY_EXIST = 10121;

	/**
	 * 装载引擎模块失败。
	 */
	public static final int MSP_ERROR_LOAD_MODULE = 10122;

	/**
	 * 客户端正忙，不能处理当前请求。如：在通知服务器不退出的情况下再请求开始会话，即会出现此错误。
	 */
	public static final int MSP_ERROR_BUSY = 10123;

	/**
	 * 无效的设置，即对只读参数的设置。
	 */
	public static final int MSP_ERROR_INVALID_CONFIG = 10124;

	/**
	 * 服务器端版本与客户端版本不一致。
	 */
	public static final int MSP_ERROR_VERSION_CHECK = 10125;

	/**
	 * 操作失败，即操作被取消。
	 */
	public static final int MSP_ERROR_CANCELED = 10126;

	/**
	 * 无效的媒体类型，即写入的数据类型与数据的实际类型不符。
	 */
	public static final int MSP_ERROR_INVALID_MEDIA_TYPE = 10127;

	/**
	 * 配置服务失败。
	 */
	public static final int MSP_ERROR_CONFIG_INITIALIZE = 10128;

	/**
	 * 创建引擎句柄失败。
	 */
	public static final int MSP_ERROR_CREATE_HANDLE = 10129;

	/**
	 * 没有载入编译库。
	 */
	public static final int MSP_ERROR_CODING_LIB_NOT_LOAD = 10130;

	/*@{ 10-2开头的错误号为网络部分通用错误 */
	/**
	 * 网络发生其他错误。
	 */
	public static final int MSP_ERROR_NET_GENERAL = 10200;

	/**
	 * 打开socket失败。
	 */
	public static final int MSP_ERROR_NET_OPENSOCK = 10201;

	/**
	 * 连接到服务器失败。
	 */
	public static final int MSP_ERROR_NET_CONNECTSOCK = 10202;

	/**
	 * 接收来自服务器数据失败。
	 */
	public static final int MSP_ERROR_NET_ACCEPTSOCK = 10203;

	/**
	 * 向服务器发送数据失败。
	 */
	public static final int MSP_ERROR_NET_SENDSOCK = 10204;

	/**
	 * 接收数据失败。
	 */
	public static final int MSP_ERROR_NET_RECVSOCK = 10205;

	/**
	 * 无效的socket。
	 */
	public static final int MSP_ERROR_NET_INVALIDSOCK = 10206;

	/**
	 * 无效的网络地址。
	 */
	public static final int MSP_ERROR_NET_BADADDRESS = 10207;

	/**
	 * socket绑定到指定的网络地址失败。
	 */
	public static final int MSP_ERROR_NET_BINDSEQUENCE = 10208;

	/**
	 * socket没有打开。
	 */
	public static final int MSP_ERROR_NET_NOTOPENSOCK = 10209;

	/**
	 * socket没有绑定。
	 */
	public static final int MSP_ERROR_NET_NOTBIND = 10210;

	/**
	 * socket没有监听。 
	 */
	public static final int MSP_ERROR_NET_NOTLISTEN = 10211;

	/**
	 * 关闭连接。
	 */
	public static final int MSP_ERROR_NET_CONNECTCLOSE = 10212;


	/**
	 * 非数据包Socket。
	 */
	public static final int MSP_ERROR_NET_NOTDGRAMSOCK = 10213;

	/**
	 * 域名解析错误。
	 */
	public static final int MSP_ERROR_NET_DNS = 10214;

	/**
	 * 网络错误结束。
	 */
	public static final int MSP_ERROR_NET_END = 10300;
	/**@} */


	/* 10-3开头的错误号代表消息部分错误号 */

	/**
	 * 通用消息错误。
	 */
	public static final int MSP_ERROR_MSG_GENERAL = 10300;

	/* 
	 * 解析错误。
	 */
	public static final int MSP_ERROR_MSG_PARSE_ERROR = 10301;

	/* 
	 * 生成错误。
	 */
	public static final int MSP_ERROR_MSG_BUILD_ERROR = 10302;

	/* 
	 * 参数错误。
	 */
	public static final int MSP_ERROR_MSG_PARAM_ERROR = 10303;

	/* 
	 * 内容为空。
	 */
	public static final int MSP_ERROR_MSG_CONTENT_EMPTY = 10304;

	/* 
	 * 无效内容类型。
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_TYPE = 10305;

	/* 
	 * 无效内容长度。
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_LENGTH = 10306;

	/* 
	 * 无效内容编码。
	 */
	public static final int MSP_ERROR_MSG_INVALID_CONTENT_ENCODE = 10307;

	/* 
	 * 无效密钥，通常为应用程序密钥。
	 */
	public static final int MSP_ERROR_MSG_INVALID_KEY = 10308;

	/* 
	 * 秘钥为空。
	 */
	public static final int MSP_ERROR_MSG_KEY_EMPTY = 10309;

	/* 
	 * 会话ID为空。
	 */
	public static final int MSP_ERROR_MSG_SESSION_ID_EMPTY = 10310;

	/* 
	 * 登录ID为空。
	 */
	public static final int MSP_ERROR_MSG_LOGIN_ID_EMPTY = 10311;

	/* 
	 * 同步消息的标识为空。
	 */
	public static final int MSP_ERROR_MSG_SYNC_ID_EMPTY = 10312;

	/* 
	 * 应用程序ID为空。
	 */
	public static final int MSP_ERROR_MSG_APP_ID_EMPTY = 10313;

	/* 
	 * 扩展ID为空。
	 */
	public static final int MSP_ERROR_MSG_EXTERN_ID_EMPTY = 10314;

	/* 
	 * 无效的命令，通常为命令字首字母大写例如SCON，此时应转换为scon。
	 */
	public static final int MSP_ERROR_MSG_INVALID_CMD = 10315;

	/* 
	 * 无效的主题。
	 */
	public static final int MSP_ERROR_MSG_INVALID_SUBJECT = 10316;

	/* 
	 * 无效的版本。
	 */
	public static final int MSP_ERROR_MSG_INVALID_VERSION = 10317;

	/* 
	 * 命令项为空。
	 */
	public static final int MSP_ERROR_MSG_NO_CMD = 10318;

	/* 
	 * 会话主体为空。
	 */
	public static final int MSP_ERROR_MSG_NO_SUBJECT = 10319;

	/* 
	 * 会话版本为空。
	 */
	public static final int MSP_ERROR_MSG_NO_VERSION = 10320;

	/* 
	 * 会话服务为空。
	 */
	public static final int MSP_ERROR_MSG_MSSP_EMPTY = 10321;

	/* 
	 * 生成新的消息回执失败。
	 */
	public static final int MSP_ERROR_MSG_NEW_RESPONSE = 10322;

	/* 
	 * 生成新的消息内容失败。
	 */
	public static final int MSP_ERROR_MSG_NEW_CONTENT = 10323;

	/* 
	 * 无效会话。
	 */
	public static final int MSP_ERROR_MSG_INVALID_SESSION_ID = 10324;

	/* 10-4开头代表DB模块错误号 */

	/**
	 * 通用DB错误
	 */
	public static final int MSP_ERROR_DB_GENERAL = 10400;

	/**
	 * DB异常
	 */
	public static final int MSP_ERROR_DB_EXCEPTION = 10401;

	/**
	 * 没有结果
	 */
	public static final int MSP_ERROR_DB_NO_RESULT = 10402;

	/**
	 * 无效的用户名
	 */
	public static final int MSP_ERROR_DB_INVALID_USER = 10403;

	/**
	 * 无效的密码
	 */
	public static final int MSP_ERROR_DB_INVALID_PWD = 10404;

	/**
	 * DB连接失败
	 */
	public static final int MSP_ERROR_DB_CONNECT = 10405;

	/**
	 * 无效的SQL语句
	 */
	public static final int MSP_ERROR_DB_INVALID_SQL = 10406;

	/**
	 * 无效的ID
	 */
	public static final int MSP_ERROR_DB_INVALID_APPID = 10407;



	/**
	 * 10-5开头代表资源管理模块错误号
	 */

	/**
	 * 通用资源错误
	 */
	public static final int MSP_ERROR_RES_GENERAL = 10500;

	/**
	 * 装载资源错误。
	 */
	public static final int MSP_ERROR_RES_LOAD = 10501;

	/**
	 * 释放资源错误。
	 */
	public static final int MSP_ERROR_RES_FREE = 10502;

	/**
	 * 资源缺失。
	 */
	public static final int MSP_ERROR_RES_MISSING = 10503;

	/**
	 * 无效的资源名称。
	 */
	public static final int MSP_ERROR_RES_INVALID_NAME = 10504;

	/**
	 * 无效的资源ID，通常为资源名称不在指定的资源表内。
	 */
	public static final int MSP_ERROR_RES_INVALID_ID = 10505;

	/**
	 * 无效的资源映象。
	 */
	public static final int MSP_ERROR_RES_INVALID_IMG = 10506;

	/**
	 * 写资源错误，即无法写入数据。
	 */
	public static final int MSP_ERROR_RES_WRITE = 10507;

	/**
	 * 资源空间泄露。
	 */
	public static final int MSP_ERROR_RES_LEAK = 10508;

	/**
	 * 无效的资源头。
	 */
	public static final int MSP_ERROR_RES_HEAD = 10509;

	/**
	 * 资源数据错误。
	 */
	public static final int MSP_ERROR_RES_DATA = 10510;

	/**
	 * 资源被跳过。
	 */
	public static final int MSP_ERROR_RES_SKIP = 10511;


	/* 
	 * 10-9开头的TUV错误号
	 */
	public static final int MSP_ERROR_TUV_GENERAL = 10900;	
	/**
	 * MSP_ERROR_TUV_GETHIDPARAM and the four constants after it number the 109xx block
	 * consecutively from 10901, one above MSP_ERROR_TUV_GENERAL at 10900. They are declared before
	 * the 106xx synthesis codes even though their values are higher.
	 */
	public static final int MSP_ERROR_TUV_GETHIDPARAM = 10901;	
	/**
	 * Value 10902. No description is given for this code or its neighbours, so only the name
	 * identifies it.
	 */
	public static final int MSP_ERROR_TUV_TOKEN = 10902;	
	/**
	 * Value 10903, the third consecutive code after the TUV general code.
	 */
	public static final int MSP_ERROR_TUV_CFGFILE = 10903;	
	/**
	 * Value 10904. None of the five TUV values repeats another constant's value, so a switch can
	 * list them all as separate case labels.
	 */
	public static final int MSP_ERROR_TUV_RECV_CONTENT = 10904; 
	/**
	 * Value 10905 closes the TUV codes declared here, and no constant has a value from 10906 to
	 * 10999.
	 */
	public static final int MSP_ERROR_TUV_VERFAIL = 10905;

	// ///////////////////////////////////////////////
	// TTS(Text To Speech) 语音合成错误码
	// ///////////////////////////////////////////////

	/**
	 * TTS(Text To Speech) 通用错误
	 */
	public static final int MSP_ERROR_TTS_GENERAL = 10600;

	/**
	 * 合成文字被截断
	 */
	public static final int MSP_ERROR_TTS_TEXTEND = 10601;

	/**
	 * 合成文字为空
	 */
	public static final int MSP_ERROR_TTS_TEXT_EMPTY = 10602;

	// ///////////////////////////////////////////////
	// REC(Recognize) 语音识别错误码
	// ///////////////////////////////////////////////

	/**
	 * REC(Recognize) 语音识别通用错误
	 */
	public static final int MSP_ERROR_REC_GENERAL = 10700;

	/**
	 * 未激活识别引擎
	 */
	public static final int MSP_ERROR_REC_INACTIVE = 10701;

	/**
	 * 语法错误
	 */
	public static final int MSP_ERROR_REC_GRAMMAR_ERROR = 10702;

	/**
	 * 没有有效的语法
	 */
	public static final int MSP_ERROR_REC_NO_ACTIVE_GRAMMARS = 10703;

	/**
	 * 重复语法
	 */
	public static final int MSP_ERROR_REC_DUPLICATE_GRAMMAR = 10704;

	/**
	 * 无效的媒体类型，即本引擎不支持的音频数据类型。
	 */
	public static final int MSP_ERROR_REC_INVALID_MEDIA_TYPE = 10705;

	/**
	 * 无效的语言，即识别引擎无此语言资源
	 */
	public static final int MSP_ERROR_REC_INVALID_LANGUAGE = 10706;

	/**
	 * URI未找到  
	 */
	public static final int MSP_ERROR_REC_URI_NOT_FOUND = 10707;

	/**
	 * URI请求超时  
	 */
	public static final int MSP_ERROR_REC_URI_TIMEOUT = 10708;

	/**
	 * 下载URI内容失败   
	 */
	public static final int MSP_ERROR_REC_URI_FETCH_ERROR = 10709;


	/* 11类型均为登录服务器使用 */      
	public static final int MSP_ERROR_LOGIN_SUCCESS = 11000; //客户端登录成功
	/**
	 * 11099 is the top of the login block that MSP_ERROR_LOGIN_SUCCESS opens at 11000. Despite its
	 * name, that success value is not MSP_SUCCESS, so a check against MSP_SUCCESS, which is 0,
	 * does not match 11000.
	 */
	public static final int MSP_ERROR_LOGIN_SYSTEM_ERROR = 11099; //系统错误
	/**
	 * 11100 lies one past the system error and marks the end of the login block. It has the same
	 * value as MSP_ERROR_HCR_GENERAL, so a switch cannot list both as case labels, and a test for
	 * 11100 cannot tell which one was meant.
	 */
	public static final int MSP_ERROR_LOGIN_END = 11100; 
	/**
	 * This is declared after the end marker but has the value 11001. The specific login failures
	 * therefore fill 11001 to 11006, between the success code and the system error.
	 */
	public static final int MSP_ERROR_LOGIN_NO_LICENSE = 11001; //无license
	/**
	 * 11002 and 11003 form the session ID pair inside the login block. They are separate from
	 * MSP_ERROR_MSG_SESSION_ID_EMPTY at 10310 and MSP_ERROR_MSG_INVALID_SESSION_ID at 10324 in the
	 * message block.
	 */
	public static final int MSP_ERROR_LOGIN_SESSIONID_INVALID = 11002;//登录用户的SessionID与提交参数的SessionID不一致
	public static final int MSP_ERROR_LOGIN_SESSIONID_ERROR = 11003;//登录用户的SessionID错误
	/**
	 * 11004 is the last of the session-state failures. The two codes after it concern the user's
	 * credentials.
	 */
	public static final int MSP_ERROR_LOGIN_UNLOGIN = 11004;//用户未登录
	/**
	 * The database block has constants with the same suffixes, MSP_ERROR_DB_INVALID_USER at 10403
	 * and MSP_ERROR_DB_INVALID_PWD at 10404. Compare against the full constant, not the suffix.
	 */
	public static final int MSP_ERROR_LOGIN_INVALID_USER = 11005; //无效的用户
	/**
	 * 11006 is the highest specific login code. The values from 11007 to 11098 have no constant
	 * here.
	 */
	public static final int MSP_ERROR_LOGIN_INVALID_PWD = 11006; //密码错误

	/* 12类型为http通信错误 */
	public static final int MSP_ERROR_HTTP_BASE = 12000;

	/* 13类型为ISV错误  */
	public static final int MSP_ERROR_ISV_NO_USER = 13000;

	/* HCR Handwrite 错误*/
	public static final int MSP_ERROR_HCR_GENERAL = 11100; //未定义错误
	/**
	 * 11101 opens the specific handwriting codes. The general code 11100 just before them shares
	 * its value with MSP_ERROR_LOGIN_END.
	 */
	public static final int MSP_ERROR_HCR_RESOURCE_NOT_EXIST = 11101; //资源文件不存在
	/**
	 * The handwriting values rise by one per constant from 11101 to 11108, with no gaps.
	 */
	public static final int MSP_ERROR_HCR_CREATE = 11102; //create错误
	public static final int MSP_ERROR_HCR_DESTROY = 11103; //destroy错误
	/**
	 * 11104 sits between the create and destroy codes below it and the stroke and result codes
	 * above it.
	 */
	public static final int MSP_ERROR_HCR_START = 11104; //start错误
	public static final int MSP_ERROR_HCR_APPEND_STROKES = 11105; //append strokes错误
	/**
	 * 11106 is the last handwriting code that carries a description.
	 */
	public static final int MSP_ERROR_HCR_GET_RESULT = 11106; //cmd_get_result_info 错误
	/**
	 * 11107 and the next constant carry no description, so only their names describe them.
	 */
	public static final int MSP_ERROR_HCR_SET_PREDICT_DATA = 11107;
	/**
	 * 11108 is the highest handwriting code. No constant has a value from 11109 to 11199.
	 */
	public static final int MSP_ERROR_HCR_GET_PREDICT_RESULT = 11108;  

	////////////////////////////////////////////////////////////////////////////////
	// EP(Event Process) 错误码
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * EP(Event Process) 通用错误
	 */
	public static final int MSP_ERROR_EP_GENERAL = 10800;

	/**
	 * EP(Event Process) 无效的 Session Name
	 */
	public static final int MSP_ERROR_EP_NO_SESSION_NAME = 10801;

	/**
	 * EP(Event Process) 未激活
	 */
	public static final int MSP_ERROR_EP_INACTIVE = 10802;

	/**
	 * EP(Event Process) 已初始化
	 */
	public static final int MSP_ERROR_EP_INITIALIZED = 10803;

}
