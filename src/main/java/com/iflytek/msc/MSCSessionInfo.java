/*
 * Holds the status codes, error codes, parameter buffers and audio data of three session kinds,
 * whose fields carry the qhcr, qtts and qisr prefixes. Only some fields have setters. The fields
 * with only a getter are never assigned in this class, so they keep their Java defaults of zero or
 * null.
 */
package com.iflytek.msc;

public class MSCSessionInfo {

	//qhcr
	private int qhcrRsltStatus;
	private int qhcrErrCode;

	//qtts
	private char[] qttsParamValue;
	/**
	 * qttsValueLen and qisrValueLen have only getters and are never written here.
	 */
	private int qttsValueLen;
	private int qttsAudioLen;
	private int qttsSynthStatus;
	private int qttsErrCode;
	private byte[] qttsAudioData;

	//qisr
	private char[] qisrParamValue;
	private int qisrValueLen;
	private int qisrRsltStatus;
	private int qisrEpStatus;
	private int qisrRecogStatus;
	private int qisrErrCode;
	
	/**
	 * The audio length and synthesis status start at -1 and the recognition status at 2, not zero.
	 * The endpoint status keeps its default of 0. The two null assignments repeat the field
	 * defaults.
	 */
	public MSCSessionInfo() {
		
		setQttsAudioData(null);
		setQttsAudioLen(-1);
		setQttsParamValue(null);
		setQttsSynthStatus(-1);
		
		setQisrRecogStatus(2);
	}
	
	public void setQttsParamValue(char[] aQttsParamValue) {
		qttsParamValue = aQttsParamValue;
	}
	
	public char[] getQttsParamValue() {
		return qttsParamValue;
	}

	public int getQttsValueLen() {
		return qttsValueLen;
	}

	public void setQisrParamValue(char[] aQisrParamValue) {
		qisrParamValue = aQisrParamValue;
	}
	
	public char[] getQisrParamValue() {
		return qisrParamValue;
	}
	
	public int getQisrValueLen() {
		return qisrValueLen;
	}

	public int getQhcrErrCode() {
		return qhcrErrCode;
	}

	public int getQhcrRsltStatus() {
		return qhcrRsltStatus;
	}
	
	public int getQttsErrCode() {
		return qttsErrCode;
	}

	public int getQttsAudioLen() {
		return qttsAudioLen;
	}
	
	public void setQttsAudioLen(int aQttsAudioLen) {
		qttsAudioLen = aQttsAudioLen;
	}
	
	public int getQttsSynthStatus() {
		return qttsSynthStatus;
	}
	
	public void setQttsSynthStatus(int aQttsSynthStatus) {
		qttsSynthStatus = aQttsSynthStatus;
	}
	
	public byte[] getQttsAudioData() {
		return qttsAudioData;
	}

	public void setQttsAudioData(byte[] aQttsAudioData) {
		qttsAudioData = aQttsAudioData;
	}
	
	public int getQisrEpStatus() {
		return qisrEpStatus;
	}
	
	public void setQisrEpStatus(int aQisrEpStatus) {
		qisrEpStatus = aQisrEpStatus;
	}
	
	public int getQisrRecogStatus() {
		return qisrRecogStatus;
	}
	
	public void setQisrRecogStatus(int aQisrRecogStatus) {
		qisrRecogStatus = aQisrRecogStatus;
	}
	
	public int getQisrErrCode() {
		return qisrErrCode;
	}
	
	public int getQisrRsltStatus() {
		return qisrRsltStatus;
	}
}
