/*
 * Holds a permission name as a string constant in the nested permission class.
 */
package ir.welnetor.woocommerce;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dev_hojredaar.com.woocommerce.permission.C2D_MESSAGE";
    }
}
