/*
 * Starts ScoresExportActivity the way another app would, with an explicit intent naming the
 * exported activity, and presses one of its buttons. Each answer must finish the activity and
 * leave a result code, plus, for yes, an intent holding the score table as JSON. The Scores
 * singleton is cleared first, so the table comes only from what a test saved to the file.
 */
package com.zalralix.Lines;

import static com.zalralix.Lines.Play.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScoresExportActivityTest {

  @Before
  public void start() {
    set(Scores.class, "_instance", null);
  }

  /** Started as another app starts it: an explicit intent to the exported activity. */
  private ShadowActivity answer(int button) {
    Intent intent = new Intent().setComponent(
        new ComponentName("com.zalralix.Lines", "com.zalralix.Lines.ScoresExportActivity"));
    // setup() runs the whole start, so the buttons exist before the click.
    Activity activity = Robolectric.buildActivity(ScoresExportActivity.class, intent).setup().get();
    activity.findViewById(button).performClick();
    assertTrue(activity.isFinishing());
    return shadowOf(activity);
  }

  @Test
  public void yesReturnsTheSavedTableAsJson() throws Exception {
    Scores scores = Scores.getInstance(RuntimeEnvironment.getApplication());
    scores.addScore(25, 5);
    scores.addScore(45, 4);
    // Clearing the singleton after saving makes the activity read the table back from its file.
    scores.saveState(RuntimeEnvironment.getApplication());
    set(Scores.class, "_instance", null);

    ShadowActivity result = answer(R.id.yes);

    assertEquals(Activity.RESULT_OK, result.getResultCode());
    // The result extra "scores" is a JSON object whose "scores" array lists the entries best
    // first: 45, with line size 4, before 25.
    JSONArray json = new JSONObject(result.getResultIntent().getStringExtra("scores"))
        .getJSONArray("scores");
    assertEquals(2, json.length());
    assertEquals(45, json.getJSONObject(0).getInt("score"));
    assertEquals(4, json.getJSONObject(0).getInt("lineSize"));
    assertEquals(25, json.getJSONObject(1).getInt("score"));
  }

  @Test
  public void noCancelsAndNotNowAnswersFirstUser() {
    // No cancels the request, and Not now answers RESULT_FIRST_USER.
    assertEquals(Activity.RESULT_CANCELED, answer(R.id.no).getResultCode());
    assertEquals(Activity.RESULT_FIRST_USER, answer(R.id.not_now).getResultCode());
  }
}
