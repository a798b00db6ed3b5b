/*
 * Sugar ORM record for a banner with image, link, type and size, read from JSON. saveAll replaces
 * every stored banner, open routes a tap by type to a category screen, a product screen or an
 * external viewer, and sort arranges banners into six fixed slots by size.
 */
package ir.welnetor.woocommerce.database_models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;

import ir.welnetor.woocommerce.ActivityShow;
import ir.welnetor.woocommerce.ActivitySubCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Banner extends SugarRecord {

    @SerializedName("image")
    @Column(name = "image")
    String image;

    /**
     * Holds a numeric id when type is category or product and a URI otherwise; the JSON key uses a
     * hyphen while the column uses an underscore.
     */
    @SerializedName("id-link")
    @Column(name = "id_link")
    String id_link;

    @SerializedName("type")
    @Column(name = "type")
    String type;

    @SerializedName("size")
    @Column(name = "size")
    String size;

    public static void saveAll(Banner[] banners) {

        // Existing rows are cleared first, so a null array leaves the table empty.
        SugarRecord.deleteAll(Banner.class);

        if (banners == null)
            return;
        for (int i = 0; i < banners.length; i++)
            SugarRecord.save(banners[i]);
    }

    public void open(Context con) {

        // type must be non-null, and for category or product, id_link must parse as a long or
        // parseLong throws NumberFormatException.
        if (getType().equals("category")) {

            ActivitySubCategories.start(con, Long.parseLong(getId_link()), null);
        } else if (getType().equals("product")) {

            ActivityShow.startNewInstance(con, Long.parseLong(getId_link()));
        } else {
            // Any other type falls back to opening id_link as a URI.
            goToWebSite(con);
        }

    }

    /**
     * Returns false without launching anything when id_link is null; otherwise starts an
     * ACTION_VIEW intent for the parsed URI and returns true, and startActivity throws
     * ActivityNotFoundException if no app handles it.
     */
    public boolean goToWebSite(Context con) {

        boolean done = true;
        if (getId_link() == null)
            done = false;
        else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getId_link()));
            con.startActivity(intent);
        }
        return done;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId_link() {
        return id_link;
    }

    public void setId_link(String id_link) {
        this.id_link = id_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    // Places wide banners at slots 0 and 3 and minimal banners at slots 1, 2, 4 and 5.
    public static ArrayList<Banner> sort(List<Banner> banners) {

        // A null list gives an empty list, not six null slots.
        if (banners == null)
            return new ArrayList<>();
        // Fixed six slots; any slot with no matching banner stays null in the returned list.
        Banner[] ret = new Banner[6];
        List<Banner> temp = new ArrayList<>(banners);
        List<Banner> sortedBannersWide = new ArrayList<>();
        List<Banner> sortedBannersmin = new ArrayList<>();


        // Every banner's size must be non-null; sizes other than wide or minimal are skipped. temp
        // is a copy, so index i picks the same banner in both lists.
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getSize().equals("wide"))
                sortedBannersWide.add(banners.get(i));
            if (temp.get(i).getSize().equals("minimal"))
                sortedBannersmin.add(banners.get(i));
            // Logs the running counts after each banner, not only the final totals.
            Log.d("~~sortedBannersWide", "" + sortedBannersWide.size());

            Log.d("~~sortedBannersmin", "" + sortedBannersmin.size());
        }

        // Fills slots 1, 2, 4 and 5 in that order, and minimal banners past the fourth are
        // dropped. For example, minimal m1, m2, m3 and wide w1 give [w1, m1, m2, null, m3, null].
        for (int i = 0; i < sortedBannersmin.size(); i++) {

            if (ret[1] == null)
                ret[1] = sortedBannersmin.get(i);
            else if (ret[2] == null)
                ret[2] = sortedBannersmin.get(i);
            else if (ret[4] == null)
                ret[4] = sortedBannersmin.get(i);
            else if (ret[5] == null)
                ret[5] = sortedBannersmin.get(i);
        }
        // Only the first two wide banners are kept, in slot 0 and then slot 3.
        for (int i = 0; i < sortedBannersWide.size(); i++) {

            if (ret[0] == null)
                ret[0] = sortedBannersWide.get(i);
            else if (ret[3] == null)
                ret[3] = sortedBannersWide.get(i);
        }

        return new ArrayList<>(Arrays.asList(ret));

    }
}
