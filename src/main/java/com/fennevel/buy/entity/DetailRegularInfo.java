package com.fennevel.buy.entity;

import java.util.List;

/**
 * Timed chance answer: its entries for today and the seconds of its countdown.
 */
public class DetailRegularInfo {

    public List<String> time;

    public String count_down;
}
