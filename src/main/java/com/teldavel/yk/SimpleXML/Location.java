/*
 * Maps a parent element whose attributes, including name, address and the e-payment and barcode
 * flags, are all read as strings, and whose inline child elements fill the child list.
 */
package com.teldavel.yk.SimpleXML;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "parent")
public class Location {
    @Attribute
    String id;
    @Attribute
    String name;
    @Attribute
    String address;
    @Attribute
    String thumb;
    @Attribute
    String sort;
    @Attribute
    String is_epayment;
    @Attribute
    String epayment_name;
    @Attribute
    String barcode_enabled;

    @ElementList(inline = true, entry = "child")
    List<ChildXML> child;
}
