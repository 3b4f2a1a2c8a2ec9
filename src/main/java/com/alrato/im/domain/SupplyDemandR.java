/*
 * Serializable supply or demand listing read from server JSON. It holds the poster's profile
 * fields, the sd-prefixed title, price, content and pictures, and the creation time. Only
 * sdCollect, sdCompetitors and chooseUser have setters, so these are the fields callers update
 * locally. Equality and hash use supplyDemandID alone, so a refreshed copy matches the old one in
 * equals and hash lookups.
 */
package com.alrato.im.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 供需
 */
public class SupplyDemandR implements Serializable {

	private String supplyDemandID;
	private String userID;
	private String username;
	private String telephone;
	private String sexy;
	private String age;
	private String avatar;
	private String signatuer;
	private String latitude;
	private String longitude;
	private String sdTitle;
	private String sdPrice;
	private String sdContent;
	private String sdPictures;
	private String sdCollect;
	/**
	 * Unlike the other fields this is a list of full user records; it is null when the JSON leaves
	 * it out.
	 */
	private List<AppUserR> sdCompetitors;
	private String chooseUser;
	/**
	 * A long, so the JSON value must be numeric.
	 */
	private long dateCreated;

	public String getSupplyDemandID() {
		return supplyDemandID;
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

	public String getSdTitle() {
		return sdTitle;
	}

	public String getSdPrice() {
		return sdPrice;
	}

	public String getSdContent() {
		return sdContent;
	}

	public String getSdPictures() {
		return sdPictures;
	}

	public String getSdCollect() {
		return sdCollect;
	}

	public void setSdCollect(String sdCollect) {
		this.sdCollect = sdCollect;
	}

	public List<AppUserR> getSdCompetitors() {
		return sdCompetitors;
	}

	public void setSdCompetitors(List<AppUserR> sdCompetitors) {
		this.sdCompetitors = sdCompetitors;
	}

	public String getChooseUser() {
		return chooseUser;
	}

	public void setChooseUser(String chooseUser) {
		this.chooseUser = chooseUser;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SupplyDemandR)) {
			return false;
		}
		// A null ID never matches another object.
		return supplyDemandID != null && supplyDemandID.equals(((SupplyDemandR) o).supplyDemandID);
	}

	@Override
	public int hashCode() {
		return supplyDemandID == null ? 0 : supplyDemandID.hashCode();
	}
}
