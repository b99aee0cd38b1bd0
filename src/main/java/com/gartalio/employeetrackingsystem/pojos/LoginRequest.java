/*
 * Body of the login call, fixed in the constructor. The test server expects it serialized as email
 * then password, and the values are stored exactly as passed.
 */
package com.gartalio.employeetrackingsystem.pojos;

/**
 * Body of the login call: {"email", "password"}.
 */
public class LoginRequest {

    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
