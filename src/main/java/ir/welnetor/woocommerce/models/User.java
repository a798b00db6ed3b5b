/*
 * Carries a customer's account and billing details, with each field bound by Gson to the
 * snake_case key it is named after, such as billing_postcode. The no-argument constructor leaves
 * every field null. An instance built in code therefore holds only what its setters put in. The
 * tests build one that way, setting only the e-mail at first and the user name later.
 */
package ir.welnetor.woocommerce.models;

import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * This is the login name; the tests count a stored user whose username is still null as logged
     * out.
     */
    @SerializedName("username")
    String username;

    @SerializedName("email")
    String email;

    @SerializedName("first_name")
    String first_name;

    @SerializedName("last_name")
    String last_name;

    @SerializedName("billing_email")
    String billing_email;

    @SerializedName("billing_phone")
    String billing_phone;

    @SerializedName("billing_country")
    String billing_country;

    /**
     * This is the same key the server stores, and the tests expect a state id here, such as ISF
     * after Isfahan is chosen, rather than the name the spinner shows.
     */
    @SerializedName("billing_state")
    String billing_state;

    @SerializedName("billing_city")
    String billing_city;

    @SerializedName("billing_address_1")
    String billing_address_1;

    @SerializedName("billing_address_2")
    String billing_address_2;

    /**
     * The postcode is kept as text; the profile form rejects 123456789 and accepts the ten digits
     * of 1234567890.
     */
    @SerializedName("billing_postcode")
    String billing_postcode;

    public User() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getBilling_email() {
        return billing_email;
    }

    public void setBilling_email(String billing_email) {
        this.billing_email = billing_email;
    }

    public String getBilling_phone() {
        return billing_phone;
    }

    public void setBilling_phone(String billing_phone) {
        this.billing_phone = billing_phone;
    }

    public String getBilling_country() {
        return billing_country;
    }

    public void setBilling_country(String billing_country) {
        this.billing_country = billing_country;
    }

    public String getBilling_state() {
        return billing_state;
    }

    public void setBilling_state(String billing_state) {
        this.billing_state = billing_state;
    }

    public String getBilling_city() {
        return billing_city;
    }

    public void setBilling_city(String billing_city) {
        this.billing_city = billing_city;
    }

    public String getBilling_address_1() {
        return billing_address_1;
    }

    public void setBilling_address_1(String billing_address_1) {
        this.billing_address_1 = billing_address_1;
    }

    public String getBilling_address_2() {
        return billing_address_2;
    }

    public String getBilling_postcode() {
        return billing_postcode;
    }

    public void setBilling_postcode(String billing_postcode) {
        this.billing_postcode = billing_postcode;
    }
}
