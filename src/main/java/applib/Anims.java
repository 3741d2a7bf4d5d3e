/*
 * Gives the splash animation resource a constant under its own name.
 */
package applib;

import com.dranotia.barometer.R;

public final class Anims {
    public static final int splash = R.anim.splash;
}
