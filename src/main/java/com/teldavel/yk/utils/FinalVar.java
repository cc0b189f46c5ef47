package com.teldavel.yk.utils;

/**
 * Shared constants for endpoints, preference names, request codes, payment method ids, database
 * tables and analytics screen and event names. Everything is final except the device token field.
 */
public class FinalVar {
	
	// APPS PAYMENT BASE URI 
	public static final String DOMAIN = "http://adv.adtrack.example/Mobtracks";
	/**
	 * The one server base that every service URL below derives from: the system property
	 * "gsc.server" (e.g. http://127.0.0.1:8080 for the replacement server in stubs/), read once
	 * when FinalVar loads, so it must be set before; unset, the code's own host.
	 */
	public static final String SERVER=System.getProperty("gsc.server", "https://epayment.cinema.example");
	public static final String MISC_BASE_URI=SERVER+"/misc/";
	public static final String INBOX_BASE_URI=SERVER+"/EasiMemberInboxWs/EasiMemberInboxWs.asmx/";
	public static final String MEMBER_BASE_URI=SERVER+"/mobilesvcs/Mobile.asmx/";
	public static final String EPAY_BASE_URI=SERVER+"/epayapp/pub/";
	public static final String MOBILE_BASE_URI=SERVER+"/Mobile/";
	public static final String IMG_BASE_URI=SERVER+"/img/";
	/**
	 * Base for the transaction service methods; each method name is appended directly, so the
	 * trailing slash must stay.
	 */
	public static final String TRANSACTION_BASE_URI=SERVER+"/ws_transactions/service.asmx/";
	/**
	 * Base for the showtime service methods; the URI_EPAYMENT_* and showtime constants below
	 * append a method name to it, so it needs its trailing slash.
	 */
	public static final String SHOWIME_BASE_URI=SERVER+"/ws_showtime/service.asmx/";
	public static final String URI_WEB_PAYMENT=EPAY_BASE_URI+"emreq/";
	public static final String URI_WEB_PAYMENT_STATUS=MISC_BASE_URI+"core.txt";
		// PRINT TICKET
	public static final String RHB_HASH_COUNT=URI_WEB_PAYMENT+"andrpay.do?Function=getRHBDDHashTotal&" ;
	public static final String URI_PAYPAL=URI_WEB_PAYMENT+"andrpay.do";
	public static final String URI_QRCODE=SERVER+"/ws_internal/service.asmx/generateBarcode";
	public static final String URI_PRINT_TICKET=SERVER+"/eticket/ticket.aspx";
		// Vodoucher
	public static final String DO_PROMO_URI=URI_WEB_PAYMENT+"doCheckPromotion.do";
	public static final String DO_CHECK_PROMO_URI=SERVER+"/EasiPromoWs/EasiPromoWs.asmx/doCheckPromoCode";
	public static final String URI_VALIDATE_EVOUCHER=URI_WEB_PAYMENT+"validateVoucherRules.ws";
	public static final String URI_CONFIRM_EVOUCHER=URI_WEB_PAYMENT+"confirmVoucherData.ws";

	
	// APPS MOVIE  
	public static final String URI_EPAYMENT_MOVIE=SHOWIME_BASE_URI+"getEpaymentMovie";
	public static final String URI_EPAYMENT_LOCATION=SHOWIME_BASE_URI+"getEpaymentLocations";
	public static final String URI_SHOWTIMES_BY_MOVIE=SHOWIME_BASE_URI+"getShowTimesByMovie";
	public static final String URI_SHOWTIMES_BY_LOCATION=SHOWIME_BASE_URI+"getShowTimesByLocation";
	public static final String URI_MOVIE_DETAIL=SHOWIME_BASE_URI+"getMovieDetails";
	public static final String URI_TICKET_PRICING=SHOWIME_BASE_URI+"getTicketPricingEpaySpecial";
	public static final String URI_GET_HALL_STATUS=SHOWIME_BASE_URI+"getHallSeatStatus";
	
		//RHB
	public static final int RHB_REQUEST_CODE=56565;
		// REMINDER
	public static final int REMINDER_REQUEST_CODE=23423;
	
