/*
 * Holds one vocabulary item of a category (word, translation, pinyin, audio file name, star, score
 * and remind flag) or, when type is UNIFIED_NATIVE_AD_VIEW_TYPE, a list slot that carries a native
 * ad instead. It is Serializable so entries and lists of them can be put in Intents, and the ad
 * field is transient, so it is null in any copy made by serialization.
 */
package com.jalnotia.korean2000vocabulary.entry;

import android.content.Context;

import com.jalnotia.korean2000vocabulary.R;
import com.jalnotia.korean2000vocabulary.common.Def;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

public class GeneralEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int CONTENT_TYPE = 1;
	public static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 2;
	
	int id = -1;// id of entry
	int catId = -1;//id of category that entry belong to
	String title = "";//title of entry
	String mp3 = "";//audio file name
	String translate = "";
	String pinyin = "";//pinyin

	String url = "";//link web
	String image = "";

	int star = 0;//3 sao
	int score = 0;// score (max 200)

	boolean isRemind = false;// is remind ?

	private boolean isShowTranslate = false;//is show or hide Translate?

	// CONTENT_TYPE or UNIFIED_NATIVE_AD_VIEW_TYPE
	int type = CONTENT_TYPE;

	private transient UnifiedNativeAd unifiedNativeAd;//google ads, not serializable

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public String getTranslate() {
		return translate;
	}

	/**
	 * Trims surrounding whitespace, so isShowMean treats a translation of only spaces as empty;
	 * the argument must not be null.
	 */
	public void setTranslate(String mean) {
		this.translate = mean.trim();
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String korean_word) {
		this.title = korean_word.trim();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * A negative stored score is reported as 0, while getPercent reads the raw field.
	 */
	public int getScore() {
		if (score < 0) {
			return 0;
		}
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getPercent() {
		// Integer division truncates and the result is capped at 100: a score of twice
		// Def.NUMBER_SCORE_MAX gives 200, returned as 100.
		int percent = score * 100 / Def.NUMBER_SCORE_MAX;
		if (percent > 100) {
			return 100;
		}
		return percent;
	}

	/**
	 * Derived from the translation text, unlike isShowTranslate, which is a separate flag set by
	 * callers.
	 */
	public boolean isShowMean() {
		if (translate == null || translate.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * The result does not depend on this entry: it joins two string resources and a fixed archive
	 * path.
	 */
	public String getUrlAudio(Context context){
		return context.getString(R.string.hosturl)+context.getString(R.string.key)+ "/korean2000words.zip?dl=1";
	}
	
	public boolean isShowTranslate() {
		return isShowTranslate;
	}

	public void setShowTranslate(boolean isShowMean) {
		this.isShowTranslate = isShowMean;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UnifiedNativeAd getUnifiedNativeAd() {
		return unifiedNativeAd;
	}

	public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
		this.unifiedNativeAd = unifiedNativeAd;
	}

}
