/*
 * Records which posts have been seen, one row per post reference. saveAll replaces the whole table
 * with the given array, so a null or empty array leaves it empty. exist checks whether a post id
 * appears in the table.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.List;

public class SeenPost extends SugarRecord {
    @SerializedName("post")
    @Column(name = "post")
    Post post;


    public SeenPost() {
    }

    public static void saveAll(SeenPost[] seenPosts) {
        SugarRecord.deleteAll(SeenPost.class);
        if (seenPosts != null) {
            for (int i = 0; i < seenPosts.length; i++) {
                SugarRecord.save(seenPosts[i]);
            }
        }
    }

    /**
     * True when at least one row's post column equals the given id.
     */
    public static boolean exist(long postId) {
        List<SeenPost> seenPosts = SugarRecord.find(SeenPost.class, "post=?", String.valueOf(postId));
        if (seenPosts != null && seenPosts.size() > 0)
            return true;
        else return false;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

}
