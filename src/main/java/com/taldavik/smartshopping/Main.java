/*
 * Empty MainApp subclass giving this build its own application class, inheriting everything.
 */
package com.taldavik.smartshopping;

import com.taldavik.shoplibs.MainApp;

public class Main extends MainApp {
}
