/*
 * Turns raw recognizer output, delivered as a char array holding one byte per char, into Java
 * results. Encode rebuilds the bytes and decodes them with the given charset, and each of the
 * three parse methods starts from that string. parseGrammar reads line-based key=value text into
 * GrammarResult objects, parseSmsText joins the first candidate word of a JSON result and of its
 * "fs" followers, and parseExpandResult maps each "sr" entry to a string map. The static
 * isLastText is shared by all callers and holds the "ls" flag of the last JSON object parsed.
 */
package com.iflytek.msc.util;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.msc.isr.GrammarResult;
import com.iflytek.speech.SpeechError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MscParser
{
    private static final String TAG = "IsrParser";
    public static final String GB2312 = "GB2312";
    public static final String UTF8 = "UTF-8";
    public static boolean isLastText = false;
    
    public static ArrayList<GrammarResult> parseGrammar(char[] text,String encode) throws SpeechError,UnsupportedEncodingException
    {
        ArrayList<GrammarResult> arrayRet = new ArrayList<GrammarResult>();
        String result =Encode(text,encode);
        if(TextUtils.isEmpty(result))
            throw new SpeechError(10, -999);
        
        // Spaces and newlines are stripped and case is ignored, so " NoMatch\n" also counts as no
        // match.
        if( result.replace(" ", "").replace("\n", "").toLowerCase().equals("nomatch")){
            throw new SpeechError(10, -999);
        }

        String[] aLine = result.split("\n");
        Log.d(TAG,"Result Text = " + result);

        int resultnum = aLine.length;
        if(0 == resultnum){ 
            throw new SpeechError(10, -999);
        }

        Log.d(TAG,"Grammar result nums="+aLine.length);

        for(int i=0;i<aLine.length;i++)
        {
            // Example: the line "input=abc confidence=80 contact=x" yields name "abc", score 80
            // and meaning "x"; tokens with no known key are ignored.
            String[] aResult = aLine[i].split(" ");
            Log.d(TAG,"Grammar result lines="+aResult.length+",text="+aLine[i]);

            if(aResult.length==0)
                continue;

            GrammarResult grammarResult = new GrammarResult();
            for(int k=0;k<aResult.length;k++)
            {
                int nFind = aResult[k].indexOf("confidence=");
                if(-1 != nFind)
                {
                    // The value is taken after the prefix length, so the key is expected at the
                    // start of the token; a non-numeric value makes parseInt throw
                    // NumberFormatException out of this method.
                    grammarResult.score = Integer.parseInt(aResult[k].substring("confidence=".length()));
                    continue;
                }

                nFind = aResult[k].indexOf("contact=");
                if( -1 != nFind)
                {
                    grammarResult.meaning = aResult[k].substring("contact=".length());
                    continue;
                }
                
                nFind = aResult[k].indexOf("input=");
                if( -1 != nFind)
                {
                    grammarResult.name = aResult[k].substring("input=".length());
                    continue;
                }
            }
            // Lines without an input= value are dropped, and if every line is dropped the method
            // throws instead of returning an empty list.
            if(!TextUtils.isEmpty(grammarResult.name))
                arrayRet.add(grammarResult);
        }

        if ( arrayRet.size() <= 0)
        {
            throw new SpeechError(10, -999);
        }
        else
        {
            return arrayRet;
        }
    }

    //按指定编码将字符数组转换成String
    public static String Encode(char[] text,String encode) throws UnsupportedEncodingException
    {
        String strRet ="";
        
        if(text == null)
            return strRet;

        // Each char contributes only its low 8 bits, the same one-byte-per-char packing that
        // Decode produces.
        byte[] bytes = new byte[text.length];
        for(int i=0;i<bytes.length;i++)
            bytes[i] = (byte)text[i];

        strRet = new String(bytes,encode);
        return strRet;
    }
    
    //按指定编码将String转换成字符数组
    public static char[] Decode(String text,String encode) 
    {
        char[] arrRet = null;
		try {
			// On an unsupported encoding the stack trace is printed and null is returned.
			byte[] bytes = text.getBytes(encode);
			
			arrRet = new char[bytes.length];
			for(int i=0;i<arrRet.length;i++)
				arrRet[i] = (char)bytes[i];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return arrRet;
    }
    
    /**
    *  解析返回的json数据
     * @throws UnsupportedEncodingException 
    */
    public static String parseSmsText(char[] text,String encode) throws SpeechError, UnsupportedEncodingException
    {
        String result =Encode(text,encode);
        String strRet = "";
        // Reset before anything else, so an empty or failed parse does not leave the previous
        // result's flag behind.
        isLastText = false;
        Log.d(TAG,"JSON Result:"+result);

        if (TextUtils.isEmpty(result))
        {
            return strRet;
        }
        try
        {
            JSONTokener tokener = new JSONTokener(result);
            JSONObject joResult = new JSONObject(tokener);
            //解析第一层
             
            strRet += parseObject(joResult);
            
            //最后一句将出现fs字段，解析fs字段
            if(joResult.has("fs"))
            {
                JSONArray jaFollowers = joResult.getJSONArray("fs");
                for(int i=0; i<jaFollowers.length(); i++)
                {
                    JSONObject follower = jaFollowers.getJSONObject(i);
                    // Each follower also overwrites isLastText, so after the loop it holds the
                    // last follower's "ls".
                    strRet += parseObject(follower);
                }               
            }
        } catch (Exception e)
        {
            // Any JSON failure is swallowed; text appended from objects parsed before it is still
            // returned.
            e.printStackTrace();
        }

        return strRet;
    }
    
    private static String parseObject(JSONObject joResult) throws JSONException
    {
        String strRet = "";
        
        // getBoolean throws when "ls" is missing, so such an object contributes no text.
        isLastText = joResult.getBoolean("ls");
        
        if(joResult.has("ws"))
        {
            JSONArray jaWords = joResult.getJSONArray("ws");
            for (int i = 0; i < jaWords.length(); i++)
            {
                // Example: ws [{"cw":[{"w":"he"}]},{"cw":[{"w":"llo"}]}] gives "hello"; an entry
                // with an empty cw adds nothing.
                JSONArray jaCandidateWord = jaWords.getJSONObject(i).getJSONArray("cw");
                //默认取第一个词
                if(jaCandidateWord.length()>0)
                {
                    JSONObject joCWord = jaCandidateWord.getJSONObject(0);
                    strRet += joCWord.getString("w");
                }
            }        
        }
        return strRet;
    }
    
    /*
     * 解析拓展结果集
     */
    public static ArrayList<HashMap<String, String>> parseExpandResult(char[] text,String encode) throws SpeechError, UnsupportedEncodingException
    {
        String result =Encode(text,encode);

        // Stays null for empty input or a missing "sr" key, and is set back to null on any parse
        // error, so callers must tell null apart from an empty list.
        ArrayList<HashMap<String, String>> arrayRet = null;//由前边结果决定
        if (TextUtils.isEmpty(result))
        {
            return arrayRet;
        }
        try
        {
            JSONTokener tokener = new JSONTokener(result);
            JSONObject joResult = new JSONObject(tokener);

            if(!joResult.has("sr"))
            {
                return arrayRet;
            }else{
                arrayRet = new ArrayList<HashMap<String, String>>();    
            }

            JSONArray jaWords = joResult.getJSONArray("sr");
            if(null==jaWords) return arrayRet;

            //取得所有结果
            for (int i = 0; i < jaWords.length(); i++)
            {
                JSONObject joWord = jaWords.getJSONObject(i);
                Iterator<String> keys =  joWord.keys();
                
                HashMap<String, String> hm = new HashMap<String, String>();
                while(keys.hasNext())
                {
                   String key = keys.next();
                   String value = joWord.getString(key);
                   hm.put(key, value);
                }
                // Entries with no keys are left out of the list.
                if (hm.size() > 0) arrayRet.add(hm); 
            }    
        } catch (Exception e)
        {
            Log.d(TAG,e.toString());
            arrayRet = null;
        }

        return arrayRet;
    }
    
}
