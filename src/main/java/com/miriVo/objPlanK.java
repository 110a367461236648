/*
 * Mutable holder of seven plan string fields, all starting as empty text. A second constructor
 * fills only the title, and toString prints every field.
 */
package com.miriVo;

public class objPlanK {
	String plan_id="", plan_name="", plan_credit="", plan_type="", plan_amount_ind="", plan_amount_comp="", plan_title="";
	public objPlanK(){
		
	}
	
	/**
	 * Leaves every field except plan_title at its empty default. The explicit super() only calls
	 * Object's constructor, which Java would do anyway.
	 */
	public objPlanK(String plan_title) {
		super();
		this.plan_title = plan_title;
	}
	public String getPlan_id() {
		return plan_id;
	}
	public void setPlan_id(String plan_id) {
		this.plan_id = plan_id;
	}
	public String getPlan_name() {
		return plan_name;
	}
	public void setPlan_name(String plan_name) {
		this.plan_name = plan_name;
	}
	public String getPlan_credit() {
		return plan_credit;
	}
	public void setPlan_credit(String plan_credit) {
		this.plan_credit = plan_credit;
	}
	public String getPlan_type() {
		return plan_type;
	}
	public void setPlan_type(String plan_type) {
		this.plan_type = plan_type;
	}
	public String getPlan_amount_ind() {
		return plan_amount_ind;
	}
	public void setPlan_amount_ind(String plan_amount_ind) {
		this.plan_amount_ind = plan_amount_ind;
	}
	public String getPlan_amount_comp() {
		return plan_amount_comp;
	}
	public void setPlan_amount_comp(String plan_amount_comp) {
		this.plan_amount_comp = plan_amount_comp;
	}

	public String getPlan_title() {
		return plan_title;
	}

	public void setPlan_title(String plan_title) {
		this.plan_title = plan_title;
	}

	@Override
	public String toString() {
		// Wraps each value in single quotes. For example, plan_id "3" with the rest empty gives
		// objPlanK{plan_id='3', plan_name='', ...}, and a null field prints as 'null'.
		return "objPlanK{" +
				"plan_id='" + plan_id + '\'' +
				", plan_name='" + plan_name + '\'' +
				", plan_credit='" + plan_credit + '\'' +
				", plan_type='" + plan_type + '\'' +
				", plan_amount_ind='" + plan_amount_ind + '\'' +
				", plan_amount_comp='" + plan_amount_comp + '\'' +
				", plan_title='" + plan_title + '\'' +
				'}';
	}
}
