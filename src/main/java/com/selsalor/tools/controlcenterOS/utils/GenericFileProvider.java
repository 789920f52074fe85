package com.selsalor.tools.controlcenterOS.utils;

import com.google.android.gms.compat.fi;

/**
 * Adds no behaviour of its own; everything comes from fi.
 */
public class GenericFileProvider extends fi {

}
