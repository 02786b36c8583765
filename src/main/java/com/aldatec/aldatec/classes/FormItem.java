/*
 * Describes one element of a form as a bag of public fields. A Type value picks the kind of
 * element, and the other fields carry its text, ids, layout hints, adapter and listeners. Each
 * constructor fills only the fields its kind uses and leaves the rest at their field defaults, so
 * code that reads a FormItem must go by FormType and by the fields that constructor set. Most
 * constructors center the item horizontally, but several take a gravity argument and two leave
 * GravityItem at 0.
 */
package com.aldatec.aldatec.classes;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FormItem {
    /**
     * Kinds of form element. The constant a constructor receives is stored in FormType; the
     * icon-list constructor always stores ICON_LIST.
     */
    public enum Type {
        TEXTVIEW,SMALLTEXTVIEW,DATEPICKER,BUTTON,BACK_BUTTON,SWITCHER,HEADLINE,EDITTEXT,PUBLIC_PRIVATE,LISTVIEW,EDITTEXT_WITH_BUTTON,EDITTEXT_MULTILINE,EDIT_IMAGE,DIALOG_CHOOSER,ICON_LIST,IMAGE,LayoutView
    }

    public Type FormType;

    public int Id;
    public String Text;
    public String Placeholder;
    public String URL;
    public String Color;
    public String Title;
    public int Style;
    public int Image;
    public int Background;
    public boolean Active;
    public int GravityItem;
    /**
     * Margin and Scrollable default to true, while MarginTop, Focus and Password default to false;
     * constructors override them only when they take the matching argument.
     */
    public boolean Margin = true;
    public boolean MarginTop = false;
    public boolean Focus = false;
    public boolean Scrollable = true;
    public boolean Password = false;
    /**
     * Starts false. Most constructors set it to true, while the image, URL, layout, icon-list and
     * dialog constructors leave it false, and four constructors take it as the v argument.
     */
    public boolean View;
    public int Id2;
    /**
     * Filled only by the constructor that also sets Id2, from its editTitle argument.
     */
    public String TextEdit;
    public int FontSize;
    public String TextActive;
    public String TextInActive;
    public CharSequence [] Items;
    public BaseAdapter Adapter;

    public View LayoutView;

    public ArrayList<IconItem> Icons;

    public View.OnClickListener OnClickListener;
    public AdapterView.OnItemClickListener OnItemClickListener;
    public AdapterView.OnItemLongClickListener OnItemLongClickListener;
    public DialogInterface.OnClickListener DialogOnClickListener;
    public AbsListView.OnScrollListener OnScrollClickListener;

    /**
     * Builds an item that shows an image resource id with a click listener; Text stays null and
     * View stays false.
     */
    public FormItem(int id, Type type, int image, View.OnClickListener onclickListener) {
        Id = id;
        this.FormType = type;
        Image = image;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
    }

    /**
     * Wraps a prepared View. Only FormType and LayoutView are set, so GravityItem is 0 and View is
     * false.
     */
    public FormItem(Type type, View layout){
        FormType = type;
        LayoutView = layout;
    }

    public FormItem(int id, Type type, String url,  View.OnClickListener onclickListener) {
        Id = id;
        this.FormType = type;
        URL = url;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;

    }

    /**
     * Fixes FormType to ICON_LIST and keeps the given list reference as Icons; each IconItem
     * carries its own click listener.
     */
    public FormItem(ArrayList<IconItem> IconItems) {
        this.FormType = Type.ICON_LIST;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        Icons = IconItems;
    }

    public FormItem(Type type, String text) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
    }

    public FormItem(Type type, String text, boolean v, int id) {
        Id = id;
        this.FormType = type;
        Text = text;
        View = v;
        GravityItem = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Takes gravity and margin explicitly instead of using the centered default.
     */
    public FormItem(Type type, String text, boolean v,int id, int gravity, boolean margin) {
        Id = id;
        this.FormType = type;
        Text = text;
        View = v;
        Margin = margin;
        GravityItem = gravity;
    }

    /**
     * Same as the constructor above, plus Password.
     */
    public FormItem(Type type, String text, boolean v, int id, int gravity, boolean margin, boolean password) {
        Id = id;
        this.FormType = type;
        Text = text;
        View = v;
        Margin = margin;
        GravityItem = gravity;
        Password = password;
    }

    public FormItem(Type type, String text, View.OnClickListener onclickListener) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
    }

    /**
     * The only constructor that sets MarginTop, which otherwise stays false.
     */
    public FormItem(Type type, String text, View.OnClickListener onclickListener, boolean marginTop) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
        MarginTop = marginTop;
    }

    public FormItem(Type type, String text, int gravity, boolean margin) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = gravity;
        Margin = margin;
    }

    /**
     * Style and Color are set only by this constructor and the two that follow.
     */
    public FormItem(Type type, String text, View.OnClickListener onclickListener,int style, String color, boolean margin) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
        Style = style;
        Color = color;
        Margin = margin;
    }

    public FormItem(Type type, String text, View.OnClickListener onclickListener,int style, String color) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
        Style = style;
        Color = color;
    }

    public FormItem(Type type, String text, View.OnClickListener onclickListener, int style, String color, int id) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
        Style = style;
        Color = color;
        Id = id;
    }

    /**
     * Background is set here and by the placeholder constructor that also takes a background;
     * everywhere else it stays 0.
     */
    public FormItem(Type type, String text, boolean v,int id,  int gravity, boolean margin, int background) {
        this.FormType = type;
        Text = text;
        View = v;
        Id = id;
        GravityItem = gravity;
        Margin = margin;
        Background = background;
    }

    /**
     * Sets Text and Placeholder with centered gravity. The overloads that follow add background,
     * focus, margin and password in turn.
     */
    public FormItem(int id,  Type type, String text, String placeholder) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
    }

    public FormItem(int id, Type type, String text, String placeholder, int background) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        Background = background;
        GravityItem = Gravity.CENTER_HORIZONTAL;
    }

    public FormItem(int id, Type type, String text, String placeholder, boolean focus) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        Focus = focus;
    }

    public FormItem(int id, Type type, String text, String placeholder, boolean focus, boolean margin) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        Focus = focus;
        Margin = margin;
    }

    public FormItem(int id, Type type, String text, String placeholder, boolean focus, boolean margin, boolean password) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        Focus = focus;
        Password = password;
        Margin = margin;
    }

    /**
     * The only constructor that sets FontSize, which stays 0 elsewhere. It also combines a
     * placeholder, a click listener, focus and margin.
     */
    public FormItem(int id, Type type, String text, String placeholder,  View.OnClickListener onclickListener, boolean focus, boolean margin, int fontSize) {
        Id = id;
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        Focus = focus;
        Margin = margin;
        FontSize = fontSize;
        OnClickListener = onclickListener;
    }

    /**
     * Gravity is taken as given, while Margin keeps its default of true.
     */
    public FormItem(Type type, String text, int gravity) {
        View = true;
        this.FormType = type;
        Text = text;
        GravityItem = gravity;
    }

    public FormItem(Type type, String text, String placeholder, View.OnClickListener onclickListener) {
        View = true;
        this.FormType = type;
        Text = text;
        Placeholder = placeholder;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
    }

    /**
     * Arguments map across names: editTitle goes to TextEdit, editText to Placeholder and text to
     * Text. This is the only constructor that sets Id2.
     */
    public FormItem(Type type, int id, String editTitle, String editText, int id2, String text, View.OnClickListener onclickListener) {
        Id = id;
        Id2 = id2;
        View = true;
        this.FormType = type;
        Text = text;
        TextEdit = editTitle;
        Placeholder = editText;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        OnClickListener = onclickListener;
    }

    /**
     * Items and Title are set only here, together with the DialogInterface listener; View stays
     * false.
     */
    public FormItem(Type type, int id, String text, String title, CharSequence[] items, DialogInterface.OnClickListener onclickListener, boolean margin) {
        this.FormType = type;
        Id = id;
        GravityItem = Gravity.CENTER_HORIZONTAL;
        DialogOnClickListener = onclickListener;
        Margin = margin;
        Text = text;
        Title = title;
        Items = items;
    }

    /**
     * Holds an adapter together with item-click, long-click and scroll listeners. GravityItem
     * stays 0 and Text stays null.
     */
    public FormItem(int id, Type type, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, AdapterView.OnItemLongClickListener onItemLongClickListener, boolean scrollable, AbsListView.OnScrollListener onScrollClickListener) {
        View = true;
        this.FormType = type;
        Id = id;
        OnItemClickListener = onItemClickListener;
        OnItemLongClickListener = onItemLongClickListener;
        Adapter = adapter;
        Scrollable = scrollable;
        OnScrollClickListener = onScrollClickListener;
    }

    /**
     * The only constructor that sets Active. It also holds the two labels TextActive and
     * TextInActive, while Text stays null.
     */
    public FormItem(int id, Type type, String active, String inActive, boolean isActive, int gravity, boolean margin) {

        Id = id;
        View = true;
        FormType = type;
        TextActive = active;
        TextInActive = inActive;
        Active = isActive;
        GravityItem = gravity;
        Margin = margin;

    }
}
