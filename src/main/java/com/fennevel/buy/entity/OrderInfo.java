package com.fennevel.buy.entity;

import java.util.List;

/**
 * Prize orders answer holding one page of orders.
 */
public class OrderInfo {

    public ListInfo list;

    /**
     * One page of orders with its page numbers.
     */
    public static class ListInfo {

        public List<Order> data;

        public int current_page;

        public int last_page;
    }

    /**
     * One order: its good, cut counts and "0" to "4" order_status, off_time in epoch milliseconds.
     */
    public static class Order {

        public String order_id;

        public String goods_id;

        public String goods_name;

        public List<String> goods_images;

        public String real_price;

        public String cross_price;

        public String off_time;

        public String order_status;

        public String user_cut_num;

        public String goods_cut_num;

        public String user_zero_cut_num;

        public String zero_cut_num;
    }
}
