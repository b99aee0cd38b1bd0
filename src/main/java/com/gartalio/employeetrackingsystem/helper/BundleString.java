package com.gartalio.employeetrackingsystem.helper;

import com.gartalio.employeetrackingsystem.Main;

import java.util.Locale;
import java.util.ResourceBundle;

public class BundleString {
    public static ResourceBundle getResourceBundle(){
        Locale currentLocale = Locale.getDefault();
        // The bundle base name follows Main's package, for example
        // "com.gartalio.employeetrackingsystem.data.bundle", looked up for the default
        // locale.
        String packageName = Main.class.getPackage().getName();
        return ResourceBundle.getBundle(packageName + ".data.bundle", currentLocale);
    }
}
