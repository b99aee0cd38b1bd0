/*
 * Holds the program's shared login state in one instance: the resource bundle, the logged-in
 * employee, the auth token, the dashboard's AttendanceService and its MainController. Every field
 * starts null and changes only through its setter. Nothing here enforces an order, so readers such
 * as JsonSender, which needs the bundle and token, depend on these being set first.
 */
package com.gartalio.employeetrackingsystem.config;

import com.gartalio.employeetrackingsystem.controller.MainController;
import com.gartalio.employeetrackingsystem.pojos.Employee;
import com.gartalio.employeetrackingsystem.service.AttendanceService;

import java.util.ResourceBundle;

/**
 * One shared instance for the running program: the bundle, the logged-in employee with their auth
 * token, the dashboard's AttendanceService and its MainController.
 */
public class Session {

    /**
     * Created when the class loads, so getInstance() always returns this same object and never
     * null.
     */
    private static final Session instance = new Session();

    private ResourceBundle resourceBundle;
    private Employee loggedInEmployee;
    /**
     * Stays null until set. JsonSender sends it after "Bearer ", and the login tests reset it to
     * null to begin logged out.
     */
    private String authToken;
    private AttendanceService attendanceService;
    private MainController mainController;

    private Session() {
    }

    public static Session getInstance() {
        return instance;
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public Employee getLoggedInEmployee() {
        return loggedInEmployee;
    }

    public void setLoggedInEmployee(Employee loggedInEmployee) {
        this.loggedInEmployee = loggedInEmployee;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public AttendanceService getAttendanceService() {
        return attendanceService;
    }

    public void setAttendanceService(AttendanceService attendanceService) {
        this.attendanceService = attendanceService;
    }

    public MainController getMainController() {
        return mainController;
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }
}
