/*
 * An empty FileProvider subclass, so it can be declared as a provider under its own class name.
 */
package com.dallavan.trade.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}
