/*
 * A blog post read by Gson, stored by Sugar ORM and Serializable so it can be passed in an intent.
 * Its serialization hooks add SugarRecord's id to the stream after the fields.
 */
package ir.welnetor.woocommerce.database_models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Post extends SugarRecord implements Serializable {

    @SerializedName("title")
    String title;

    @SerializedName("content")
    String content;

    /**
     * Kept as the server's text; nothing here parses it.
     */
    @SerializedName("created_at")
    String created_at;

    @SerializedName("images_small")
    String images_small;

    @SerializedName("view_count")
    int view_count;

    public Post() {
    }

    // SugarRecord is not Serializable, so its id would be lost in an Intent extra; carry it here.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, so readObject must read it back at the same point.
        out.writeObject(getId());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The cast also takes a null id, since writeObject stores getId() as an object.
        setId((Long) in.readObject());
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getImages_small() {
        return images_small;
    }

    public int getView_count() {
        return view_count;
    }
}
