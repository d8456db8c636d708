/*
 * Binds Item rows to a row layout, writing each item's name, data and date into three text views
 * looked up by id.
 */
package com.dornevik.dornevik.controls.fileattachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornevik.dornevik.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Item>{

    private Context c;
    private int id;
    private List<Item>items;

    public FileArrayAdapter(Context context, int textViewResourceId,List<Item> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        items = objects;
    }
    /**
     * Reads directly from the list held since construction.
     */
    @Override
    public Item getItem(int i)
     {
         return items.get(i);
     }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates a new row only when no recycled view is supplied; a recycled row is reused
            // as is.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(id, null);
            }
            final Item o = items.get(position);
            // For a null item the row is returned untouched, so a recycled row keeps its old text.
            if (o != null) {
                    TextView t1 = (TextView) v.findViewById(R.id.TextView01);
                    TextView t2 = (TextView) v.findViewById(R.id.TextView02);
                    TextView t3 = (TextView) v.findViewById(R.id.TextViewDate);
                    // Each text view is optional; a layout without one of these ids simply skips
                    // that field.
                    if(t1!=null)
                        t1.setText(o.getName());
                    if(t2!=null)
                        t2.setText(o.getData());
                    if(t3!=null)
                        t3.setText(o.getDate());
            }
            return v;
    }

}
