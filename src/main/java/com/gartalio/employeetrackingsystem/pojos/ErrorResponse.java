/*
 * Carries the message field of a refused call's answer. Jackson skips any other field, and message
 * stays null when it is absent.
 */
package com.gartalio.employeetrackingsystem.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of a refused call: {"message": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
