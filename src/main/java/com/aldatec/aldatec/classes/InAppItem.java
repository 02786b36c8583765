/*
 * Holds a name, headline, description, price text, service name, optional subtext and an Onclick
 * flag for one entry. The three constructors differ only in which of Subtext and Onclick they set.
 */
package com.aldatec.aldatec.classes;

public class InAppItem {

    public String Name;
    public String Headline;
    public String Description;
    public String Price;
    public String AppServiceName;
    public String Subtext;
    public boolean Onclick;

    /**
     * Leaves Subtext null.
     */
    public InAppItem(String name, String headline, String description, String price, String appServiceName, boolean onclick){
        super();
        Name = name;
        Headline = headline;
        Description = description;
        Price = price;
        AppServiceName = appServiceName;
        Onclick = onclick;
    }

    /**
     * Leaves Onclick false.
     */
    public InAppItem(String name, String headline, String description, String price, String appServiceName, String subtext){
        super();
        Name = name;
        Headline = headline;
        Description = description;
        Price = price;
        AppServiceName = appServiceName;
        Subtext = subtext;
    }

        /**
         * Sets every field. The explicit super() call only runs the Object constructor, as the
         * implicit call would.
         */
        public InAppItem(String name, String headline, String description, String price, String appServiceName, String subtext, boolean onclick){
            super();
            Name = name;
            Headline = headline;
            Description = description;
            Price = price;
            AppServiceName = appServiceName;
            Subtext = subtext;
            Onclick = onclick;
        }


    }
