/*
 * Reads three figures from JsonDataFileStorage and writes them into three dashboard labels.
 * displayDashboardData passes a loader and a setter to FXUtils.dashboardRefreshData, which decides
 * how the two are run. The loader and setter share a list whose positions form a fixed contract: 0
 * is work hours, 1 is break time and 2 is the break count.
 */
package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.JsonDataFileStorage;
import com.gartalio.employeetrackingsystem.helper.FXUtils;

import java.util.ArrayList;

import javafx.scene.control.Label;

public class DashboardDataDisplay {

    private final Label totalBreakTime;
    private final Label totalNumberOfBreaks;
    private final Label totalWorkHoursCompleted;
    /**
     * Replaced by every call to getDashboardDataDisplay, so it points at the most recently bound
     * labels.
     */
    private static DashboardDataDisplay dashboardDataDisplayObject;

    private DashboardDataDisplay(Label totalBreakTime, Label totalNumberOfBreaks, Label totalWorkHoursCompleted) {
        this.totalBreakTime = totalBreakTime;
        this.totalNumberOfBreaks = totalNumberOfBreaks;
        this.totalWorkHoursCompleted = totalWorkHoursCompleted;
    }

    /**
     * Each call binds the shared instance to the given labels, those of the dashboard now open.
     */
    public static DashboardDataDisplay getDashboardDataDisplay(Label totalBreakTime, Label totalNumberOfBreaks, Label totalWorkHoursCompleted) {

        // A new object is created on every call. Earlier callers keep their old object, which
        // stays tied to their old labels.
        dashboardDataDisplayObject = new DashboardDataDisplay(totalBreakTime, totalNumberOfBreaks, totalWorkHoursCompleted);

        return dashboardDataDisplayObject;
    }


    public void displayDashboardData() {
        // refresh dashboard data
        FXUtils.dashboardRefreshData(
                this::getLoadDashboardData,
                this::setDashboardData
        );
    }

    /*
     * load
     *      - Total Work Hours Completed
     *      - Total Break Time
     *      - Total Number of Breaks Taken
     */

    private ArrayList<String> getLoadDashboardData() {
        ArrayList<String> dashboardVals = new ArrayList<>();
        dashboardVals.add(JsonDataFileStorage.getWorkingTotalHours());
        dashboardVals.add(JsonDataFileStorage.getTotalBreakTime());
        // The break count is converted to text so that all three values fit in one list of
        // strings.
        dashboardVals.add(String.valueOf(JsonDataFileStorage.getTotalNumberOfBreaks()));

        return dashboardVals;
    }

    /*
     * set data
     *      - Work hours
     *      - total break time
     *      - total break taken
     */

    private void setDashboardData(ArrayList<String> dashboardVals) {
        // These indexes must match the add order in getLoadDashboardData. A list shorter than
        // three throws IndexOutOfBoundsException.
        totalWorkHoursCompleted.setText(dashboardVals.get(0));
        totalBreakTime.setText(dashboardVals.get(1));
        totalNumberOfBreaks.setText(dashboardVals.get(2));
        System.out.println("Dashboard data refreshed...");
    }

}
