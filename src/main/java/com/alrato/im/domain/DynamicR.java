/*
 * Serializable post record that Gson reads from server JSON. It carries the author's profile
 * fields and the text, pictures and praise as strings, with the creation time as a long. Only
 * dynamicPraise has a setter, so it is the one field callers change locally. Equality and hash use
 * dynamicID alone.
 */
package com.alrato.im.domain;

import java.io.Serializable;

/**
 * 动态
 */
public class DynamicR implements Serializable {

	private String dynamicID;
	private String userID;
	private String username;
	private String telephone;
	private String sexy;
	private String age;
	private String avatar;
	private String signatuer;
	private String latitude;
	private String longitude;
	private String dynamicContent;
	private String dynamicPictures;
	private String dynamicPraise;
	/**
	 * Unlike the string fields this is a long, so Gson expects a JSON number here.
	 */
	private long dateCreated;

	public String getDynamicID() {
		return dynamicID;
	}

	public String getUserID() {
		return userID;
	}

	public String getUsername() {
		return username;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getSexy() {
		return sexy;
	}

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSignatuer() {
		return signatuer;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDynamicContent() {
		return dynamicContent;
	}

	public String getDynamicPictures() {
		return dynamicPictures;
	}

	public String getDynamicPraise() {
		return dynamicPraise;
	}

	public void setDynamicPraise(String dynamicPraise) {
		this.dynamicPraise = dynamicPraise;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DynamicR)) {
			return false;
		}
		// As in AppUserR, a null ID never matches another object.
		return dynamicID != null && dynamicID.equals(((DynamicR) o).dynamicID);
	}

	@Override
	public int hashCode() {
		return dynamicID == null ? 0 : dynamicID.hashCode();
	}
}
