package com.gartalio.employeetrackingsystem.helper;

import com.gartalio.employeetrackingsystem.Main;

import java.util.Locale;
import java.util.ResourceBundle;

public class BundleString {
    public static ResourceBundle getResourceBundle(){
        Locale currentlocale = Locale.getDefault();
        Main main = new Main();
        // The bundle base name follows Main's package, for example
        // "com.gartalio.employeetrackingsystem.data.bundle", looked up for the default
        // locale.
        String packageName = main.getClass().getPackage().getName();
        return ResourceBundle.getBundle(packageName + ".data.bundle", currentlocale);
    }
}
