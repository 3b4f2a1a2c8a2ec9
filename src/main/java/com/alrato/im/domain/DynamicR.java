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
	private long dateCreated;

	public String getDynamicID() {
		return dynamicID;
	}

	public void setDynamicID(String dynamicID) {
		this.dynamicID = dynamicID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getSexy() {
		return sexy;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignatuer() {
		return signatuer;
	}

	public void setSignatuer(String signatuer) {
		this.signatuer = signatuer;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDynamicContent() {
		return dynamicContent;
	}

	public void setDynamicContent(String dynamicContent) {
		this.dynamicContent = dynamicContent;
	}

	public String getDynamicPictures() {
		return dynamicPictures;
	}

	public void setDynamicPictures(String dynamicPictures) {
		this.dynamicPictures = dynamicPictures;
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
		return dynamicID != null && dynamicID.equals(((DynamicR) o).dynamicID);
	}

	@Override
	public int hashCode() {
		return dynamicID == null ? 0 : dynamicID.hashCode();
	}
}
