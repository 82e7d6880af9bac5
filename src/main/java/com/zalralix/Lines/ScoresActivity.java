/*
 * Lists the high-score table from the shared Scores instance, one row per entry in the order
 * Scores keeps, highest first. onCreate loads the row images once: a colored badge for each of the
 * first three places, one shared badge for fourth place and below, and an icon for line sizes 4, 5
 * and 6. The adapter's getView fills each row with these images and the item's score and date
 * text. If the layout has a footer, a click on it opens a store listing through an ACTION_VIEW
 * intent.
 */
package com.zalralix.Lines;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ScoresActivity extends ListActivity {

	private static final String TAG = ScoresActivity.class.getSimpleName();

	private Drawable _lineSize4Drawable;

	private Drawable _lineSize5Drawable;

	private Drawable _lineSize6Drawable;

	private Drawable _place1Drawable;

	private Drawable _place2Drawable;

	private Drawable _place3Drawable;

	private Drawable _place4Drawable;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_scores);

		_place1Drawable = getResources().getDrawable(R.drawable.hscore_yellow);
		_place2Drawable = getResources().getDrawable(R.drawable.hscore_orange);
		_place3Drawable = getResources().getDrawable(R.drawable.hscore_blue);
		_place4Drawable = getResources().getDrawable(R.drawable.hscore_green);

		_lineSize4Drawable = getResources().getDrawable(R.drawable.line_size_4);
		_lineSize5Drawable = getResources().getDrawable(R.drawable.line_size_5);
		_lineSize6Drawable = getResources().getDrawable(R.drawable.line_size_6);

		Scores scores = Scores.getInstance(this);

		// The array is a copy made by items(), so scores added later appear only when this
		// activity is created again.
		ListAdapter adapter = new ScoreAdapter(this,
				R.layout.high_score_item, android.R.id.empty,
				scores.items());

		setListAdapter(adapter);

		View footer = findViewById(R.id.footer);
		if (footer != null) {
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.example.fullversion"));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.i(TAG, "could not launch Market app", e);
					}
				}
			});
		}
	}

	// inner classes

	private class ScoreAdapter extends ArrayAdapter<Scores.ScoreItem> {

		/**
		 * The same array is passed to the superclass; it is kept here so getView can index it
		 * directly.
		 */
		private final Scores.ScoreItem[] _scores;

		public ScoreAdapter(Context context, int resource, int textViewResourceId,
				Scores.ScoreItem[] objects) {
			super(context, resource, textViewResourceId, objects);
			_scores = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A recycled row is reused when the list offers one, and only new rows are inflated.
			if (rowView == null) {
				rowView = getLayoutInflater().inflate(R.layout.high_score_item, null);
			}

			Scores.ScoreItem score = _scores[position];
			if (score != null) {
				ImageView icon = rowView.findViewById(R.id.image);
				switch (position) {
				case 0:
					icon.setBackgroundDrawable(_place1Drawable);
					break;
				case 1:
					icon.setBackgroundDrawable(_place2Drawable);
					break;
				case 2:
					icon.setBackgroundDrawable(_place3Drawable);
					break;
				default:
					icon.setBackgroundDrawable(_place4Drawable);
					break;
				}

				ImageView lineSizeImage = rowView.findViewById(R.id.line_size_image);
				// Line sizes other than 4, 5 or 6 leave the row's line size background unchanged.
				switch (score.lineSize()) {
				case 4:
					lineSizeImage.setBackgroundDrawable(_lineSize4Drawable);
					break;
				case 5:
					lineSizeImage.setBackgroundDrawable(_lineSize5Drawable);
					break;
				case 6:
					lineSizeImage.setBackgroundDrawable(_lineSize6Drawable);
					break;
				}

				TextView scoreText = rowView.findViewById(R.id.score_text);
				scoreText.setText(score.scoreString(rowView.getContext()));
				// The top row uses text size 30 and every other row uses 22, in scaled pixels;
				// positions 3 to 9 also share the green badge.
				scoreText.setTextSize(position == 0 ? 30 : 22);

				TextView scoreDateText = rowView.findViewById(R.id.score_date_text);
				scoreDateText.setText(score.dateString(rowView.getContext()));
			}

			return rowView;
		}

	}

}
