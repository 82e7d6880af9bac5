/*
 * Keeps the high-score table: at most ten entries sorted from highest to lowest score, in one
 * shared instance. getInstance loads that instance from a private file by Java serialization on
 * first use, and saveState writes it back. addScore decides whether a score qualifies and inserts
 * it. items and toJson hand the entries out for display or export, and each ScoreItem records a
 * score, a line size and its creation time, and formats that time relative to today.
 */
package com.zalralix.Lines;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Scores implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int MAX_SIZE = 10;

	private static final String SCORES_STATE_FILENAME = "scores.save";

	private static final String TAG = Scores.class.getSimpleName();

	private static Scores _instance = null;

	private final ArrayList<ScoreItem> _items = new ArrayList<ScoreItem>();

	private Scores() {
	}

	public static Scores getInstance(Context context) {
		if (_instance == null) {
			try (FileInputStream fis = context.openFileInput(SCORES_STATE_FILENAME);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				// Any failure, such as a missing file on the first run or a class that no longer
				// matches, falls back to an empty table, and the next saveState overwrites the
				// file.
				_instance = (Scores)ois.readObject();
			} catch (Exception e) {
				Log.i(TAG, "could not load scores", e);
				_instance = new Scores();
			}
		}
		return _instance;
	}

	/**
	 * Stores the score and returns true only if it is positive and either the table has fewer than
	 * MAX_SIZE entries or the score beats the last one. Example: with a full table whose last
	 * entry is 40, a score of 40 is rejected because ties lose, while 41 is sorted in and the old
	 * 40 is dropped.
	 */
	public boolean addScore(int score, int lineSize) {
		boolean isNewHighScore = false;
		if (score > 0) {
			if (_items.size() < MAX_SIZE) {
				isNewHighScore = true;
			} else if (score > _items.get(_items.size()-1)._score) {
				isNewHighScore = true;
			} else {
				isNewHighScore = false;
			}
		}
		if (isNewHighScore) {
			_items.add(new ScoreItem(score, lineSize));
			// Reversing compareTo gives descending scores, so the last element is always the
			// lowest, which the check above relies on.
			Collections.sort(_items, Collections.reverseOrder());
			while (_items.size() > MAX_SIZE) {
				// remove extra items
				_items.remove(_items.size()-1);
			}
		}
		return isNewHighScore;
	}

	/**
	 * Serializes the whole object with all its items; a failure is only logged, so the file keeps
	 * its previous contents.
	 */
	public void saveState(Context context) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					context.openFileOutput(SCORES_STATE_FILENAME, Context.MODE_PRIVATE));
			oos.writeObject(this);
			oos.close();
		} catch (Exception e) {
			Log.e(TAG, "could not save state", e);
		}
	}

	public ScoreItem[] items() {
		return _items.toArray(new ScoreItem[_items.size()]);
	}

	public JSONObject toJson() {

		final JSONObject result = new JSONObject();

		try {
			final JSONArray scores = new JSONArray();
			for (ScoreItem item : _items) {
				scores.put(item.toJson());
			}
			result.put("scores", scores);
		} catch (JSONException e) {
			Log.e(TAG, "toJson", e);
		}

		return result;
	}

	// inner classes

	class ScoreItem implements Serializable, Comparable<ScoreItem> {

		private static final long serialVersionUID = 1L;

		private static final String TAG = "ScoreItem";

		private final int _lineSize;

		private final int _score;

		private final Date _date;

		public ScoreItem(int score, int lineSize) {
			_score = score;
			_date = new Date();
			_lineSize = lineSize;
		}

		public int score() {
			return _score;
		}

		public Date date() {
			return _date;
		}

		public int lineSize() {
			return _lineSize;
		}

		public String scoreString(Context context) {
			return Integer.toString(_score);
		}

		/**
		 * Subtracts midnight today from the score time: a difference of zero or more means today,
		 * up to one day before means yesterday, and anything older gets a full date. Example: a
		 * score made yesterday at 18:00 is 6 hours before midnight, so it shows as "Yesterday,
		 * 18:00".
		 */
		public String dateString(Context context) {
			final Resources res = context.getResources();
			final Calendar calNow = new GregorianCalendar();
			calNow.set(Calendar.HOUR_OF_DAY, 0); // zero out hours/minutes/seconds
			calNow.set(Calendar.MINUTE, 0);
			calNow.set(Calendar.SECOND, 0);
			final Calendar calScore = new GregorianCalendar();
			calScore.setTime(_date);
			long mills = calScore.getTimeInMillis() - calNow.getTimeInMillis();
			if (mills >= 0) {
				// score was achieved today, report in this format: "Today, HH:mm"
				return String.format("%s, %2$tR", res.getString(R.string.today), _date);
			} else if ((mills < 0) && (mills >= -MILLIS_IN_DAY)) {
				// score was achieved yesterday, report in this format: "Yesterday, HH:mm"
				return String.format("%s, %2$tR", res.getString(R.string.yesterday), _date);
			} else {
				return DateFormat.format("MMM dd, yyyy h:mmaa", _date).toString();
			}
		}

		public String lineSizeString(Context context) {
			return Integer.toString(_lineSize);
		}

		public JSONObject toJson() {
			final JSONObject result = new JSONObject();

			try {
				result.put("score", _score);
				// The date is exported as epoch milliseconds.
				result.put("date", _date.getTime());
				result.put("lineSize", _lineSize);
			} catch (JSONException e) {
				Log.e(TAG, "toJson", e);
			}

			return result;
		}

		static final long MILLIS_IN_DAY = (24 * 3600 * 1000); // 24 hours

		@Override
		public int compareTo(ScoreItem another) {
			// Orders by ascending score; the subtraction cannot overflow because only positive
			// scores are stored.
			return _score - another._score;
		}

	}

}
