/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.aldatec.aldatec.classes;

public class DifferenceDateItem {
}
