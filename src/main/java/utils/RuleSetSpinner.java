/*
 * Spinner adapter whose rows are built by the default ArrayAdapter first; each closed and
 * drop-down row's text is then replaced with the rule set's name rather than its toString.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import modelClasses.RuleSet;

/**
 * Spinner adapter of rule sets, showing each rule set's name.
 */
public class RuleSetSpinner extends ArrayAdapter<RuleSet> {

    public RuleSetSpinner(Context context, List<RuleSet> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Only a TextView row gets the name; a row of another view type, or a null item, is returned
     * as the base adapter built it.
     */
    private View withName(View view, int position) {
        RuleSet ruleSet = getItem(position);
        if (view instanceof TextView && ruleSet != null) {
            ((TextView) view).setText(ruleSet.getRulesetName());
        }
        return view;
    }
}
