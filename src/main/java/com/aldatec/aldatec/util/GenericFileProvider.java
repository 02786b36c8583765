/*
 * Empty FileProvider subclass; all behaviour is inherited from androidx FileProvider unchanged.
 */
package com.aldatec.aldatec.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
