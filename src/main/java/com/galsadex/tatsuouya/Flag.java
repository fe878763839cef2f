/*
 * Mutable holder for one boolean, enabled, which starts false until a caller sets it.
 */
package com.galsadex.tatsuouya;

class Flag {
    public boolean enabled;

    Flag() {
        super();
    }
}
