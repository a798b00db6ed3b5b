/*
 * Represents a store product that is both parsed from JSON by Gson, through the @SerializedName
 * keys, and stored as a Sugar ORM row, through the @Column names. The two saveAll overloads
 * persist a batch. Each product row is saved first, then its image and category link rows are
 * rebuilt from in-memory arrays that are never stored as columns. Reads go back through those link
 * tables, as in getProductImages, or through Sugar queries such as search. attrsStr turns the
 * attribute array into an HTML fragment for display, and the price helpers append a localized
 * currency unit.
 */
package ir.welnetor.woocommerce.database_models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Column;
import com.orm.dsl.Ignore;
import com.orm.query.Select;

import ir.welnetor.woocommerce.R;

import java.io.Serializable;
import java.util.List;

public class Product extends SugarRecord implements Serializable {
    @Ignore
    private String TAG = getClass().getSimpleName();
    @SerializedName("title")
    @Column(name = "title")
    String title;

    @SerializedName("created_at")
    @Column(name = "created_at")
    String created_at;

    @SerializedName("updated_at")
    @Column(name = "updated_at")
    String updated_at;

    @SerializedName("permalink")
    @Column(name = "permalink")
    String permalink;

    @SerializedName("price")
    @Column(name = "price")
    Integer price;

    @SerializedName("regular_price")
    @Column(name = "regular_price")
    Integer regular_price;

    @SerializedName("date_on_sale_from")
    @Column(name = "date_on_sale_from")
    String date_on_sale_from;

    @SerializedName("date_on_sale_to")
    @Column(name = "date_on_sale_to")
    String date_on_sale_to;

    @SerializedName("description")
    @Column(name = "description")
    String description;

    @SerializedName("average_rating")
    @Column(name = "average_rating")
    float average_rating; // امتیاز کاربران

    @SerializedName("featured_src")
    @Column(name = "featured_src")
    String featured_src; // تصویر محصول ویژه

    /**
     * The JSON key is hyphenated but the stored column uses an underscore, so a rename on either
     * side must change only its own annotation.
     */
    @SerializedName("view-count")
    @Column(name = "view_count")
    int view_count; // تعداد بازدید

    @SerializedName("stock_quantity")
    @Column(name = "stock_quantity")
    int stock_quantity; // تعداد موجود در انبار

    @SerializedName("managing_stock")
    @Column(name = "managing_stock")
    boolean managing_stock; // موجودی محصول


    /**
     * Has no annotations, so Gson reads it from a JSON key named exactly "variation" and Sugar
     * stores it under its default column naming.
     */
    boolean variation;

    @SerializedName("qty")
    @Column(name = "qty")
    int qty;


    /**
     * Category ids from the JSON. They are not stored on this row but are turned into
     * ProductCategory link rows by saveAll, so a product loaded back from the database has this
     * field unset.
     */
    @SerializedName("categories")
    @Ignore
    long[] categories;

    /**
     * Related product ids kept only in memory; nothing in this class persists them.
     */
    @SerializedName("related_ids")
    @Ignore
    long[] related_ids;

    /**
     * Image objects from the JSON. saveAll saves each one and links it through a ProductImage row,
     * and getProductImages reads those links back.
     */
    @SerializedName("images")
    @Ignore
    Images[] images;

    @SerializedName("attributes")
    Attribute[] attributes ;



    /**
     * Appends a space and the unit string resource to the price. For example, a price of 1500
     * gives "1500 " followed by the unit, and a null price prints as "null".
     */
    public String getPriceStr(Context context) {
        return price  + " " +  context.getString(R.string.unit);
    }

    /**
     * Same format as getPriceStr, but for the regular price.
     */
    public String getRegular_priceStr(Context context) {
        return regular_price  + " " + context.getString(R.string.unit);
    }

