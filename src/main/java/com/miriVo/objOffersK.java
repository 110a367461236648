/*
 * Mutable holder of six string fields, read and written through plain getters and setters, with no
 * other logic.
 */
package com.miriVo;

public class objOffersK {
	/**
	 * All six start as empty strings, so getters return "" rather than null until a setter stores
	 * something else.
	 */
	String offers_id = "", country_id = "", offers_image = "", offers_url = "", title = "", phone = "";

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public objOffersK() {

	}

	public String getOffers_id() {
		return offers_id;
	}

	public void setOffers_id(String offers_id) {
		this.offers_id = offers_id;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getOffers_image() {
		return offers_image;
	}

	public void setOffers_image(String offers_image) {
		this.offers_image = offers_image;
	}

	public String getOffers_url() {
		return offers_url;
	}

	public void setOffers_url(String offers_url) {
		this.offers_url = offers_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
