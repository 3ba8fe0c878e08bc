/*
 * Empty FragmentActivity subclass giving screens a common parent type.
 */
package com.dortetix.read.view;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