    /**
     * Saves each non-null product, then replaces its links. Old ProductImage rows are removed and
     * one is written per image. Then old ProductCategory rows are removed and one is written per
     * category id that already exists as a Category row. Deleting before re-adding keeps repeated
     * saves from piling up duplicate links. A null array does nothing, and a save result of -1
     * skips the link work for that product.
     */
    public static void saveAll(Product[] products) {
        if (products != null) {
            for (int i = 0; i < products.length; i++) {
                if (products[i] != null) {
                    long id = SugarRecord.save(products[i]); // محصول را در پایگاه داده ذخیره میکند.
                    if (id != -1) { // اگر ذخیره سازی محصول موفقیت آمیز بود
                        ProductImage.deleteAllOfProduct(products[i]); // تمام تصاویر قدیمی محصول را حذف میکند.
                        if (products[i].getImages() != null) {
                            for (int j = 0; j < products[i].getImages().length; j++) { // برای هر محصول تصاویر را اضافه میکند.
                                // تصاویر را به پایگاه داده خودش اضافه میکند
                                products[i].getImages()[j].save();
                                // ارتباط بین محصول و تصاویر را در پایگاه داده اضافه میکند.
                                ProductImage productImage = new ProductImage();
                                productImage.setImage(products[i].getImages()[j]);
                                productImage.setProduct(products[i]);
                                SugarRecord.save(productImage);
                            }
                        }
                        // تمام archive های قدیمی محصول را از پایگاه داده حذف میکند.
                        SugarRecord.deleteAll(ProductCategory.class, "product=?", String.valueOf(products[i].getId()));
                        // دسته های محصول را به روز رسانی میکند.
                        if (products[i].getCategories() != null) {
                            // Logging only. The id shown is the one the product holds after the
                            // save above, which is also the key the link rows are deleted and
                            // written under.
                            Log.d("~~~~products id" , "" + products[i].getId());
                            Log.d("~~~~categories size" , "" + products[i].getCategories().length);
                            for (int j = 0; j < products[i].getCategories().length; j++) {
                                // دسته مورد نظر را پیدا میکند
                                Category category = SugarRecord.findById(Category.class, products[i].getCategories()[j]);
                                // Categories must be saved before products. An id with no Category
                                // row yet gets no link and is only logged, and storing that
                                // category later does not add the link until the product is saved
                                // again.
                                if(category != null) {
                                    ProductCategory productCategory = new ProductCategory();
                                    productCategory.setCategory(category);
                                    productCategory.setProduct(products[i]);
                                    SugarRecord.save(productCategory);
                                }else {
                                    Log.d("~~~~category not found" , "" + products[i].getCategories()[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Same steps as the array overload but over a List, so a change to one should be mirrored in
     * the other.
     */
    public static void saveAll(List<Product> products) {
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i) != null) {
                    long id = SugarRecord.save(products.get(i)); // محصول را در پایگاه داده ذخیره میکند.
                    if (id != -1) { // اگر ذخیره سازی محصول موفقیت آمیز بود
                        ProductImage.deleteAllOfProduct(products.get(i)); // تمام تصاویر قدیمی محصول را حذف میکند.
                        if (products.get(i).getImages() != null) {
                            for (int j = 0; j < products.get(i).getImages().length; j++) { // برای هر محصول تصاویر را اضافه میکند.
                                // تصاویر را به پایگاه داده خودش اضافه میکند
                                products.get(i).getImages()[j].save();
                                // ارتباط بین محصول و تصاویر را در پایگاه داده اضافه میکند.
                                ProductImage productImage = new ProductImage();
                                productImage.setImage(products.get(i).getImages()[j]);
                                productImage.setProduct(products.get(i));
                                SugarRecord.save(productImage);
                            }
                        }
                        // تمام archive های قدیمی محصول را از پایگاه داده حذف میکند.
                        SugarRecord.deleteAll(ProductCategory.class, "product=?", String.valueOf(products.get(i).getId()));
                        // دسته های محصول را به روز رسانی میکند.
                        if (products.get(i).getCategories() != null) {
                            Log.d("~~~~products id" , "" + products.get(i).getId());
                            Log.d("~~~~categories size" , "" + products.get(i).getCategories().length);
                            for (int j = 0; j < products.get(i).getCategories().length; j++) {
                                // دسته مورد نظر را پیدا میکند
                                Category category = SugarRecord.findById(Category.class, products.get(i).getCategories()[j]);
                                if(category != null) {
                                    ProductCategory productCategory = new ProductCategory();
                                    productCategory.setCategory(category);
                                    productCategory.setProduct(products.get(i));
                                    SugarRecord.save(productCategory);
                                }else {
                                    Log.d("~~~~category not found" , "" + products.get(i).getCategories()[j]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the link rows rather than the images, matched on this product's id. The list is
     * empty for a product that never went through saveAll or that had no images.
     */
    public List<ProductImage> getProductImages() {
        return SugarRecord.find(ProductImage.class, "product=?", String.valueOf(getId()));
    }

    /**
     * Matches titles that contain the text anywhere through SQL LIKE, so "ph" matches "Graphic"
     * and "Alphabet". The text is a bound argument, but % and _ inside it still act as wildcards,
     * and a null text is searched as "null".
     */
    public static List<Product> search(String searchString) {
        return Select.from(Product.class)
                .where("title LIKE ?", new String[]{"%" + searchString + "%"})
                .list();
    }

    /**
     * Returns every Comment row in the table; the query does not use this product's id.
     */
    public List<Comment> getAllComments() {
        return SugarRecord.listAll(Comment.class);
    }

    public Product() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getRegular_price() {
        return regular_price;
    }

    public void setRegular_price(Integer regular_price) {
        this.regular_price = regular_price;
    }

    public String getDate_on_sale_from() {
        return date_on_sale_from;
    }

    public void setDate_on_sale_from(String date_on_sale_from) {
        this.date_on_sale_from = date_on_sale_from;
    }

    public String getDate_on_sale_to() {
        return date_on_sale_to;
    }

    public void setDate_on_sale_to(String date_on_sale_to) {
        this.date_on_sale_to = date_on_sale_to;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(float average_rating) {
        this.average_rating = average_rating;
    }

    public long[] getRelated_ids() {
        return related_ids;
    }

    public void setRelated_ids(long[] related_ids) {
        this.related_ids = related_ids;
    }

    public long[] getCategories() {
        return categories;
    }

    public void setCategories(long[] categories) {
        this.categories = categories;
    }

    public Images[] getImages() {
        return images;
    }

    public void setImages(Images[] images) {
        this.images = images;
    }

    public String getFeatured_src() {
        return featured_src;
    }

    public void setFeatured_src(String featured_src) {
        this.featured_src = featured_src;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }


    public int getStock_quantity() {
        return stock_quantity;
    }

    public void setStock_quantity(int stock_quantity) {
        this.stock_quantity = stock_quantity;
    }

    public boolean isManaging_stock() {
        return managing_stock;
    }

    public void setManaging_stock(boolean managing_stock) {
        this.managing_stock = managing_stock;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    /**
     * Builds an HTML fragment in which each attribute's title sits in a styled font tag, followed
     * by its options joined with the Arabic comma "،". For Color [Red, Blue] and Size [M], the
     * body reads Color: Red، Blue, then two line breaks, then Size: M. Returns null when
     * attributes is null or empty, and each attribute's options array must be non-null.
     */
    public String attrsStr() {
        String str = null;
        if (this.attributes != null && this.attributes.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<body><html>");
            for (int i = 0; i < this.attributes.length; i++) {
                Attribute a = this.attributes[i];
                sb.append("<font size=8 color=#37474f>" + a.getTitle() + ": </font>");
                for (int j = 0; j < a.getOptions().length; j++) {
                    sb.append(a.getOptions()[j]);
                    if (j != a.getOptions().length - 1) sb.append("، ");
                }
                // Both checks skip the last attribute, so the two breaks fall only between
                // attributes and the last option is followed directly by the closing tags.
                if (i != this.attributes.length - 1) sb.append("<br/>");
                if (i != this.attributes.length - 1) sb.append("<br/>");
            }
            sb.append("</body></html>");
            str = sb.toString();
        }
        return str;
    }

    public boolean isVariation() {
        return variation;
    }

    public void setVariation(boolean variation) {
        this.variation = variation;
    }
}
