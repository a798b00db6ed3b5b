/*
 * A comment as read from the comments JSON by Gson and as built from the form for sending; as a
 * SugarRecord it can also be stored as a table row.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class Comment extends SugarRecord {

    @SerializedName("author")
    String author;

    @SerializedName("email")
    String email;

    @SerializedName("content")
    String content;

    /**
     * Whole stars; a comment built from the form carries the rating bar's value cut to an int, 0
     * when unset.
     */
    @SerializedName("rate")
    int rate;

    /**
     * Sugar ORM needs a no-argument constructor to build rows.
     */
    public Comment() {
    }

    public Comment(String author, String email, String content, int rate) {
        this.author = author;
        this.email = email;
        this.content = content;
        this.rate = rate;
    }

    public String getAuthor() {
        return author;
    }

    public String getEmail() {
        return email;
    }

    public String getContent() {
        return content;
    }

    public int getRate() {
        return rate;
    }
}
