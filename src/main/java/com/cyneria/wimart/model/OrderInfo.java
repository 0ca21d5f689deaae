/*
 * Holds one order as a plain bean that has setters only. Ids and counts are Integer and money is
 * Double, while states, types and times are text, and every value is stored unchanged.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one order read by order id.
 */
public class OrderInfo {

	/**
	 * id is the numeric key, while oid is a separate text identifier; the two are set
	 * independently and nothing here links them.
	 */
	private Integer id;
	private String oid;
	private Integer user_id;
	private String goods_sn;
	private Integer order_number;
	/**
	 * shop_price and freight are Double, so they are null until set, and adding them without a
	 * null check throws on unboxing.
	 */
	private Double shop_price;
	private Double freight;
	/**
	 * The order, pay and distribution states and types are free text, so matching them depends on
	 * the exact strings that were stored.
	 */
	private String order_state;
	private String pay_state;
	private String pay_type;
	private String distribution_state;
	private String distribution_type;
	/**
	 * Next to order_address_id the order holds its own name, telephone and address text, each set
	 * separately; nothing here keeps them in step with an OrderAddress.
	 */
	private Integer order_address_id;
	private String order_address_name;
	private String order_address_telephone;
	private String order_address_address;
	/**
	 * add_time and update_time are kept as text and are never parsed into dates here.
	 */
	private String add_time;
	private String update_time;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public void setOrder_number(Integer order_number) {
		this.order_number = order_number;
	}

	public void setShop_price(Double shop_price) {
		this.shop_price = shop_price;
	}

	public void setFreight(Double freight) {
		this.freight = freight;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public void setPay_state(String pay_state) {
		this.pay_state = pay_state;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setDistribution_state(String distribution_state) {
		this.distribution_state = distribution_state;
	}

	public void setDistribution_type(String distribution_type) {
		this.distribution_type = distribution_type;
	}

	public void setOrder_address_id(Integer order_address_id) {
		this.order_address_id = order_address_id;
	}

	public void setOrder_address_name(String order_address_name) {
		this.order_address_name = order_address_name;
	}

	public void setOrder_address_telephone(String order_address_telephone) {
		this.order_address_telephone = order_address_telephone;
	}

	public void setOrder_address_address(String order_address_address) {
		this.order_address_address = order_address_address;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