	// PAYMENT & TRANSACTION 
	public static final String URI_PAYMENT_METHOD=MOBILE_BASE_URI+"AvailableMethod.xml";	
	/**
	 * Resolves to the transaction base plus "getBookingStatus"; URI_BOOKING_STATUS2 is a separate
	 * inbox service endpoint, not a variant of this one.
	 */
	public static final String URI_BOOKING_STATUS=TRANSACTION_BASE_URI+"getBookingStatus";
	public static final String URI_BOOKING_STATUS2=INBOX_BASE_URI+"doGetTrxnStatus";
	public static final String URI_INIT_SALES_TRANSACTION=TRANSACTION_BASE_URI+"initSalesTransactionEpay";
	public static final String URI_CANCEL_SALES_TRANSACTION=TRANSACTION_BASE_URI+"cancelTransactions";
	public static final String URI_CANCEL_EVOUCHER=URI_WEB_PAYMENT+"cancelVoucherData.ws";	;
	public static final String URI_CHECK_TRANSACTION=TRANSACTION_BASE_URI+"checkTransactionStatusV2";
	public static final String URL_CHECK_VERSION=MISC_BASE_URI+"app_version.xml";
	public static final String URI_STARTUP=MISC_BASE_URI+"startup.txt";
	
	// INBOX & PROMOTION
	public static final String URI_DO_GET_MSG=INBOX_BASE_URI+"doGetMsg";	
	public static final String URI_DO_TAG_READ_MSG=INBOX_BASE_URI+"doTagReadMsg";

	// MEMBER
	public static final String URI_LOGIN=MEMBER_BASE_URI+"GetLoginStatusJSON";
	public static final String URI_GET_PROFILE=MEMBER_BASE_URI+"GetProfileDetailsJSON";
	public static final String URI_UPDATE_PROFILE=MEMBER_BASE_URI+"UpdateProfileDetails";
	public static final String URI_CREATE_PROFILE=MEMBER_BASE_URI+"CreateProfileDetails";
	public static final String URI_FORGOT_PASSWORD=MEMBER_BASE_URI+"ForgotPasswordJSON";
	/**
	 * Holds the same value as URI_DO_GET_TRXN_STATUS, and both point at the doGetMsg operation
	 * despite their names.
	 */
	public static final String URI_DO_UPDATE_TRXN_STATUS=SERVER+"/EasiMemberInboxWs/EasiMemberInboxWs.asmx?op=doGetMsg";
	public static final String URI_DO_GET_TRXN_STATUS=SERVER+"/EasiMemberInboxWs/EasiMemberInboxWs.asmx?op=doGetMsg";
		
	public static final String URI_BANNER="http://adv.adtrack.example/Mobtracks/ads_tracking.php?adst=R1NDfHxNb2JpbGV8fHNpdGV8fGJvdHRvbQ";
	public static final String URI_ADVERTISE_HERE=MOBILE_BASE_URI+"Advertise.xml";
	public static final String URI_TERM=SHOWIME_BASE_URI+"getTermsAndConditions";
	
	
	// SHARED PREFERENCE FOR USER & GLOBAL CINEMA INFO 
		// USER
	public static final String PREFS_NAME = "GSCMyPrefsFile";
		// CINEMA
	public static final String PREFS_FAVORITE_CINEMA_NAME="gscfavoritecinema";
	public static final String PREFS_CINEMA_LOCATION="gsccinemalocation";
	public static final String PREFS_SORTING_CINEMA_NAME="gscsortcinema";	
	public static final String PREFS_REMINDER_NAME="gscbookingreminder";

	// MAYBANK LIVE TRANSACTION
	public static final String maybank_live="https://www.maybank2u.com.my/mbb/Mobile/m2uMerchantLogin.do?";
	
	// Global Interval & Display		
	public static final int server=1;
	/**
	 * Milliseconds: 1000 is one second, and 480000 is eight minutes.
	 */
	public static final int INTERVAL = 1000; 
	public static final long TIMEOUT = 480000; 
	public static final int ROW=25;
	public static final int COL=55;
	
	// NETWORK
	public static final int INIT_SUCCESS=1;
	public static final int INIT_FAIL=-1;		
	/**
	 * Mutable and static, so it holds one process-wide value and is reset whenever the process
	 * restarts.
	 */
	public static String _deviceReferenceToken;
	public static final String NETWORK_ERROR="Network connection error";
	
	/**
	 * Payment method ids as strings. They are not contiguous: "10" is unused and ADVMPASS is "11".
	 * Comparisons must be on the string, not a parsed number.
	 */
	public static  final String AMEX="5";
	public static  final String CC="4";
	public static  final String E_VOUCHER="3";
	public static  final String RHB="2";
	public static  final String MAYBANK="1";
	public static  final String PAYPAL="0";
	public static  final String CIMB="7";
	public static  final String HLB="8";
	public static  final String QBPAY="9";
	public static  final String VISA="6";
	public static  final String ADVMPASS="11";

