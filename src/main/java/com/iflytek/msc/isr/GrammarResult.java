package com.iflytek.msc.isr;

/**
 * Filled by MscParser.parseGrammar and delivered as a list to onGrammarResult.
 */
public class GrammarResult {	
	/**
	 * uri of the winning rule 
	 */	
	public String name;
	
	/** 
	 * winning parse xml
	 */	
	public String meaning;
	
	/** 
	 * Confidence level of the result.
	 */	
	public int score;	
}
