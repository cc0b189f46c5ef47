/*
 * Declares an empty public class with no fields or methods.
 */
package com.teldavel.yk.utils;

public class ConfigureVisaPaymentInfo {

}
