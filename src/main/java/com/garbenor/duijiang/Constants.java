/*
 * Holds one package-name constant for the demo application.
 */
package com.garbenor.duijiang;

public class Constants {
    public static final String PACKAGE_DJ_DEMO = "com.garbenor.duijiang_demo";
}
