// Stand-in for Google Mobile Ads' PublisherAdRequest (not the real library, which it replaces): an empty request;
// nothing is ever sent.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
