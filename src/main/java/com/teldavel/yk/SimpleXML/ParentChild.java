/*
 * Root of a films document that holds only a list of inline parent elements.
 */
package com.teldavel.yk.SimpleXML;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "films")
public class ParentChild {
    @ElementList(inline = true, entry = "parent")
    List<Parent> parent;
}
