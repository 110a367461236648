/*
 * Holds one chat message as strings, and each field starts as "" so an unset one reads empty
 * rather than null. Only the sender id and the message text have getters; the other fields are set
 * only.
 */
package com.miriVo;

public class Chat_History_Model {
	/**
	 * chat_created_date stays a plain string; nothing here parses it.
	 */
	String id = "", from_user_id = "", to_user_id = "", message = "", adv_id = "", status = "", chat_created_date = "", fname = "";

	public Chat_History_Model() {

	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAdv_id(String adv_id) {
		this.adv_id = adv_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setChat_created_date(String chat_created_date) {
		this.chat_created_date = chat_created_date;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

}
