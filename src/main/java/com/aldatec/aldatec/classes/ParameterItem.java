/*
 * Pairs a name string with a value string, both set by the constructor.
 */
package com.aldatec.aldatec.classes;

public class ParameterItem {

    public ParameterItem(String name, String value) {
        this.Name = name;
        this.Value = value;
    }

    public String Name;
    public String Value;
}
