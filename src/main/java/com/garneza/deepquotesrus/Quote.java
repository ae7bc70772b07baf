/*
 * Holds one quote row's ID, text, author and category as strings. fav becomes true only when it
 * parses to a number above 0, and non-numeric fav throws.
 */
package com.garneza.deepquotesrus;

public class Quote
{
    public String quote_text;
    public String quote_category;
    public String quote_author;
    public String quote_id;

    public Boolean quote_fav = false;

    public Quote(String id, String text, String author, String category, String fav)
    {
        this.quote_author = author;
        this.quote_text = text;
        this.quote_category = category;
        this.quote_id = id;
        if(Integer.parseInt(fav) > 0)
        {
            this.quote_fav = true;
        }
        else
        {
            this.quote_fav = false;
        }
    }
}
