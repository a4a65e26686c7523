/*
 * Fills the launcher list from the titles string array, one line per title in array order. Tapping
 * a row starts ListenActivity and passes the row's text, not its position, as the "title" extra.
 */
package galsalor.turku.azeridinle;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the clip titles, and a picked title opens ListenActivity on it.
 */
public class MainActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.titles)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ListenActivity.class);
		// AppTest expects the array to hold title1 to titleN in order, so position 2 passes
		// title3; ListenActivity finds the clip from this text.
		intent.putExtra("title", (String) l.getItemAtPosition(position));
		startActivity(intent);
	}
}
