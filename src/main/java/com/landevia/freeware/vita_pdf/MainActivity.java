/*
 * Activity that adds nothing and takes all its behaviour from BaseActivity.
 */
package com.landevia.freeware.vita_pdf;

import host.BaseActivity;

public final class MainActivity extends BaseActivity {
}
