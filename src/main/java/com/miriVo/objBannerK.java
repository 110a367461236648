/*
 * Holds one banner as strings. Its image, click url and phone can be read back, while the id is
 * set only; every field starts as "".
 */
package com.miriVo;

public class objBannerK {
	String b_id = "", banner_image = "", click_url = "", phone = "";

	public objBannerK() {

	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getBanner_image() {
		return banner_image;
	}

	public void setBanner_image(String banner_image) {
		this.banner_image = banner_image;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
