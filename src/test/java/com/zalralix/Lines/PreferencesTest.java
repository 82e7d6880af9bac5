/*
 * Covers the settings screen and its effect on the main screen. openPreferences leaves the main
 * activity through its menu and builds PreferencesActivity from the intent it recorded. backToMain
 * destroys the settings screen and restarts and resumes the main one. The tests change list and
 * checkbox preferences in between and then check the theme, the line size, the sound switches and
 * the line-size dialog on the main screen. The theme is set back to the default before each test,
 * because TokenView keeps it statically.
 */
package com.zalralix.Lines;

import static com.zalralix.Lines.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

  private ActivityController<LinesActivity> main;

  @Before
  public void start() {
    TokenView.setTheme(TokenView.TokenTheme.DEFAULT);
    // setup() runs create, start and resume on the main activity.
    main = Robolectric.buildActivity(LinesActivity.class).setup();
  }

  /** Opens the settings from the main screen's menu, as the user does. */
  private ActivityController<PreferencesActivity> openPreferences() {
    shadowOf(main.get()).clickMenuItem(R.id.menu_preferences);
    // The main activity is paused and stopped, as Android does when another activity covers it.
    main.pause().stop();
    return Robolectric.buildActivity(PreferencesActivity.class,
        shadowOf(main.get()).getNextStartedActivity()).setup();
  }

  private static ListPreference list(PreferencesActivity activity, int key) {
    return (ListPreference) activity.findPreference(activity.getString(key));
  }

  private void backToMain(ActivityController<PreferencesActivity> preferences) {
    preferences.pause().stop().destroy();
    // Restarting and resuming the main activity is when it is expected to pick up the changed
    // preferences.
    main.restart().resume();
    idle();
  }

  @Test
  public void listsShowTheirChosenEntryAsSummary() {
    PreferencesActivity activity = openPreferences().get();
    ListPreference lineSize = list(activity, R.string.line_size_preference);
    ListPreference theme = list(activity, R.string.theme_preference);
    // Each list shows its chosen entry's label, and setValue alone updates it.
    assertEquals("5 tokens", lineSize.getSummary().toString());
    assertEquals("Default", theme.getSummary().toString());

    lineSize.setValue("6");
    theme.setValue("SHAPES");
    assertEquals("6 tokens", lineSize.getSummary().toString());
    assertEquals("Shapes", theme.getSummary().toString());
  }

  @Test
  public void choicesApplyBackOnTheMainScreen() throws Exception {
    ActivityController<PreferencesActivity> preferences = openPreferences();
    PreferencesActivity activity = preferences.get();
    // A theme, a line size and both sound checkboxes are changed before returning. The game has
    // had no move, so the line size is applied with no dialog.
    list(activity, R.string.theme_preference).setValue("XMAS");
    list(activity, R.string.line_size_preference).setValue("4");
    ((CheckBoxPreference) activity.findPreference(activity.getString(R.string.sound_preference)))
        .setChecked(false);
    ((CheckBoxPreference) activity.findPreference(activity.getString(R.string.click_preference)))
        .setChecked(false);
    backToMain(preferences);

    BoardView view = view(main.get());
    Board board = board(main.get());
    assertEquals(R.drawable.xmas1, TokenView.drawableIdForType(Token.Type.TOKEN1));
    // Every token view and the first tray image must be redrawn with the XMAS drawables for their
    // types.
    for (int i = 0; i < view.getChildCount(); i++) {
      TokenView token = (TokenView) view.getChildAt(i);
      assertEquals(TokenView.drawableIdForType(board.getToken(token.getId()).getType()),
          shadowOf((Drawable) get(token, "_drawable")).getCreatedFromResId());
    }
    Drawable tray = ((ImageView) main.get().findViewById(R.id.trayToken1)).getDrawable();
    assertEquals(TokenView.drawableIdForType(board.getTrayToken(0).getType()),
        shadowOf(tray).getCreatedFromResId());
    assertEquals(4, view.getLineSize());
    assertFalse(view.isSoundsEnabled());
    // With clicks turned off, a tap on a regular token must produce no sound effect.
    int[] clicks = recordSoundEffects(main.get());
    tap(main.get(), firstRegular(board));
    assertEquals(0, clicks[0]);
  }

  @Test
  public void newLineSizeDuringGameAsksAndOkStartsNewGame() {
    AlertDialog dialog = changeLineSizeDuringGame();
    // OK applies line size 6 and starts a new game, so the board is no longer dirty.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    assertEquals(6, view(main.get()).getLineSize());
    assertFalse(board(main.get()).isBoardDirty());
  }

  @Test
  public void newLineSizeDuringGameCancelPutsPreferenceBack() {
    AlertDialog dialog = changeLineSizeDuringGame();
    // Cancel keeps line size 5 and the game in progress, and the stored preference is written back
    // to "5".
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();

    assertEquals(5, view(main.get()).getLineSize());
    assertTrue(board(main.get()).isBoardDirty());
    assertEquals("5", PreferenceManager.getDefaultSharedPreferences(main.get())
        .getString(main.get().getString(R.string.line_size_preference), null));
  }

  private AlertDialog changeLineSizeDuringGame() {
    Token[] cells = new Token[81];
    // One move from 0 to 80 makes the board dirty, so the change of line size must be confirmed.
    cells[0] = token(0, false);
    show(main.get(), cells);
    tap(main.get(), 0);
    tap(main.get(), 80);

    ActivityController<PreferencesActivity> preferences = openPreferences();
    list(preferences.get(), R.string.line_size_preference).setValue("6");
    backToMain(preferences);

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(main.get().getString(R.string.line_size_title),
        shadowOf(dialog).getTitle().toString());
    return dialog;
  }

  @Test
  public void themeNamesAreCaseInsensitiveAndUnknownOneIsRefused() {
    // Theme names match in any case, so "shapes" selects the shapes drawables.
    TokenView.setTheme("shapes");
    assertEquals(R.drawable.shapes1, TokenView.drawableIdForType(Token.Type.TOKEN1));
    try {
      // An unknown name throws IllegalArgumentException and leaves the current theme in place.
      TokenView.setTheme("plaid");
      fail();
    } catch (IllegalArgumentException expected) {
      assertEquals(R.drawable.shapes1, TokenView.drawableIdForType(Token.Type.TOKEN1));
    }
  }
}
