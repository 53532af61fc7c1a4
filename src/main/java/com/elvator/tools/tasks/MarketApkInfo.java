/*
 * Describes one APK from a market listing; it is filled through setters and shown and spoken
 * through the CommonListItem hooks getItem, getDescription and getSpeakString. The spoken form
 * reads the version with digits turned into Chinese numerals and dots into 点.
 */
package com.elvator.tools.tasks;

import com.elvator.common.CommonListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketApkInfo extends CommonListItem {	
	private int id;
	private String introduction;
	private String mirror;
	private String name;
	private String pname;
	private long size;
	private long updatedate;
	private int versioncode;
	private String versionname;
	private String deltaPath;
	private String author;
	private String filePath;
	private String fileMD5;
	private int downloadcount;
	private boolean forceUpdate;

	/**
	 * Install state, kept apart from the listing metadata; here it is only set and read through
	 * its accessors.
	 */
	private boolean isInstalled;
	private boolean isNewVersionAvailable;

	/**
	 * Replaces each ASCII digit, left to right, with the character at that digit's index in the
	 * numeral string, then replaces every '.' with 点. Example: "版本:1.10" becomes "版本:一点一零".
	 * replaceFirst resets the matcher and swaps the first digit still in the string, which is
	 * always the one just found because earlier digits are already gone. A fresh matcher then
	 * resumes from that position.
	 */
	private String replaceDigitToChinese(String currentString){
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher matcher = pattern.matcher(currentString);
		String nameInChinese="零一二三四五六七八九十";
		while(matcher.find()) {
			int index = matcher.start();
			currentString = matcher.replaceFirst(nameInChinese.charAt(Integer.valueOf(currentString.substring(index, index+1)))+"");
			matcher = pattern.matcher(currentString);
			matcher.region(index,currentString.length());
		}
		return currentString.replace('.', '点');
	}

	public String getAuthor() {
		return author;
	}


	public String getDeltaPath() {
		return deltaPath;
	}


	@Override
	protected String getDescription() {
		return "版本:"+versionname;
	}


	public int getDownloadcount() {
		return downloadcount;
	}


	public String getFileMD5() {
		return fileMD5;
	}


	public String getFilePath() {
		return filePath;
	}

	public int getId() {
		return id;
	}


	public String getIntroduction() {
		return introduction;
	}


	@Override
	protected String getItem() {
		// The marker follows isMultiSelected, so the shown text changes with the selection.
		return name + (isMultiSelected() ? " [已选中]" : " [未选中]");
	}


	public String getMirror() {
		return mirror;
	}


	public String getName() {
		return name;
	}


	public String getPname() {
		return pname;
	}


	public long getSize() {
		return size;
	}


	@Override
	protected String getSpeakString() {
		// Only the version part is converted; digits in the name stay as they are. A null
		// versionname appears as "版本:null", since string concatenation turns null into that text.
		return getItem()+","+replaceDigitToChinese(getDescription());
	}


	public long getUpdatedate() {
		return updatedate;
	}


	public int getVersioncode() {
		return versioncode;
	}


	public String getVersionname() {
		return versionname;
	}


	public boolean isForceUpdate() {
		return forceUpdate;
	}


	public boolean isInstalled() {
		return isInstalled;
	}


	public boolean isNewVersionAvailable() {
		return isNewVersionAvailable;
	}

	public void setAuthor(String author) {
		this.author = author;
	}


	public void setDeltaPath(String deltaPath) {
		this.deltaPath = deltaPath;
	}


	public void setDownloadcount(int downloadcount) {
		this.downloadcount = downloadcount;
	}


	public void setFileMD5(String md5) {
		this.fileMD5 = md5;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}


	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}


	public void setMirror(String mirror) {
		this.mirror = mirror;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setNewVersionAvailable(boolean isNewVersionAvailable) {
		this.isNewVersionAvailable = isNewVersionAvailable;
	}


	public void setPname(String pname) {
		this.pname = pname;
	}


	public void setSize(long size) {
		this.size = size;
	}


	public void setUpdatedate(long updatedate) {
		this.updatedate = updatedate;
	}


	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}


	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
}
