/*
 * Array adapter of account names for the account picker list. Each row's name is coloured by
 * comparing its position with the owning fragment's selectedPosition, which is read again on every
 * getView call.
 */
package com.lanlaza.app.kinemix.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlaza.app.kinemix.R;
import com.lanlaza.app.kinemix.util.AppUtils;

final class AccountAdapter extends ArrayAdapter<String> {
    private AccountListFragment owner;

    public AccountAdapter(AccountListFragment owner) {
        // ArrayAdapter inflates item_account_list for each row and writes that row's string into
        // its R.id.name TextView.
        super(owner.activity, R.layout.item_account_list, R.id.name);
        this.owner = owner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = AppUtils.findViewCached(view, R.id.name);
        if (position == this.owner.selectedPosition) {
            textView.setTextColor(Color.rgb(214, 82, 76));
        } else {
            // Opaque white. It has to be reset here because rows are recycled and
            // may still carry the highlight colour.
            textView.setTextColor(Color.WHITE);
        }
        return view;
    }
}
