/*
 * Binds a list of Payment objects to list rows, each showing one label built from the check number
 * and the payment date. getView reuses recycled rows and keeps the label TextView in a ViewHolder
 * stored as the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.eldanor.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class PaymentListAdapter extends ArrayAdapter<Payment> {
    /**
     * Kept so getView can look up the payment for a position.
     */
    protected final List<Payment> mPayments;

    public PaymentListAdapter(Context context, List<Payment> payments) {
        super(context, R.layout.list_item_payment, payments);
        mPayments = payments;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params from the row's root element are not
            // applied.
            rowView = inflater.inflate(R.layout.list_item_payment, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.label = (TextView) rowView.findViewById(R.id.label_payment_info);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        Payment payment = mPayments.get(position);

        // Month/day/year with no zero padding, so the seventh of March 2015 prints as 3/7/2015; a
        // new formatter is built for each row.
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        String label = String.format(getContext().getResources().getString(R.string.format_payment_info),
                payment.getCheckNumber(),
                sdf.format(payment.getDate()));
        holder.label.setText(label);

        return rowView;
    }

    static class ViewHolder {
        public TextView label;
    }
}
