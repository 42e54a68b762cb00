/*
 * An empty Activity subclass that adds nothing beyond Activity's own behaviour.
 */
package com.lz.sqlite.pojo;

import android.app.Activity;

public class NoDeleteActivity extends Activity
{

}
