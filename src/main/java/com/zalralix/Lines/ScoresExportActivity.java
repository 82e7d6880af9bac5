package com.zalralix.Lines;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/**
 * A simple activity that presents to the user a question and three options: yes, no and not now.
 */
public class ScoresExportActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_export);
	}

	/**
	 * Yes returns the scores JSON string as the "scores" extra with RESULT_OK. No returns
	 * RESULT_CANCELED. Not now returns RESULT_FIRST_USER so the caller can tell the two apart.
	 * Every click finishes the activity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.yes:
			final JSONObject scoresJson = Scores.getInstance(this).toJson();
			final Intent result = new Intent();
			result.putExtra("scores", scoresJson.toString());
			setResult(Activity.RESULT_OK, result);
			break;
		case R.id.no:
			setResult(Activity.RESULT_CANCELED, null);
			break;
		case R.id.not_now:
			setResult(Activity.RESULT_FIRST_USER, null);
			break;
		}

		finish();
	}

}
