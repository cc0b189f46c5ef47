/*
 * Empty plain Activity that adds nothing to the platform defaults.
 */
package com.teldavel.yk.activities;

import android.app.Activity;

public class CIMBActivity extends Activity {
}
