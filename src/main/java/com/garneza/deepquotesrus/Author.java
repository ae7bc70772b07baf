/*
 * Plain data holder: the constructor copies its three string arguments into public fields with no
 * checks, so callers read the fields directly.
 */
package com.garneza.deepquotesrus;

/**
 * One row of the author table, kept as the strings read from the cursor. quotes_count holds the
 * num column.
 */
public class Author
{
    public String authorId;
    public String name;
    public String quotes_count;

    public Author(String id, String authorname, String num)
    {
        this.authorId = id;
        this.name = authorname;
        this.quotes_count = num;
    }
}
