/*
 * Tests the high-score table kept by Scores and shown by ScoresActivity. Scores is a singleton, so
 * each test clears it by reflection, and tests that save a table clear it again so the next
 * getInstance reads the file as a new process would. The tests cover entry rules, ordering,
 * saving, JSON export, date wording and the list screen with its badges, icons and empty view.
 */
package com.zalralix.Lines;

import static com.zalralix.Lines.Play.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

  private Application context;

  @Before
  public void start() {
    set(Scores.class, "_instance", null);
    context = RuntimeEnvironment.getApplication();
  }

  private ScoresActivity openFromMenu() {
    // The scores screen is opened from the main activity's menu, with the intent that the menu
    // click recorded.
    LinesActivity main = Robolectric.setupActivity(LinesActivity.class);
    shadowOf(main).clickMenuItem(R.id.menu_high_scores);
    Intent intent = shadowOf(main).getNextStartedActivity();
    return Robolectric.buildActivity(ScoresActivity.class, intent).setup().get();
  }

  @Test
  public void tableListsBestScoresFirstWithBadgesIconsAndDates() {
    int[][] games = {{30, 5}, {80, 4}, {50, 6}, {20, 5}, {10, 5}};
    // Each game is added and saved with the same instance, and the instance is cleared only once
    // all five are stored.
    for (int[] game : games) {
      Scores scores = Scores.getInstance(context);
      scores.addScore(game[0], game[1]);
      scores.saveState(context);
    }
    set(Scores.class, "_instance", null);

    ScoresActivity activity = openFromMenu();
    ListView list = activity.getListView();
    // populateItems builds the list rows so that they can be read.
    shadowOf(list).populateItems();

    int[] score = {80, 50, 30, 20, 10};
    int[] lineSize = {R.drawable.line_size_4, R.drawable.line_size_6, R.drawable.line_size_5,
        R.drawable.line_size_5, R.drawable.line_size_5};
    // The first three ranks get yellow, orange and blue badges, and all later ones green.
    int[] badge = {R.drawable.hscore_yellow, R.drawable.hscore_orange, R.drawable.hscore_blue,
        R.drawable.hscore_green, R.drawable.hscore_green};
    assertEquals(5, list.getChildCount());
    for (int i = 0; i < score.length; i++) {
      View row = list.getChildAt(i);
      assertEquals(badge[i], shadowOf(row.findViewById(R.id.image).getBackground())
          .getCreatedFromResId());
      assertEquals(lineSize[i], shadowOf(row.findViewById(R.id.line_size_image).getBackground())
          .getCreatedFromResId());
      TextView text = row.findViewById(R.id.score_text);
      assertEquals(Integer.toString(score[i]), text.getText().toString());
      // Only the first row's score text is larger than 25 pixels.
      assertTrue(i == 0 ? text.getTextSize() > 25 : text.getTextSize() < 25);
      String date = ((TextView) row.findViewById(R.id.score_date_text)).getText().toString();
      // Scores added just now are dated "Today" with hours and minutes.
      assertTrue(date, date.matches("Today, \\d\\d:\\d\\d"));
    }
  }

  @Test
  public void emptyTableShowsMessageAndFooterWithoutStoreOnlyLogs() {
    ScoresActivity activity = openFromMenu();
    assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    assertEquals(View.GONE, activity.getListView().getVisibility());

    // checkActivities(true) makes starting an activity that nothing resolves fail, so the footer's
    // store link only logs.
    shadowOf(activity.getApplication()).checkActivities(true);
    activity.findViewById(R.id.footer).performClick();
    assertEquals("could not launch Market app", ShadowLog.getLogsForTag("ScoresActivity")
        .get(0).msg);
  }

  @Test
  public void onlyPositiveScoreEnters() {
    Scores scores = Scores.getInstance(context);
    // A score of 0 is refused and leaves the table empty.
    assertFalse(scores.addScore(0, 5));
    assertEquals(0, scores.items().length);
  }

  @Test
  public void fullTableTakesOnlyScoreAboveItsLowestAndDropsIt() {
    Scores scores = Scores.getInstance(context);
    // Ten scores from 10 to 100 fill the table. Another 10 does not beat the lowest and is
    // refused, while 11 does and pushes the old 10 out, becoming the last of ten.
    for (int i = 1; i <= 10; i++) {
      assertTrue(scores.addScore(i * 10, 5));
    }
    assertFalse(scores.addScore(10, 5));
    assertTrue(scores.addScore(11, 5));

    Scores.ScoreItem[] items = scores.items();
    assertEquals(10, items.length);
    assertEquals(100, items[0].score());
    assertEquals(11, items[9].score());
  }

  @Test
  public void tableSurvivesNewProcessThroughItsFile() {
    // Scores added out of order are read back from the file best first, with their line sizes.
    Scores scores = Scores.getInstance(context);
    scores.addScore(70, 4);
    scores.addScore(90, 6);
    scores.saveState(context);
    set(Scores.class, "_instance", null);

    Scores.ScoreItem[] items = Scores.getInstance(context).items();
    assertEquals(2, items.length);
    assertEquals(90, items[0].score());
    assertEquals(6, items[0].lineSize());
    assertEquals(70, items[1].score());
  }

  @Test
  public void toJsonListsScoresInRankOrder() throws Exception {
    Scores scores = Scores.getInstance(context);
    scores.addScore(40, 4);
    scores.addScore(60, 6);

    JSONArray json = new JSONObject(scores.toJson().toString()).getJSONArray("scores");
    assertEquals(2, json.length());
    JSONObject best = json.getJSONObject(0);
    assertEquals(60, best.getInt("score"));
    assertEquals(6, best.getInt("lineSize"));
    // Each JSON entry's date is the entry's Date in milliseconds.
    assertEquals(scores.items()[0].date().getTime(), best.getLong("date"));
    assertEquals(40, json.getJSONObject(1).getInt("score"));
  }

  @Test
  public void dateStringSaysTodayYesterdayOrTheFullDate() {
    Scores scores = Scores.getInstance(context);
    scores.addScore(10, 5);
    Scores.ScoreItem item = scores.items()[0];
    // Today at 12:34 with the seconds left as they are; the format shows only hours and minutes.
    Calendar noon = new GregorianCalendar();
    noon.set(Calendar.HOUR_OF_DAY, 12);
    noon.set(Calendar.MINUTE, 34);

    // One day back reads "Yesterday" with the time.
    noon.add(Calendar.DAY_OF_MONTH, -1);
    set(item, "_date", noon.getTime());
    assertEquals("Yesterday, 12:34", item.dateString(context));

    // Two days back, the full date is shown in the "MMM dd, yyyy h:mmaa" pattern.
    noon.add(Calendar.DAY_OF_MONTH, -1);
    Date older = noon.getTime();
    set(item, "_date", older);
    assertEquals(DateFormat.format("MMM dd, yyyy h:mmaa", older).toString(),
        item.dateString(context));
  }
}
