/*
 * Holds one category as plain strings, with names in English and Arabic, a parent id, an icon and
 * several type and state flags. Every field starts as "", and each one except as_leaf has a
 * getter.
 */
package com.miriVo;

public class objCatK {
	// cat_lock_unlock keeps "" when a fetch does not send it, so .equals("1") reads it as locked.
	String cat_id = "", parent_id = "", icon = "", category_name_en = "", category_name_ar = "", type_of = "", check_type = "", cat_lock_unlock = "", as_leaf = "";

	public objCatK() {

	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCategory_name_en() {
		return category_name_en;
	}

	public void setCategory_name_en(String category_name_en) {
		this.category_name_en = category_name_en;
	}

	public String getCategory_name_ar() {
		return category_name_ar;
	}

	public void setCategory_name_ar(String category_name_ar) {
		this.category_name_ar = category_name_ar;
	}

	/**
	 * type_of and check_type are stored unchanged; nothing here checks their values.
	 */
	public String getType_of() {
		return type_of;
	}

	public void setType_of(String type_of) {
		this.type_of = type_of;
	}

	public String getCheck_type() {
		return check_type;
	}

	public void setCheck_type(String check_type) {
		this.check_type = check_type;
	}

	public String getCat_lock_unlock() {
		return cat_lock_unlock;
	}

	public void setCat_lock_unlock(String cat_lock_unlock) {
		this.cat_lock_unlock = cat_lock_unlock;
	}

	/**
	 * Set only; this class offers no way to read as_leaf back.
	 */
	public void setAs_leaf(String as_leaf) {
		this.as_leaf = as_leaf;
	}

}
