/*
 * Declares a single callback that receives a Unit value when it is invoked.
 */
package com.dranotia.barometer.interfaces;

import com.dranotia.barometer.enums.Unit;

public interface OnUnitChangedListener {
    void onUnitChanged(Unit u);
}
