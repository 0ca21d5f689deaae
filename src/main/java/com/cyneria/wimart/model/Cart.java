/*
 * Immutable holder for one local cart row. Every value arrives through the constructor, and only
 * getters follow.
 */
package com.cyneria.wimart.model;

/**
 * Holder for one row of the local cart. Built only from a cart query, with the arguments in the
 * order of its select columns.
 */
public class Cart {

	private String id;
	private String goods_sn;
	private String goods_name;
	private String image;
	private String shop_price;
	private String buy_number;
	/**
	 * subtotal is stored as given and is not computed here from shop_price and buy_number.
	 */
	private String subtotal;
	private String add_date_time;

	/**
	 * All eight arguments are positional Strings, so swapping two of them, such as shop_price and
	 * buy_number, still compiles but stores each value in the wrong field.
	 */
	public Cart(String id, String goods_sn, String goods_name, String image,
			String shop_price, String buy_number, String subtotal,
			String add_date_time) {
		this.id = id;
		this.goods_sn = goods_sn;
		this.goods_name = goods_name;
		this.image = image;
		this.shop_price = shop_price;
		this.buy_number = buy_number;
		this.subtotal = subtotal;
		this.add_date_time = add_date_time;
	}

	public String getId() {
		return id;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getImage() {
		return image;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getBuy_number() {
		return buy_number;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public String getAdd_date_time() {
		return add_date_time;
	}

}
