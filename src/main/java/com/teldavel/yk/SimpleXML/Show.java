/*
 * Maps one show element and reads every attribute, including dates, times and flags, as a string.
 * It has no Root annotation, and here it is read only as an entry of ChildXML's list.
 */
package com.teldavel.yk.SimpleXML;

import org.simpleframework.xml.Attribute;

public class Show {
    @Attribute
    String id;
    @Attribute
    String date;
    @Attribute
    String time;
    @Attribute
    String hid;
    @Attribute
    String hname;
    @Attribute
    String hallorder;
    @Attribute
    String hallfull;
    @Attribute
    String opsdate;
    @Attribute
    String bkgfee;
    @Attribute
    String sound_system;
    @Attribute
    String display;
    @Attribute
    String display_date;
    @Attribute
    String epay_remark;
    @Attribute
    String has_gsc_privilege;
    @Attribute
    String barcode_enabled;
}
