/*
 * Shows a list of seasons and returns the one tapped. showActivity puts the season numbers and
 * current season into extras and starts this screen for result with request code 0. onCreate
 * builds one label per season, checks the row of the current one, and on a tap returns the chosen
 * number under "season_num" with RESULT_OK before finishing. The close button finishes without
 * setting a result. getResult turns the returned code and intent into an Integer or null.
 */
package ru.cn.tv.mobile.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import ru.onlain.tv.mobile.moe.R;

public class SeasonSelectorActivity extends AppCompatActivity {

	private int[] seasons;
	private int selectedSeason;
	private ListView seasonsListView;
	private ImageButton closeButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_season_selector);

		Intent intent = getIntent();

		// The caller must supply "seasons", because its length is read below. A missing
		// "season_num" defaults to 1.
		seasons = intent.getIntArrayExtra("seasons");
		selectedSeason = intent.getIntExtra("season_num", 1);

		seasonsListView = (ListView) findViewById(R.id.seasons_list);
		closeButton = (ImageButton) findViewById(R.id.close_button);

		// This stays -1 when the current season is not in the list.
		int selectedItem = -1;
		String[] items = new String[seasons.length];
		for (int i = 0; i < seasons.length; i++) {
			// Rows keep the order of seasons, so for {1, 2, 5} with current season 5 the labels
			// end in 1, 2 and 5, and row 2 is checked.
			String value = String.format("%s %d", getResources().getString(R.string.season), seasons[i]);
            items[i] = value;
			if (seasons[i] == selectedSeason)
				selectedItem = i;
		}

		ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_season_selector, items);
		seasonsListView.setAdapter(adapter);
		seasonsListView.setItemChecked(selectedItem, true);
		seasonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes seasons directly because the rows were built in the
				// same order.
				selectedSeason = seasons[position];

				Intent intent = new Intent();
				intent.putExtra("season_num", selectedSeason);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		closeButton.setOnClickListener( v -> finish() );
	}
 
	/**
	 * Only savedCode is checked. RESULT_OK yields the chosen season, defaulting to 1. Any other
	 * code yields null, as when the screen closes without a tap and the default cancelled result
	 * is delivered.
	 */
	public static Integer getResult(int resultCode, int savedCode, Intent savedIntent) {
		if (savedCode == Activity.RESULT_OK)
			return new Integer(savedIntent.getIntExtra("season_num", 1));
		else
			return null;
	}

	public static void showActivity(Fragment fragment, int[] seasons, int selectedSeason) {
		Intent intent = new Intent(fragment.getActivity(), SeasonSelectorActivity.class);
		intent.putExtra("seasons", seasons);
		intent.putExtra("season_num", selectedSeason);
		// The result comes back to the fragment's onActivityResult with request code 0.
		fragment.startActivityForResult(intent, 0);
	}
}
