package com.fennevel.buy.entity;

import java.util.List;

/**
 * Goods detail answer: the good, the user's order for it and the rule page links.
 */
public class DetailInfo {

    public GoodsDetail goods_detail;

    public Order order;

    public List<SetInfo.WebInfo> setting;

    /**
     * The good shown on the detail page; off_time in epoch milliseconds.
     */
    public static class GoodsDetail {

        public String goods_id;

        public String goods_name;

        public List<String> goods_images;

        public String real_price;

        public String cross_price;

        public String off_time;

        public String surplus_num;
    }

    /**
     * The user's order for the good: cuts done, cuts needed, chances left and order_status.
     */
    public static class Order {

        public String order_id;

        public String order_status;

        public String user_cut_num;

        public String goods_cut_num;

        public String user_key_num;
    }
}
