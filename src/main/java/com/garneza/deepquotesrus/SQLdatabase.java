/*
 * Owns the SQLite quotes database. It builds the database on first use from asset scripts and
 * provides reads and edits of quotes, authors and tags. Callers call open() before any query and
 * close() after. Adding, deleting and editing quotes keeps two things in step: the per-author and
 * per-tag num counters, and the quote count cached in DeepQuotesApplication. fetchRandomQuote
 * relies on that cached count.
 */
package com.garneza.deepquotesrus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class SQLdatabase extends SQLiteOpenHelper implements BaseColumns
{

    /**
     * Set by open(); every query method uses it, so calling one before open() throws
     * NullPointerException.
     */
    public SQLiteDatabase db;

    private static final String DB_NAME = "quotes";
    private static final int	DB_VERSION = 1;

    Context myContext;

    public SQLdatabase(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
        myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // author and tags each keep one row per name with a num counter of the quotes using it.
        db.execSQL("CREATE TABLE author ( _id INTEGER PRIMARY KEY AUTOINCREMENT, author TEXT, num INTEGER DEFAULT (0));");
        db.execSQL("CREATE TABLE quotes ( _id INTEGER PRIMARY KEY AUTOINCREMENT, txt TEXT, author TEXT, tag TEXT, fav INTEGER DEFAULT (0));");
        db.execSQL("CREATE TABLE tags ( _id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, num INTEGER DEFAULT (0));");

        try
        {
            // The assets file is read as cp1251 text, and each line runs as one SQL statement, so
            // a statement must fit on a single line. An IOException is only printed, and creation
            // goes on with whatever rows were loaded.
            BufferedReader reader = new BufferedReader( new InputStreamReader(myContext.getAssets().open("quotes.sql"),"cp1251"));
            String s;
            while ((s = reader.readLine ()) != null) // считывание кусками в цикле до конца
            {
                db.execSQL(s);
            }
            reader.close();
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        // With oldVersion and newVersion both 1, the loop runs from 2 to 1 and does nothing. This
        // call only counts the quotes and caches the count.
        onUpgrade(db, 1, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each version step i runs the asset quotes_i.sql; going from 1 to 3 runs quotes_2.sql and
        // then quotes_3.sql.
        for (int i = oldVersion + 1; i <= newVersion; i++)
        {
            try
            {
                BufferedReader reader = new BufferedReader( new InputStreamReader(myContext.getAssets().open("quotes_" + i + ".sql"),"cp1251"));
                String s;
                while ((s = reader.readLine ()) != null) // считывание кусками в цикле до конца
                {
                    db.execSQL(s);
                }
                reader.close();
            }

            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // The row count is cached in the application for fetchRandomQuote's offset range.
        Cursor cur = db.rawQuery("SELECT Count(*) FROM quotes", null);
        cur.moveToFirst();

        DeepQuotesApplication.instance.setQuotesCount(cur.getInt(0));
        cur.close();

    }

    public void open()
    {
        db = this.getWritableDatabase();
    }

    @Override
    public void close()
    {
        db.close();
    }

    public ArrayList<Author> fetchAuthorList()
    {
        ArrayList<Author> authors = new ArrayList<Author>();
        Cursor cur = db.rawQuery("SELECT _id, author, num FROM author ORDER BY author", null );
        if (cur.moveToFirst())
        {
            do
            {
                Author author = new Author(cur.getString(0), cur.getString(1), cur.getString(2));
                authors.add(author);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return authors;
    }

    public ArrayList<Author> fetchAuthorList(String query)
    {
        ArrayList<Author> authors = new ArrayList<Author>();
        // The query is wrapped in % on both sides and both sides are upper-cased, so "ab" matches
        // a name containing "AB" anywhere.
        Cursor cur = db.rawQuery("SELECT _id, author, num FROM author WHERE UPPER (author) LIKE UPPER(?) ORDER BY author", new String[] { "%" + query + "%" } );
        if (cur.moveToFirst())
        {
            do
            {
                Author author = new Author(cur.getString(0), cur.getString(1), cur.getString(2));
                authors.add(author);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return authors;
    }

    public ArrayList<Tag> fetchTagList()
    {
        ArrayList<Tag> tags = new ArrayList<Tag>();
        Cursor cur = db.rawQuery("SELECT _id, tag, num FROM tags ORDER BY tag", null );
        if (cur.moveToFirst())
        {
            do
            {
                Tag tag = new Tag(cur.getString(0), cur.getString(1), cur.getString(2));
                tags.add(tag);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return tags;
    }

    public ArrayList<Tag> fetchTagList(String query)
    {
        ArrayList<Tag> tags = new ArrayList<Tag>();
        Cursor cur = db.rawQuery("SELECT _id, tag, num FROM tags WHERE UPPER(tag) LIKE UPPER(?) ORDER BY tag", new String[] { "%" + query + "%" } );
        if (cur.moveToFirst())
        {
            do
            {
                Tag tag = new Tag(cur.getString(0), cur.getString(1), cur.getString(2));
                tags.add(tag);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return tags;
    }

    public ArrayList<Quote> fetchQuotesList(String WHERE) throws Exception
    {
        ArrayList<Quote> quotes = new ArrayList<Quote>();
        // WHERE is placed into the SQL text as given and takes no arguments.
        Cursor cur = db.rawQuery("SELECT _id, txt, author, tag, fav FROM quotes WHERE " + WHERE + " ORDER BY _id", null );
        // More than 100 matching rows closes the cursor and throws, so the caller gets no partial
        // list.
        if(cur.getCount() > 100)
        {
            cur.close();
            throw new Exception("too much");
        }
        if (cur.moveToFirst())
        {
            do
            {
                Quote quote = new Quote(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
                quotes.add(quote);
            }
            while(cur.moveToNext());
        }
        cur.close();

        return quotes;
    }

    /**
     * Same query as fetchQuotesList but with no row limit. Values for the ? in WHERE come as
     * selectionArgs.
     */
    public ArrayList<Quote> fetchQuotesListNoException(String WHERE, String... selectionArgs)
    {
        ArrayList<Quote> quotes = new ArrayList<Quote>();
        Cursor cur = db.rawQuery("SELECT _id, txt, author, tag, fav FROM quotes WHERE " + WHERE + " ORDER BY _id", selectionArgs );
        if (cur.moveToFirst())
        {
            do
            {
                Quote quote = new Quote(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
                quotes.add(quote);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return quotes;
    }

    public ArrayList<Quote> fetchFavQuotesList()
    {
        ArrayList<Quote> quotes = new ArrayList<Quote>();
        // Only rows with fav = 1, in _id order; FavActivity's row positions index this list.
        Cursor cur = db.rawQuery("SELECT _id, txt, author, tag, fav FROM quotes WHERE fav = 1 ORDER BY _id", null );
        if (cur.moveToFirst())
        {
            do
            {
                Quote quote = new Quote(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
                quotes.add(quote);
            }
            while(cur.moveToNext());
        }
        cur.close();
        return quotes;
    }

    /**
     * Draws a row position from 0 to count − 1, so gaps in _id do not matter, and repeats while
     * the cached count runs past the rows. nextInt throws if the cached count is 0.
     */
    public Quote fetchRandomQuote()
    {
        int quotesCount = DeepQuotesApplication.instance.getQuotesCount();

        Cursor cur = null;

        do
        {
            if (cur != null) cur.close();
            cur = db.rawQuery("SELECT _id, txt, author, tag, fav FROM quotes ORDER BY _id LIMIT 1 OFFSET " + new Random().nextInt(quotesCount), null );
        }
        while (cur.getCount() == 0);

        cur.moveToFirst();
        Quote quote = new Quote(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
        cur.close();
        return quote;
    }

    public Quote fetchQuote(String id)
    {
        Quote quote = null;
        // Returns null when no row has that _id.
        Cursor cur = db.rawQuery("SELECT _id, txt, author, tag, fav FROM quotes WHERE _id = ? LIMIT 1", new String[] { id } );
        if (cur.moveToFirst())
        {
            quote = new Quote(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
        }
        cur.close();

        return quote;
    }

    public void SetFavourite(String id, boolean fav)
    {
        String sql;
        if(fav)
            sql = "UPDATE quotes SET fav = 1 WHERE _id = ?;";
        else
            sql = "UPDATE quotes SET fav = 0 WHERE _id = ?;";

        // Sets fav to exactly 1 or 0, the values fetchFavQuotesList and Quote rely on.
        db.execSQL(sql, new Object[] { id });
    }

    public ArrayList<String> FetchAuthorNames()
    {
        ArrayList<String> authors = new ArrayList<String>();

        // No ORDER BY, so the name order is whatever SQLite returns.
        Cursor cur = db.rawQuery("SELECT author FROM author", null );

        if (cur.moveToFirst())
        {
            do
            {
                authors.add(cur.getString(0));
            }
            while(cur.moveToNext());
        }
        cur.close();
        return authors;
    }

    public ArrayList<String> FetchTagNames()
    {
        ArrayList<String> tags = new ArrayList<String>();

        Cursor cur = db.rawQuery("SELECT tag FROM tags", null );

        if (cur.moveToFirst())
        {
            do
            {
                tags.add(cur.getString(0));
            }
            while(cur.moveToNext());
        }
        cur.close();
        return tags;
    }

    public void AddQuote(String author, String tag, String text)
    {
        // The cached count rises before the insert, so it stays in step with the new row.
        DeepQuotesApplication.instance.IncreaseQuotesCount();
        // NULL lets AUTOINCREMENT assign _id. Single quotes are doubled so the text stays one SQL
        // literal, so O'Neil is written as 'O''Neil'. New quotes start with fav 0.
        db.execSQL("INSERT INTO quotes VALUES(NULL,'" + text.replace("'", "''")+ "','" + author.replace("'", "''") + "','" + tag.replace("'", "''") + "', '0');");
        IncreaseAuthor(author);
        IncreaseTag(tag);
    }

    /**
     * author and tag must be the deleted row's own values, because they decide which counters go
     * down.
     */
    public void DeleteQuote(String _id, String author, String tag)
    {
        DeepQuotesApplication.instance.DecreaseQuotesCount();

        db.execSQL("DELETE FROM quotes WHERE _id=?;", new Object[] { _id });
        DecreaseAuthor(author);
        DecreaseTag(tag);
    }

    public void IncreaseTag(String tag)
    {
        // An empty tag is skipped and gets no tags row; tag must not be null, since isEmpty is
        // called on it.
        if(!tag.isEmpty())
        {
            Cursor cur = db.rawQuery("SELECT _id, tag, num FROM tags WHERE tag ='" + tag.replace("'", "''") + "'", null );
            // An existing tag has num raised by 1; a new tag is inserted with num 1.
            if (cur.moveToFirst())
            {
                int num = cur.getInt(2) + 1;
                db.execSQL("UPDATE tags SET num='" + num + "' WHERE tag == '" + tag.replace("'", "''") + "'");
            }
            else
            {
                db.execSQL("INSERT INTO tags VALUES(NULL,'" + tag.replace("'", "''") + "','1');");
            }
            cur.close();
        }
    }

    public void DecreaseTag(String tag)
    {
        if(tag != null && !tag.isEmpty())
        {
            Cursor cur = db.rawQuery("SELECT _id, tag, num FROM tags WHERE tag ='" + tag.replace("'", "''") + "'", null );
            if (cur.moveToFirst())
            {
                int num = cur.getInt(2) - 1;
                // A count that falls to 0 deletes the tag row, so a tag with num 1 is removed. A
                // tag with no row changes nothing.
                if(num > 0)
                {
                    db.execSQL("UPDATE tags SET num='" + num + "' WHERE tag == '" + tag.replace("'", "''") + "'");
                }
                else
                {
                    db.execSQL("DELETE FROM tags WHERE tag == '" + tag.replace("'", "''") + "'");
                }
            }
            cur.close();
        }
    }

    /**
     * Unlike IncreaseTag, an empty author is not skipped and gets its own author row.
     */
    public void IncreaseAuthor(String author)
    {
        Cursor cur = db.rawQuery("SELECT _id, author, num FROM author WHERE author = '" + author.replace("'", "''") + "'", null );
        if (cur.moveToFirst())
        {
            int num = cur.getInt(2) + 1;
            db.execSQL("UPDATE author SET num='" + num + "' WHERE author = '" + author.replace("'", "''") + "'");
        }
        else
        {
            db.execSQL("INSERT INTO author VALUES(NULL,'" + author.replace("'", "''") + "','1');");
        }
        cur.close();
    }

    public void DecreaseAuthor(String author)
    {
        Cursor cur = db.rawQuery("SELECT _id, author, num FROM author WHERE author = '" + author.replace("'", "''") + "'", null );
        if (cur.moveToFirst())
        {
            int num = cur.getInt(2) - 1;
            // As with tags, an author whose count reaches 0 is deleted.
            if(num > 0 )
            {
                db.execSQL("UPDATE author SET num='" + num + "' WHERE author = '" + author.replace("'", "''") + "'");
            }
            else
            {
                db.execSQL("DELETE FROM author WHERE author = '" + author.replace("'", "''") + "'");
            }
        }
        cur.close();
    }

    /**
     * The author and tag counters move from the row's old values to the new ones.
     */
    public void EditQuote(String quote_id, String author, String tag, String text)
    {
        // The old row is read before the UPDATE; after it, fetchQuote would return the new author
        // and tag.
        Quote old = fetchQuote(quote_id);
        db.execSQL("UPDATE quotes SET txt=?,author=?,tag=? WHERE _id=?;", new Object[] { text, author, tag, quote_id });
        if (old != null)
        {
            DecreaseAuthor(old.quote_author);
            IncreaseAuthor(author);
            DecreaseTag(old.quote_category);
            IncreaseTag(tag);
        }
    }

    public void RecountTags()
    {
        // The tag list is taken before the counts are zeroed. Each tag is then set to the number
        // of quotes naming it, and tags with no quotes stay at 0 instead of being deleted.
        ArrayList<Tag> tags = fetchTagList();
        db.execSQL("UPDATE tags SET num=0");
        for(Tag tag : tags)
        {
            Cursor cur = db.rawQuery("SELECT * FROM quotes WHERE tag='" + tag.name.replace("'", "''") + "'", null );
            Log.e("1","UPDATE tags SET num =" + cur.getCount() + " WHERE tag='" + tag.name.replace("'", "''") + "'");
            db.execSQL("UPDATE tags SET num =" + cur.getCount() + " WHERE tag='" + tag.name.replace("'", "''") + "'");
            cur.close();
        }
    }
}
