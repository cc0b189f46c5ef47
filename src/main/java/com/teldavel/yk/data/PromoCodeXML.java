/*
 * Nested field tree for a promo-code response: a status block plus a PromoCodes holder that
 * carries a single PromoCode, not a list.
 */
package com.teldavel.yk.data;

public class PromoCodeXML {

	public PromoCodeResponse PromoCodesResponse;
	
	public class PromoCodeResponse{
		public ResponseStatus ResponseStatus;
		public PromoCodes PromoCodes;
		
	}
	
	public class PromoCodes{
		public PromoCode PromoCode;
	}
	
	public class PromoCode{
		public String Code;
		public String Desc;
		public String Status;
		
	}
	
	public class ResponseStatus{
		public String RespStatus;
		public String RespDesc;
		public String RespDateTime;
	}
}
