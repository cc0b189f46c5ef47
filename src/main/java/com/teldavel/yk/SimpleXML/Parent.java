/*
 * Maps a parent element with code and title attributes, and its inline child elements as ChildXML
 * objects.
 */
package com.teldavel.yk.SimpleXML;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "parent")
public class Parent {
    @Attribute
    String code;
    @Attribute
    String title;

    @ElementList(inline = true, entry = "child")
    List<ChildXML> child;
}
