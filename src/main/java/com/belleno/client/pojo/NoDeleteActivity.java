/*
 * An Android Activity subclass that declares no members of its own.
 */
package com.belleno.client.pojo;

import android.app.Activity;

public class NoDeleteActivity extends Activity {

}
