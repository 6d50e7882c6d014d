// Stand-in for the space bottom-navigation library, which no registry serves: one tab, a title
// and an icon.
package com.irfaan008.irbottomnavigation;

public class k {
    final String title;
    final int icon;

    public k(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
