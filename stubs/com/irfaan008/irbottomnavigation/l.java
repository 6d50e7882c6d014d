// Stand-in for the space bottom-navigation library, which no registry serves: what the bar
// tells its listener. a: a tab tapped, b: the centre button, c: the selected tab tapped again.
package com.irfaan008.irbottomnavigation;

public interface l {
    void a(int itemIndex, String itemName);

    void b();

    void c(int itemIndex, String itemName);
}
