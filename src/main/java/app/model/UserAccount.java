package app.model;

import java.io.Serializable;

public class UserAccount implements Serializable {
    /**
     * Package-private fields. A new account starts with both fields null.
     */
    String phone;
    String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
