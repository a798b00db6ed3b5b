/*
 * Adds the comment list, read from the comments key, to the status and message envelope.
 */
package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

import ir.welnetor.woocommerce.database_models.Comment;

public class CommentsResponse extends Response {

    @SerializedName("comments")
    Comment[] comments;

    public Comment[] getComments() {
        return comments;
    }
}
