/*
 * An Android Activity subclass that adds no members or behavior.
 */
package com.belleno.sqlite.dbclass;

import android.app.Activity;

public class NoDeleteActivity extends Activity {
}
