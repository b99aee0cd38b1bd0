/*
 * Holds the three employee fields that Jackson fills through the setters from the "employee"
 * object of the login answer. ignoreUnknown lets that object carry other fields without failing,
 * and any field it lacks stays null.
 */
package com.gartalio.employeetrackingsystem.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in employee, as the login answer carries it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Employee {

    private String firstName;
    private String lastName;
    private String designation;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }
}
