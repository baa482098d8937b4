/*
 * An Activity with no code of its own that only inherits Activity's default behavior.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.Activity;

public class ForSearch extends Activity{
}
