// Stand-in for com.rilixtech.CountryCodePicker (the rilixtech country code picker, served by no
// registry here): a spinner of countries by dial code, Indonesia (+62) chosen at first, whose
// selected dial code goes before the phone number typed beside it.
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Locale;

public class CountryCodePicker extends Spinner {
    /** Region code and dial code; the first is chosen at first. */
    private static final String[][] COUNTRIES = {
            {"ID", "62"}, {"MY", "60"}, {"SG", "65"}, {"TH", "66"}, {"PH", "63"}, {"VN", "84"},
            {"BN", "673"}, {"TL", "670"}, {"AU", "61"}, {"JP", "81"}, {"KR", "82"}, {"CN", "86"},
            {"IN", "91"}, {"SA", "966"}, {"GB", "44"}, {"US", "1"}
    };

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++)
            labels[i] = "+" + COUNTRIES[i][1] + " " + new Locale("", COUNTRIES[i][0]).getDisplayCountry();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The chosen country's dial code without "+", e.g. "62". */
    public String getSelectedCountryCode() {
        return COUNTRIES[getSelectedItemPosition()][1];
    }
}
