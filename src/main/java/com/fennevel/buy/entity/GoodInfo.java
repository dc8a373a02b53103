package com.fennevel.buy.entity;

import java.util.List;

/**
 * Goods list answer holding one page of goods.
 */
public class GoodInfo {

    public ListInfo list;

    /**
     * One page of goods with its page numbers.
     */
    public static class ListInfo {

        public List<Good> data;

        public int current_page;

        public int last_page;
    }

    /**
     * One good: "0" to "4" order_status, prices as text, off_time in epoch milliseconds.
     */
    public static class Good {

        public String goods_id;

        public String goods_name;

        public List<String> goods_images;

        public String goods_received_num;

        public String real_price;

        public String cross_price;

        public String off_time;

        public String order_status;
    }
}
