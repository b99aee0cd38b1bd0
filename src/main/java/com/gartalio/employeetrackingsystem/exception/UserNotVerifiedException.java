/*
 * Unchecked exception carrying only a message, for an unverified user.
 */
package com.gartalio.employeetrackingsystem.exception;

public class UserNotVerifiedException extends RuntimeException{
    public UserNotVerifiedException(String message) {
        super(message);
    }
}
