/*
 * Intent extra keys for passing phrase data between screens: a list, a search flag, an entry and
 * its position, and three more entries. Each value equals its constant name, which keeps the keys
 * distinct.
 */
package com.jalnotia.korean2000vocabulary.common;

public class DefMessage {
	//Key EXTRA put
	public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
	public static final String EXTRA_IS_SEARCH = "EXTRA_IS_SEARCH";
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";
	
	
	public static final String EXTRA_PHRASE_RAN2_ENTRY="EXTRA_PHRASE_RAN2_ENTRY";
	public static final String EXTRA_PHRASE_RAN3_ENTRY="EXTRA_PHRASE_RAN3_ENTRY";
	public static final String EXTRA_PHRASE_RAN4_ENTRY="EXTRA_PHRASE_RAN4_ENTRY";
}
