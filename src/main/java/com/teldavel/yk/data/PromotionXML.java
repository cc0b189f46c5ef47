/*
 * Declares an empty class with no fields or methods.
 */
package com.teldavel.yk.data;

public class PromotionXML {

}
