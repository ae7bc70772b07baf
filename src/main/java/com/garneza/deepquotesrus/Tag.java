/*
 * Holds one tag row: its ID, name and quote count, all as strings.
 */
package com.garneza.deepquotesrus;

public class Tag
{
    public String tagId;
    public String name;
    public String quotes_count;

    public Tag(String id, String tagname, String num)
    {
        this.tagId = id;
        this.name = tagname;
        this.quotes_count = num;
    }
}
