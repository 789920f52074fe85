/*
 * Supplies spinner rows that pair each label with the drawable at the same index, for both the
 * closed view and the drop-down list. The two lists are parallel, so icons needs at least as many
 * entries as labels. A null icon leaves the image as the layout defines it. Every call inflates a
 * fresh row from item_spinner_icon and draws the icon through Glide at 100 pixels.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class IconSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Its size sets the number of rows; icons is read at the same indexes.
     */
    private ArrayList<String> labels;
    private ArrayList<Drawable> icons;
    private final Context context;

    private RequestOptions requestOptions;

    public IconSpinnerAdapter(Context context, ArrayList<String> labels, ArrayList<Drawable> icons) {
        this.labels = labels;
        this.context = context;
        this.icons = icons;
        this.requestOptions = new RequestOptions()
                .override(100);
    }

    @Override
    public int getCount() {
        return this.labels.size();
    }

    @Override
    public Object getItem(int i) {
        // The item at a position is its label string, not the icon.
        return this.labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, with no parent passed to the inflater.
        View row = inflator.inflate(R.layout.item_spinner_icon, null);
        ImageView icon = (ImageView) row.findViewById(R.id.icon_spinner);
        TextView names = (TextView) row.findViewById(R.id.text_spinner);
        names.setText(labels.get(i));
        // A null icon skips Glide entirely, leaving the image view as inflated.
        if (icons.get(i) != null) {
            Glide.with(context).load("")
                    .placeholder(icons.get(i))
                    .apply(this.requestOptions)
                    .into(icon);
        }
        return row;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup viewgroup) {
        View row;
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Drop-down rows are built the same way as in getView, again with a fresh inflation each
        // time.
        row = inflator.inflate(R.layout.item_spinner_icon, null);

        ImageView icon = (ImageView) row.findViewById(R.id.icon_spinner);
        TextView names = (TextView) row.findViewById(R.id.text_spinner);
        names.setText(labels.get(i));
        if (icons.get(i) != null) {
            Glide.with(context).load("")
                    .placeholder(icons.get(i))
                    .apply(this.requestOptions)
                    .into(icon);
        }
        return row;
    }
}
