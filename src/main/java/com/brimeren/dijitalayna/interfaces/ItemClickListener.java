/*
 * Callback for a click on an item, handed the clicked object untyped.
 */
package com.brimeren.dijitalayna.interfaces;

public interface ItemClickListener {

    void OnClick(Object object);
}