	/**
	 * Display text including the currency prefix, not a numeric amount.
	 */
	public static  final String BOOKING_FEE="RM0.50";
	public static  final int MAX_PURCHASED_TICKET=6;

	/**
	 * Meant to be followed by the version string.
	 */
	public static final String UPDATE_MESSAGE="A new version of GSC Movie App is available. Please update to version ";
	public static final String UPDATE_MESSAGE_NEXTBTN="In order to continue, you must update GSC Mobile App Now. This should only take few moments.";

	// DATABASE VAR
	public static final String MY_DATABASE_TABLE1 = "ticketheader";	
	public static final String MY_DATABASE_TABLE2 = "ticketdetail";
	public static final String MY_DATABASE_TABLE3 = "combodetail";
	public static final String MY_DATABASE_TABLE4 = "discountdetail";
	public static final String MY_DATABASE_TABLE5 = "bookingdate";
	public static final String MY_DATABASE_TABLE6 = "rawticketdata";	
	public static final String MY_DATABASE_NAME = "gscdb";
	
	public static final String ADV_1="/XXXXXXXX/Mobile_PromoPageBanner";
	public static final String ADV_2="/XXXXXXXX/Mobile_PromoPageBanner_2";
	public static final String ADV_3="/XXXXXXXX/Mobile_PromoPageBanner_3";
	public static final String ADV_4="/XXXXXXXX/Mobile_PromoPageBanner_4";
	
	
	// GOOGLE ANALYTIC 
	public static final String BOTTOM_BANNER="https://apps.agency.example/android/hlb.html";
	public static final String ga="UA-XXXXXXXX-X";
	public static final String appID="APP-XXXXXXXXXXXXXXXXX";
	
	/**
	 * Analytics screen names; changing one starts a new series in reports.
	 */
	public static final String screen_1="Promotion";
	
	public static final String screen_2a="Cinemas";
	public static final String screen_2b="Cinemas_Favorite";
	public static final String screen_2c="Cinemas_MapView";
	public static final String screen_2d="Cinemas_Selection";
	public static final String screen_2e="Cinemas_PersonalDetails";
	public static final String screen_2f="Cinemas_TicketSelection";
	public static final String screen_2g="Cinemas_SeatSelection";
	public static final String screen_2h="Cinemas_PleasePay";
	public static final String screen_2i="Cinemas_CinemaDetail";
	
	public static final String screen_3a="Movies";
	public static final String screen_3b="Movies_Selection";
	public static final String screen_3c="Movies_PersonalDetails";
	public static final String screen_3d="Movies_TicketSelection";
	public static final String screen_3e="Movies_SeatSelection";
	public static final String screen_3f="Movies_PleasePay";
	public static final String screen_3g="Movies_MovieDetail";
	
	public static final String screen_4a="FasTicket_Selection";
	public static final String screen_4b="FasTicket_PersonalDetails";
	public static final String screen_4c="FasTicket_SeatSelection";
	public static final String screen_4d="FasTicket_PleasePay";
	
	public static final String screen_5a="History";	
	public static final String screen_5b="History_Detail";
	
	public static final String screen_6a="About_GSCWebsite";
	public static final String screen_6b="About_GSCAUP";
	public static final String screen_6c="About_GSCTnC";
	public static final String screen_6d="About_ContactDeveloper";
	public static final String screen_6e="About_AdvertiseHere";
	
	public static final String screen_7="PersonalDetails";
	
	
	/**
	 * Analytics event names. "EVouncher" and "Twiter" are the values as they stand, and reports
	 * match on them exactly.
	 */
	public static final String event_1a="PaymentGateway_Maybank";
	public static final String event_1b="PaymentGateway_Paypal";
	public static final String event_1c="PaymentGateway_RHB";
	public static final String event_1d="PaymentGateway_EVouncher";
	public static final String event_1e="PaymentGateway_CreditCard";
	public static final String event_1f="PaymentGateway_Amex";
	public static final String event_1g="PaymentGateway_Visa";
	public static final String event_1h="PaymentGateway_Cimb";
	public static final String event_1i="PaymentGateway_HongLeongConnect";
	public static final String event_1j="PaymentGateway_QBPAY";
	
	public static final String event_2a="SocialNetwork_Facebook";
	public static final String event_2b="SocialNetwork_Twiter";
	public static final String event_2c="SocialNetwork_Instagram";
	
}
