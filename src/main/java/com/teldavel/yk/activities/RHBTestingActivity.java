/*
 * Opens a cinema sales transaction and then hands payment to the MPG checkout screen. onCreate
 * builds comma-separated ticket-type and seat-type lists from TicketPricing and calls
 * initSalesTransaction, whose XML reply fills the booking fields and enables the button. The
 * button stays disabled until that reply carries a non-empty ReferenceNo. A click requests a hash
 * total for that booking, builds an RHBMobilePayment from the saved fields, and launches checkout.
 * A cancel shows a toast and, two seconds later, returns to FastTicketActivity.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.NetRequest;
import com.bratalin.mpg.AMP.MPG;
import com.bratalin.mpg.AMP.RHBActivity;
import com.bratalin.mpg.AMP.RHBMobilePayment;
import com.bratalin.mpg.AMP.RHBResultDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.xml.sax.Attributes;

public class RHBTestingActivity extends Activity{

	/**
	 * Replaced by MPG.initRHBLibrary on every checkout launch.
	 */
	MPG rhbMPG;
	
	/**
	 * Sent as the channel parameter of the init request.
	 */
	String channelType = "RHDDAND";
	
	String movieTitle;
	String cinemaName;
	String movieRating;
	String hashTotal;
	String selectedSeat;
	String date;
	String time;
	int totalSeat;
	/**
	 * These start empty so the loop in onCreate can tell the first entry, which gets no leading
	 * comma.
	 */
	String ticketType = "";
	String seatType = "";
	String bookingFee = "";
	String hallName;
	/**
	 * Filled from the XmlData root attributes of the init reply, then read by the click handler
	 * for the hash request and the payment.
	 */
	String referenceNo = "";
	String transactionNo = "";
	String totalAmount = "";
	String merchantId = "";
	String paymentStatus = "";
	String statusCode = "";
	String txMovieDate = "";
	
	SharedPreferences settings;
	Bundle bookingBundle;
	TelephonyManager telephonyManager;
	
    String paymentType;
    
    /**
     * Cleared when checkout is canceled and read again when the return timer fires.
     */
    boolean isRhbSuccess = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_rhb_testing);
		
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// The bundle must hold total_seat, cinema_id, arr_showId, posSelectedTime and
		// selected_seat; initSalesTransaction reads the rest.
		bookingBundle = getIntent().getBundleExtra("bundle");
		totalSeat = bookingBundle.getInt("total_seat");
		// Supplies gscic, gscemail and gscmobile for the init request.
		settings = getSharedPreferences("GSCMyPrefsFile", MODE_PRIVATE);
	
		// Adds one entry per purchased ticket, so both lists have one item per seat. Example: type
		// A with 2 tickets in category "1" and type B with 1 ticket in category "3" give
		// ticketType "A,A,B" and seatType "N,N,W".
		for (TicketPricingObject tpo : TicketPricing.getTicketPricingObject().arrTicketPricing) {
			if (Integer.parseInt(tpo.getTicketPurchased()) > 0) {
				for (int x = 0 ; x < Integer.parseInt(tpo.getTicketPurchased()); x++) {
					if (ticketType.length() == 0) {
						ticketType = tpo.getType();						
					} else {
						ticketType = ticketType + "," + tpo.getType();
					}
					// A category other than 1, 2 or 3 adds an empty item, e.g. "N,,W", which keeps
					// both lists the same length.
					String strSeatType ="";
					if("1".equals(tpo.getSeatcategory())){
						strSeatType = "N";
					}else if("2".equals(tpo.getSeatcategory())){
						strSeatType = "T";
					}else if("3".equals(tpo.getSeatcategory())){
						strSeatType = "W";
					}
					
					if (seatType.length() == 0) {
						seatType = strSeatType;						
					} else {
						seatType = seatType + "," + strSeatType;
					}
				}
			}
		}
		
		// Runs before the listener is attached; its reply arrives later and enables the button.
		initSalesTransaction();
		
		Button rhbBtn = (Button) this.findViewById(R.id.rhbBtn);
		rhbBtn.setEnabled(false);	// until initSalesTransaction has opened the booking
	
        rhbBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Asks the server for a hash over the booking id and amount from the init reply.
				NetRequest nrRhbHashCount = new NetRequest(RHBTestingActivity.this);
				nrRhbHashCount.execute(FinalVar.RHB_HASH_COUNT+"BookingId="+referenceNo+"&TrxAmt="+totalAmount);
				nrRhbHashCount.setOnSuccessListener(new NetRequest.OnSuccessListener() {
					
					@Override
					public void doSuccess(String result) {
						Log.i("RHBHashCount Result",result);
						// Expects ResponseData/Payall with a HashTotal attribute; if it is absent,
						// hashTotal keeps its earlier value.
						RootElement root = new RootElement("ResponseData");
						Element entry = root.getChild("Payall");
						entry.setStartElementListener(new StartElementListener() {
							
							@Override
							public void start(Attributes attributes) {
								try {
									hashTotal = attributes.getValue("HashTotal");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						try {
							Xml.parse(result, root.getContentHandler());
							// Starting the library and the checkout activity are both done on the
							// UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Log.i("Current Position","show rhb webview");
									
									// Drops any instance left by an earlier click so each checkout
									// starts from a new library instance.
									if (MPG.getInstance() != null) {
										MPG.getInstance().deInitialize();
									}
									
									rhbMPG = MPG.initRHBLibrary(RHBTestingActivity.this, 2);
									RHBMobilePayment payment = new RHBMobilePayment();
									payment.setMerchantId(merchantId);
									payment.setCustId("Example Theatre Company");
									// The order number is the reference with a "PG" prefix, e.g.
									// 12345 becomes PG12345.
									payment.setOrderNo("PG"+referenceNo);
									payment.setAmount(totalAmount);
									payment.setAddRefNo(transactionNo);
									payment.setHashCount(hashTotal);
									
									Log.i("RHB merchantId",merchantId);
									Log.i("RHB PG Reference","PG"+referenceNo);
									Log.i("RHB total Amount",totalAmount);
									Log.i("RHB RefNo",transactionNo);
									Log.i("RHB hashTotal",String.valueOf(hashTotal));
									

									// Launch RHB checkout
									Intent intent = MPG.getInstance().checkout(payment, new RHBResultDelegate() {
										
										@Override
										public void onPaymentSucceeded(String response) {
											Log.i("RHB","Succeeded");
										}

										@Override
										public void onPaymentCanceled(String response) {
											Log.i("RHB","Canceled");
											Toast.makeText(RHBTestingActivity.this, "Your transaction is incomplete. Please start your ticket purchase again.", Toast.LENGTH_LONG).show();
											// Recorded before the timer starts so onFinish sees
											// the cancel.
											isRhbSuccess = false;

											// Return to ticket selection after a short delay
											new CountDownTimer(2000, 2000) {
												public void onTick(long millisUntilFinished) {}
												// With the interval equal to the total of 2000 ms,
												// onFinish is the step that does the work.
												public void onFinish() {
													if (!isRhbSuccess) {
														Log.i("Dim jor","Dim jor");
													}
													// finish() removes this screen so Back does not
													// return to the canceled payment.
													startActivity(new Intent(RHBTestingActivity.this, FastTicketActivity.class));
													finish();
												}
											}.start();
										}
										
										@Override
										public void onPaymentFailed(String status, String message) {	
											Log.i("RHB","Failed");
										}

										@Override
										public void onReceiveNetworkError(String status,String message) {
											Log.i("RHB","Network Error");
									
										}
									});

									
									// The checkout result comes back under
									// RHBActivity.REQUEST_CODE.
									startActivityForResult(intent, RHBActivity.REQUEST_CODE);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void doServerError() {
						Log.i("Server Error","Confirmed");
					}
					
					@Override
					public void doError() {
						Log.i("Error","Confirmed");
					}
				});
			}
        	
        });
	}
	
	/**
	 * Sends the booking request built from the bundle, the ticket lists and the stored member
	 * details. The XML reply fills the transaction fields and enables rhbBtn.
	 */
	public void initSalesTransaction(){
		NetRequest nrInitTransaction = new NetRequest(this);
		
		// Phone detail
    	String memberId;
    	
		try {
			Log.i("Phone detail","Manufacturer"+android.os.Build.MANUFACTURER);
			Log.i("Phone detail","Model"+android.os.Build.MODEL);
			// Joins manufacturer, model and device id with "||" and URL-encodes it, so "M||X||123"
			// is sent as "M%7C%7CX%7C%7C123". The fallback sends only the raw device id.
			memberId = URLEncoder.encode(android.os.Build.MANUFACTURER + "||"+android.os.Build.MODEL+"||"+telephonyManager.getDeviceId(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			memberId = "" + telephonyManager.getDeviceId();
		}
		
		// The stored IC, email and phone are Uri.encoded. Seats and the two ticket lists are
		// inserted as they are, commas included.
		nrInitTransaction.execute(FinalVar.URI_INIT_SALES_TRANSACTION+"?"+"locationid="+ bookingBundle.getString("cinema_id")
    			 +"&showid="+ bookingBundle.getStringArrayList("arr_showId").get(bookingBundle.getInt("posSelectedTime"))
    			 +"&numseats="+totalSeat
    			 +"&seats="+ bookingBundle.getString("selected_seat")
    			 +"&seattype="+seatType //W,N,T
    			 +"&tickettype="+ticketType
    			 +"&channel="+channelType
    			 +"&icno="+Uri.encode(settings.getString("gscic", ""))
    			 +"&memberid="+memberId
    			 +"&email="+Uri.encode(settings.getString("gscemail", ""))
    			 +"&phoneno="+Uri.encode(settings.getString("gscmobile", ""))
    			 +"&promo_flag=n");
		
		// Logs the same query without the member fields.
		Log.i("Init Sales Transaction", "https://epayment.cinema-payments.example/ws_transactions/service.asmx/initSalesTransactionEpay?"+"locationid="+ bookingBundle.getString("cinema_id")
				+"&showid="+ bookingBundle.getStringArrayList("arr_showId").get(bookingBundle.getInt("posSelectedTime"))
				+"&numseats="+totalSeat
				+"&seats="+ bookingBundle.getString("selected_seat")
				+"&seattype="+seatType //W,N,T
				+"&tickettype="+ticketType
				+"&channel="+channelType
				+"&promo_flag=n");	// the member's IC, device, email and phone are not logged
		
		nrInitTransaction.setOnSuccessListener(new NetRequest.OnSuccessListener() {
			
			@Override
			public void doSuccess(String result) {
				// The root listener reads the transaction attributes on XmlData, and the TICKET
				// listener reads the fee from XmlData/TICKETS/TICKET.
				RootElement root = new RootElement("XmlData");
		        Element details = root.getChild("TICKETS").getChild("TICKET");
		        details.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attrs) {
						bookingFee = attrs.getValue("TX_TKT_RESV_FEE");
						DecimalFormat df = new DecimalFormat("0.00");
						// Normalises the fee to two decimals, e.g. "12.5" becomes "12.50". A
						// missing or non-numeric fee throws inside the parse, and the catch below
						// absorbs it.
						bookingFee = df.format(Double.parseDouble(bookingFee) / 1.0);
					}
				});
		       
				root.setStartElementListener(new StartElementListener() {
					
					@Override
					public void start(Attributes attrs) {
						referenceNo = attrs.getValue("ReferenceNo");
						transactionNo = attrs.getValue("TransactionNo");
						totalAmount = attrs.getValue("TransTotalAmt");
						merchantId = attrs.getValue("MerchantId");
						
						// Copies the reply values into bookingBundle, so they travel with the
						// booking data.
						bookingBundle.putString("reference_no", referenceNo);
						bookingBundle.putString("transaction_no", transactionNo);
						bookingBundle.putString("total_amount", totalAmount);
						bookingBundle.putString("merchant_id", merchantId);
						bookingBundle.putString("booking_fee", bookingFee);
						paymentStatus =  attrs.getValue("StatusDesc");	
						statusCode =  attrs.getValue("StatusCode");	
						txMovieDate = attrs.getValue("tx_movie_date");
						
						System.out.println("Status code "+statusCode);
						System.out.println("Status Desc "+paymentStatus);
					}
				});
		
				try {
					Xml.parse(result, root.getContentHandler());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or missing reference means no booking was opened. The error toast is
				// shown and the button stays disabled.
				if (referenceNo == null || referenceNo.length() == 0) {
					doServerError();
				} else {
					findViewById(R.id.rhbBtn).setEnabled(true);
				}
			}
			
			@Override
			public void doServerError() {
				// Prefers the server's StatusDesc and falls back to FinalVar.NETWORK_ERROR when it
				// is empty.
				Toast.makeText(RHBTestingActivity.this, paymentStatus == null || paymentStatus.length() == 0 ? FinalVar.NETWORK_ERROR : paymentStatus, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void doError() {
				// Request failures show the same toast as a server error.
				doServerError();
			}
		});
	}
	
}
