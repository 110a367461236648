/*
 * Holds one auction bid as strings. The amount and the bidder's names, email and mobile can be
 * read back; the three ids are set only. Each field starts as "".
 */
package com.miriVo;

public class objAuctionOfferK {
	String bid_id = "", users_ids = "", advs_id = "", amount_bids = "", fname = "", lname = "", email = "", mobile_no = "";

	public objAuctionOfferK() {

	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public void setUsers_ids(String users_ids) {
		this.users_ids = users_ids;
	}

	public void setAdvs_id(String advs_id) {
		this.advs_id = advs_id;
	}

	/**
	 * The amount stays a string, so callers must parse it before any arithmetic.
	 */
	public String getAmount_bids() {
		return amount_bids;
	}

	public void setAmount_bids(String amount_bids) {
		this.amount_bids = amount_bids;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

}
