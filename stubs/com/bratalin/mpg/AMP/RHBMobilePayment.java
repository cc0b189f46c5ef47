// Stand-in for the RHB MPG library's RHBMobilePayment (not the real library): the order that MPG.checkout posts.
package com.bratalin.mpg.AMP;

import android.net.Uri;

public class RHBMobilePayment {
	private String merchantId, custId, orderNo, amount, addRefNo, hashCount;

	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
	public void setCustId(String custId) { this.custId = custId; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public void setAmount(String amount) { this.amount = amount; }
	public void setAddRefNo(String addRefNo) { this.addRefNo = addRefNo; }
	public void setHashCount(String hashCount) { this.hashCount = hashCount; }

	String toQueryString() {
		return new Uri.Builder().appendQueryParameter("MerchantId", merchantId).appendQueryParameter("CustId", custId)
				.appendQueryParameter("OrderNo", orderNo).appendQueryParameter("Amount", amount)
				.appendQueryParameter("AddRefNo", addRefNo).appendQueryParameter("HashCount", hashCount)
				.build().getEncodedQuery();
	}
}
