/*
 * Shared constants: numeric codes for each price type, column counts for home-screen layouts, and
 * the base address of the multi-shop service.
 */
package com.taldavik.shoplibs;

public class Const {
    public static final int priceWholesale  = 1;
    public static final int priceWholesaleHalf  = 2;
    public static final int priceDistributor  = 3;
    public static final int priceExport  = 4;
    public static final int priceMafraq  = 5;
    public static final int priceConsumer  = 6;
    public static final int priceOffer  = 7;


    public static final int fastHomeCol  = 2;
    public static final int buyHomeCol  = 3;
    public static final int randomHomeCol  = 4;
    public static final int smartHomeCol  = 2;

    public static String multiShopURL = "https://shop-host.example/multi_shop/";
}
