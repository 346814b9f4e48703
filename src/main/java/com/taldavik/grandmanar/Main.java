/*
 * Gives this package an entry class that inherits everything from MainApp unchanged.
 */
package com.taldavik.grandmanar;

import com.taldavik.shoplibs.MainApp;

public class Main extends MainApp
{
}
