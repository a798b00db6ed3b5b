package ir.welnetor.woocommerce.responses;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    @SerializedName("email")
    String email;

    @SerializedName("username")
    String username;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
