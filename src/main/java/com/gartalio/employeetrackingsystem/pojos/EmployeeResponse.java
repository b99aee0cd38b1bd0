/*
 * Maps the login answer for Jackson in two levels: the outer object holds data, and Data holds the
 * employee and the token. Both levels ignore unknown fields. Any part the answer lacks stays null,
 * so getData() is null when there is no data field.
 */
package com.gartalio.employeetrackingsystem.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of a successful login: {"data": {"employee": {...}, "token": "..."}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmployeeResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        private Employee employee;
        private String token;

        public Employee getEmployee() {
            return employee;
        }

        public void setEmployee(Employee employee) {
            this.employee = employee;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
