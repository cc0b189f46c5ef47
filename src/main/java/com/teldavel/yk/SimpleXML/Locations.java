/*
 * Root of a films document with parent_code and parent_title attributes, where each inline parent
 * element is mapped to a Location.
 */
package com.teldavel.yk.SimpleXML;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "films")
public class Locations {
    @Attribute(name = "parent_code")
    String parent_code;
    @Attribute(name = "parent_title")
    String parent_title;

    @ElementList(inline = true, entry = "parent")
    List<Location> location;
}
