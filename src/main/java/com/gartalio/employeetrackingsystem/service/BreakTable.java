/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package com.gartalio.employeetrackingsystem.service;

public class BreakTable {
}
