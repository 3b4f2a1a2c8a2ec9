/*
 * Serializable user record that Gson fills from server JSON, that is stored as JSON in
 * preferences, and that is passed between activities as an intent extra. Every field is a string,
 * including age and the coordinates. Identity rests on userID alone.
 */
package com.alrato.im.domain;

import java.io.Serializable;

/**
 * 用户
 */
public class AppUserR implements Serializable {

	private String userID;
	private String username;
	private String telephone;
	private String sexy;
	private String age;
	private String avatar;
	/**
	 * The spelling must match the JSON key, since Gson maps fields by name.
	 */
	private String signatuer;
	private String latitude;
	private String longitude;

	public AppUserR() {
	}

	/**
	 * Builds a user known only by ID, which is enough for equals and hashCode.
	 */
	public AppUserR(String userID) {
		this.userID = userID;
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

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppUserR)) {
			return false;
		}
		// Two users with null IDs are never equal unless they are the same object, so two new
		// AppUserR() instances differ.
		return userID != null && userID.equals(((AppUserR) o).userID);
	}

	@Override
	public int hashCode() {
		return userID == null ? 0 : userID.hashCode();
	}
}
