/*
 * Shows a landscape list of categories from CategoryAdapter and opens a screen for the tapped row.
 * A row whose text contains " (package)" opens PackageInspectActivity with the text before that
 * marker as the "package" extra. Any other row opens FigureListActivity with the full row text as
 * the "category" extra.
 */
package ssz.com;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MainActivity extends Activity {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.main);

		mListView = (ListView) findViewById(R.id.category_list);
		mListView.setAdapter(new CategoryAdapter(this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are cast to String, and the " (package)" marker in the row text
				// alone decides which screen opens.
				if (!isPackage((String) mListView.getItemAtPosition(position))) {
					Intent i = new Intent(MainActivity.this,
							FigureListActivity.class);
					i.putExtra("category",
							(String) mListView.getItemAtPosition(position));
					startActivity(i);
				} else {
					Intent i = new Intent(MainActivity.this,
							PackageInspectActivity.class);
					i.putExtra("package", getPackageName((String) mListView
							.getItemAtPosition(position)));
					startActivity(i);
				}
			}
		});
	}
	
	/**
	 * Sends a fixed web address as an ACTION_VIEW intent; startActivity throws
	 * ActivityNotFoundException if no app can handle it.
	 */
	public void iconClickHandler(View v) {
		String url = "http://www.dance-school.example";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	private boolean isPackage(String textViewText) {
		return textViewText.contains(" (package)");
	}
	
	/**
	 * Only called after isPackage is true; without the marker, indexOf returns -1 and substring
	 * throws. Example: "Basics (package)" yields "Basics".
	 */
	private String getPackageName(String textViewText) {
		int endOfPackageName = textViewText.indexOf(" (package)");
		return textViewText.substring(0, endOfPackageName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
