/*
 * Nested field tree for a promo transaction response: a status block and a summary with five
 * numbered discount slots.
 */
package com.teldavel.yk.data;

public class PromoXML {

	public PromoTrxnResponseXml PromoTrxnResponseXml;
	
	public class PromoTrxnResponseXml{
		public ResponseStatus ResponseStatus;
		public Summary Summary;
	}
	
	public class ResponseStatus{
		public String RespStatus;
		public String RespDesc;
		public String RespDateTime;
	}
	
	/**
	 * Each slot pairs an amount with its description, both as strings; slots left unset stay null.
	 */
	public class Summary{
		public String TotalTrxnDisc1;
		public String TotalTrxnDisc1Desc;
		public String TotalTrxnDisc2;
		public String TotalTrxnDisc2Desc;
		public String TotalTrxnDisc3;
		public String TotalTrxnDisc3Desc;
		public String TotalTrxnDisc4;
		public String TotalTrxnDisc4Desc;
		public String TotalTrxnDisc5;
		public String TotalTrxnDisc5Desc;
	}
}
