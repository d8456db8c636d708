/* Stand-in for Zebra's printer discovery list (outside code that cannot be had here): a list of the printers found; a tap picks one, Back cancels. */
package com.zebra.pdfprint;

import android.app.ListActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class DiscoveryResultList extends ListActivity implements DiscoveryHandler {
    private final List<String> addresses = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setListAdapter(adapter);
    }

    public void foundPrinter(final String address, final String friendlyName) {
        runOnUiThread(() -> {
            addresses.add(address);
            adapter.add(friendlyName + "\n" + address);
        });
    }

    public void discoveryFinished() {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        onPrinterSelected(addresses.get(position));
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    protected abstract void onPrinterSelected(String address);

    protected abstract void onCancel();
}
