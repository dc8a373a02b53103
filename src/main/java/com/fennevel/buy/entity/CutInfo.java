package com.fennevel.buy.entity;

/**
 * Cut answer: status "1" cut, "2" finished or broken, "0" refused.
 */
public class CutInfo {

    public String status;
}
