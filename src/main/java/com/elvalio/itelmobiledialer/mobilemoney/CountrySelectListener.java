/*
 * Spinner listener that records the chosen country's position on the input fragment and asks the
 * fragment to request that country's bank data. Android also calls onItemSelected for a spinner's
 * first selection, so one request goes out as soon as the list is set.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/** Choosing a country fetches its bank data. */
final class CountrySelectListener implements AdapterView.OnItemSelectedListener {
    private final MoneyTransferInputFragment fragment;

    CountrySelectListener(MoneyTransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.pendingSelection = position;
        fragment.requestAmountForCountry(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
