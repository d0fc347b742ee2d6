/*
 * Relays each onChanged and onInvalidated notice from the observed data set to view.b by calling
 * its matching notify method, after the base DataSetObserver handler has run.
 */
package com.galravik.usascannerradio;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    private final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView view) {
        super();
        this.view = view;
    }

    public void onChanged() {
        super.onChanged();
        view.b.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        view.b.notifyDataSetInvalidated();
    }
}
