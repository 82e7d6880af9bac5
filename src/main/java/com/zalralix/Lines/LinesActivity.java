/*
 * Hosts the BoardView and ties it to the activity lifecycle and user settings. Creation restores
 * the board from the instance Bundle when there is one, and from the saved file otherwise; pausing
 * writes the file. Each resume reapplies the sound, click, theme and line size preferences, asking
 * for confirmation before changing the line size of a game in progress. Game over from the board
 * raises a dialog that starts a new game, and the back key undoes a move on a short press and
 * leaves on a long press.
 */
package com.zalralix.Lines;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

public class LinesActivity extends Activity implements BoardView.Listener {

  private static final int DIALOG_GAME_OVER = 1;
  private static final int DIALOG_LINE_SIZE = 2;

  private BoardView _boardView;
  private int _lastScore;
  private boolean _lastScoreIsHighScore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main);

    Window w = getWindow();
    Display display = w.getWindowManager().getDefaultDisplay();
    // Full screen is used only when the display is rotated 90 or 270 degrees; other rotations
    // clear the flag.
    switch (display.getOrientation()) {
    case Surface.ROTATION_90:
    case Surface.ROTATION_270:
      w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
      break;

    default:
      w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    _boardView = findViewById(R.id.boardView);
    _boardView.setListener(this);
    // A Bundle exists only when the activity is being recreated, so the file holds the game
    // between separate launches.
    if (savedInstanceState != null) {
      _boardView.restoreInstanceState(savedInstanceState);
    } else {
      _boardView.restoreState();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    _boardView.restoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    _boardView.saveInstanceState(outState);
  }

  @Override
  protected void onPause() {
    super.onPause();

    _boardView.saveState();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Preference keys come from string resources, and the same line size key is read again in the
    // dialog handlers.
    String lineSizeKey = getString(R.string.line_size_preference);
    String soundEnabledKey = getString(R.string.sound_preference);
    String clickEnabledKey = getString(R.string.click_preference);
    String themeKey = getString(R.string.theme_preference);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

    _boardView.setSoundsEnabled(preferences.getBoolean(soundEnabledKey, true));
    _boardView.setClicksEnabled(preferences.getBoolean(clickEnabledKey, true));
    _boardView.setTheme(preferences.getString(themeKey, TokenView.TokenTheme.DEFAULT.toString()));

    // Line size is stored as a string, parsed here, with 5 used when unset.
    int newLineSize = Integer.parseInt(preferences.getString(lineSizeKey, "5"));
    int oldLineSize = _boardView.getLineSize();
    // Confirmation is needed only when a game is in progress and the size differs; otherwise the
    // new size is applied directly.
    if (_boardView.isGameDirty() && oldLineSize != newLineSize) {
      // Confirm if the new line size is different when the user changed it
      showDialog(DIALOG_LINE_SIZE);
    } else {
      // Otherwise just set the new line size
      _boardView.setLineSize(newLineSize);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog dialog = null;
    switch (id) {
    case DIALOG_GAME_OVER:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Not cancelable, so the only way out is OK, which starts a new game.
      builder.setCancelable(false);
      builder.setTitle(R.string.game_over_title);
      builder.setMessage(R.string.game_over_message);
      builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          doNewGame();
        }
      });
      dialog = builder.create();
      break;

    case DIALOG_LINE_SIZE:
      builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setTitle(R.string.line_size_title);
      builder.setMessage(R.string.line_size_message);
      builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String lineSizeKey = getString(R.string.line_size_preference);
          SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(LinesActivity.this);
          // The preference is read again here rather than passed in, so the size applied is
          // whatever is saved when OK is pressed.
          int lineSize = Integer.parseInt(preferences.getString(lineSizeKey, "5"));
          _boardView.setLineSize(lineSize);
          doNewGame();
        }
      });
      builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Reset the Line Size preference to the previous value
          String lineSizeKey = getString(R.string.line_size_preference);
          SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(LinesActivity.this);
          SharedPreferences.Editor editor = preferences.edit();
          // Writing the board's current size back makes preference and board agree, so the next
          // onResume does not ask again.
          editor.putString(lineSizeKey, Integer.toString(_boardView.getLineSize()));
          editor.commit();
        }
      });
      dialog = builder.create();
      break;
    }

    return dialog;
  }

  /**
   * Dialogs are created once and reused by showDialog, so title and message are set here on every
   * showing from the last score and whether it was a high score.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
    case DIALOG_GAME_OVER:
      AlertDialog alert = (AlertDialog) dialog;
      if (_lastScoreIsHighScore) {
        alert.setTitle(R.string.game_over_hight_score_title);
        String message = String.format(getString(R.string.game_over_hight_score_message),
                                       _lastScore);
        alert.setMessage(message);
      } else {
        alert.setTitle(R.string.game_over_title);
        String message = String.format(getString(R.string.game_over_message),
                                       _lastScore);
        alert.setMessage(message);
      }
      break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.main_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.menu_new_game:
      doNewGame();
      break;

    case R.id.menu_high_scores:
      Intent highScoresIntent = new Intent(this, ScoresActivity.class);
      startActivity(highScoresIntent);
      break;

    case R.id.menu_preferences:
      Intent preferencesIntent = new Intent(this, PreferencesActivity.class);
      startActivity(preferencesIntent);
      break;

    case R.id.menu_exit:
      finish();
      break;

    default:
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Tracking the back press is what lets the system report a long press, and it defers the
      // short-press action to onKeyUp.
      event.startTracking();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = false;

    // Undo happens only on the release of a tracked press that the system has not marked canceled.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
      doUndo();
      handled = true;
    } else {
      handled = super.onKeyUp(keyCode, event);
    }

    return handled;
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A long back press takes the normal back action, leaving the activity; returning true for
      // back marks the long press handled.
      onBackPressed();
    }

    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyLongPress(keyCode, event);
  }

  // Implementation of BoardView.Listener

  @Override
  public void onGameOver(int score, boolean isHighScore) {
    _lastScore = score;
    _lastScoreIsHighScore = isHighScore;

    showDialog(DIALOG_GAME_OVER);
  }

  // Private methods

  private void doNewGame() {
    // Posted to the board view's queue, so the reset runs after the current event, such as a
    // dialog click, has finished.
    _boardView.post(new Runnable() {
      @Override
      public void run() {
        _boardView.reset();
      }
    });
  }

  private void doUndo() {
    _boardView.undo();
  }
}
