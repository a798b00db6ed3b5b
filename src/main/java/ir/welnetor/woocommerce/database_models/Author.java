/*
 * Declares an empty type with no fields or methods.
 */
package ir.welnetor.woocommerce.database_models;

public class Author {
}
