package com.teldavel.yk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teldavel.yk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "2.3.27";

  //Server String
  public static final String SERVER_SHOW = "pay.example";
  public static final String SERVER_SEC = "secure.example";
  public static final String SERVER_IP = "pay.example";
  public static final String SERVER_TRANSACTION = "ws_transactions";
  public static final String SERVER_SHOWTIME = "ws_showtime";
  public static final String SERVER_EPAY = "epayapp";
  public static final String PROTOCOL = "https://";

  public static final String InitSales = "initSalesTransactionEpay";
  public static final String TicketPricing = "getTicketPricingEpaySpecial";

}
