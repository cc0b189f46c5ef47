/*
 * Maps a child XML element with Simple XML: each listed attribute fills the same-named string
 * field, and each inline show element beneath it becomes a Show in the show list.
 */
package com.teldavel.yk.SimpleXML;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "child")
public class ChildXML {
    @Attribute
    String code;
    @Attribute
    String title;
    @Attribute
    String lang;
    @Attribute
    String rating;
    @Attribute
    String film_type;
    @Attribute
    String freelist;
    @Attribute
    String trailer_url;
    @Attribute
    String thumb_small;
    @Attribute
    String thumb_big;
    @Attribute
    String duration;

    @ElementList(inline = true, entry = "show")
    List<Show> show;
}
