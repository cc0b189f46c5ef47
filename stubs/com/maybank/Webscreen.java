// Stand-in for Maybank's Webscreen (not the real library): the old payment screen only creates one; it does nothing.
package com.maybank;

public class Webscreen {
}
