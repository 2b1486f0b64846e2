/*
 * Lists the regions string array with the platform's one-line item layout. The array is final so
 * the click listener can read it, and position indexes it directly because the adapter shows it
 * unfiltered and in order. Back finishes without setResult, so the caller gets RESULT_CANCELED and
 * no data.
 */
package com.veltanix.kuaizhuanqian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltanix.ixiakan.R;

/**
 * Region picker for JoinActivity: the tapped region goes back as result 102, extra "address".
 */
public class ShowRegionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_region_activity);
		findViewById(R.id.region_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] regions = getResources().getStringArray(R.array.regions);
		ListView listView = (ListView) findViewById(R.id.region_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, regions));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("address", regions[position]);
				setResult(102, data);
				finish();
			}
		});
	}
}
