/*
 * Mutable bean describing one combo offer: identifier, description, price, image link, detail
 * text, purchased amount and sold-out state, each reached through a getter and setter pair. Every
 * value, including the price, the flags and the purchased amount, is kept as a String, so parsing
 * them and deciding what a flag value means is left to callers. No validation or defaults apply,
 * so unset fields read as null.
 */
package com.teldavel.yk.data;

public class ComboPricingObject {

	String id;
	String combo_desc;
	String price;
	String image_url;
	String detail_desc;
	String hlb_disc_flag;
	/**
	 * Kept as a String even though it is a quantity; callers convert it before doing arithmetic.
	 */
	String amount_purchased;
	String sold_out_msg;
	String sold_out_flag;

	public String getSold_out_flag() {
		return sold_out_flag;
	}

	public void setSold_out_flag(String sold_out_flag) {
		this.sold_out_flag = sold_out_flag;
	}

	public String getSold_out_msg() {
		return sold_out_msg;
	}

	public void setSold_out_msg(String sold_out_msg) {
		this.sold_out_msg = sold_out_msg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCombo_desc() {
		return combo_desc;
	}

	public void setCombo_desc(String combo_desc) {
		this.combo_desc = combo_desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getDetail_desc() {
		return detail_desc;
	}

	public void setDetail_desc(String detail_desc) {
		this.detail_desc = detail_desc;
	}

	public String getHlb_disc_flag() {
		return hlb_disc_flag;
	}

	public void setHlb_disc_flag(String hlb_disc_flag) {
		this.hlb_disc_flag = hlb_disc_flag;
	}

	public String getAmount_purchased() {
		return amount_purchased;
	}

	public void setAmount_purchased(String amount_purchased) {
		this.amount_purchased = amount_purchased;
	}
}
