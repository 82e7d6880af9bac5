/*
 * Drives LinesActivity in Robolectric as a player would. Taps land on board cells through
 * Play.tap, and the back key goes through dispatchKeyEvent. The results are read from the Board
 * behind the screen, the BoardView's children, the tray images, the score text, the dialogs and
 * the sound pool's shadow. Most tests replace the cells with Play.show after setup and then check
 * how one move changes both the board and its views. Each test starts with the Scores singleton
 * cleared, so no table is carried over from an earlier test.
 */
package com.zalralix.Lines;

import static com.zalralix.Lines.Play.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class LinesActivityTest {

  private LinesActivity activity;

  @Before
  public void start() {
    set(Scores.class, "_instance", null);
    // The theme is held statically by TokenView and PreferencesTest changes it, so it is set back
    // before the activity builds its views.
    TokenView.setTheme(TokenView.TokenTheme.DEFAULT);
    activity = Robolectric.setupActivity(LinesActivity.class);
  }

  @Test
  public void startsOnNewGame() {
    // A new game holds six tokens, leaving 81 - 6 cells empty; three of them are virtual copies of
    // the tray, and there is one child view per token.
    Board board = board(activity);
    assertEquals(3, virtualTrayTokens(board));
    assertEquals(81 - 6, Collections.frequency(snapshot(board), "-"));
    assertEquals(6, view(activity).getChildCount());
    assertTrayShown(board);
    assertEquals("0", scoreText());
  }

  @Test
  public void gameComesBackOnNextStartAndThroughConfigurationChange() {
    // The first activity is torn down completely before the second one is set up, and the second
    // shows the same cells, so the game must be written out on the way down and read back on
    // start.
    ActivityController<LinesActivity> first = Robolectric.buildActivity(LinesActivity.class).setup();
    List<String> before = snapshot(board(first.get()));
    first.pause().stop().destroy();

    ActivityController<LinesActivity> second = Robolectric.buildActivity(LinesActivity.class).setup();
    activity = second.get();
    assertEquals(before, snapshot(board(activity)));

    // The selection must survive recreate(), which stands for a configuration change, both in the
    // cells and in the selected drawable.
    int selected = firstRegular(board(activity));
    tap(activity, selected);
    activity = second.recreate().get();
    assertEquals(before, snapshot(board(activity)));
    assertTrue(showsSelected(selected));
  }

  @Test
  public void tapSelectsDeselectsAndMovesSelectionWithAClick() throws Exception {
    Token[] cells = new Token[81];
    cells[0] = token(0, false);
    cells[20] = token(1, false);
    show(activity, cells);
    // The count starts from here, so each tap adds exactly one click.
    int[] clicks = recordSoundEffects(activity);

    tap(activity, 0);
    assertTrue(showsSelected(0));
    assertEquals(1, clicks[0]);
    // Tapping the selected token again deselects it; tapping another regular token moves the
    // selection there.
    tap(activity, 0);
    assertFalse(showsSelected(0));
    tap(activity, 0);
    tap(activity, 20);
    assertFalse(showsSelected(0));
    assertTrue(showsSelected(20));
  }

  @Test
  public void moveThatMakesLineRemovesAndScoresIt() {
    Token[] cells = new Token[81];
    // Cells 0 to 3 are of type 0; tapping 22 and then 4 moves the fifth type-0 token into cell 4
    // and completes the row.
    for (int i = 0; i < 4; i++) {
      cells[i] = token(0, false);
    }
    cells[22] = token(0, false);
    Board board = show(activity, cells);
    List<String> tray = traySnapshot(board);

    tap(activity, 22);
    tap(activity, 4);

    for (int i = 0; i < 5; i++) {
      assertNull(board.getToken(i));
      assertNull(view(activity).findViewById(i));
    }
    // No views are left: the line was removed and the round placed no tray tokens, so the tray is
    // unchanged.
    assertEquals(0, view(activity).getChildCount());
    assertEquals(tray, traySnapshot(board));
    assertEquals(15, board.getScore());
    assertEquals("15", scoreText());
  }

  @Test
  public void moveWithoutLineTurnsVirtualTokensRegularAndPlacesTray() {
    Token[] cells = new Token[81];
    Token moved = cells[0] = token(0, false);
    // Virtual tokens of types 1 to 3 sit at cells 40, 41 and 42.
    for (int i = 40; i < 43; i++) {
      cells[i] = token(i - 39, true);
    }
    Board board = show(activity, cells);

    tap(activity, 0);
    tap(activity, 80);

    // Cell 0 is freed by the move, and a new tray token may land there.
    assertTrue(board.getToken(0) == null || board.getToken(0).isVirtual());
    assertSame(moved, board.getToken(80));
    assertTrue(view(activity).findViewById(80) instanceof TokenView);
    for (int i = 40; i < 43; i++) {
      assertFalse(board.getToken(i).isVirtual());
    }
    assertEquals(3, virtualTrayTokens(board));
    // Seven views: the moved token, the three formerly virtual ones, and three newly placed tray
    // tokens.
    assertEquals(7, view(activity).getChildCount());
    assertTrayShown(board);
    assertEquals("0", scoreText());
  }

  @Test
  public void noPathMovesNothingAndPlaysSoundWhenEnabled() {
    // Cells 71 and 79 are the only neighbours of corner cell 80, so no path reaches it.
    Token[] cells = new Token[81];
    Token selected = cells[0] = token(0, false);
    cells[71] = token(1, false);
    cells[79] = token(2, false);
    Board board = show(activity, cells);
    // The board view's private sound pool, read through reflection so its shadow can report which
    // resources were played.
    ShadowSoundPool sounds = shadowOf((SoundPool) get(view(activity), "_soundPool"));

    tap(activity, 0);
    tap(activity, 80);
    assertSame(selected, board.getToken(0));
    assertNull(board.getToken(80));
    assertTrue(sounds.wasResourcePlayed(R.raw.no_path));

    // Token 0 is still selected, so a second tap on 80 tries the same impossible move, now with
    // sounds switched off.
    sounds.clearPlayed();
    view(activity).setSoundsEnabled(false);
    tap(activity, 80);
    assertFalse(sounds.wasResourcePlayed(R.raw.no_path));
    assertSame(selected, board.getToken(0));
  }

  @Test
  public void backUndoesTheLastMoveOnceAndLongBackLeaves() {
    Token[] cells = new Token[81];
    for (int i = 0; i < 4; i++) {
      cells[i] = token(0, false);
    }
    cells[4] = token(0, true);
    cells[30] = token(1, false);
    Board board = show(activity, cells);
    List<String> before = snapshot(board);
    List<String> tray = traySnapshot(board);

    // Moving 30 to 80 forms no line by itself. The round then turns the virtual type-0 token at 4
    // regular, completing the row 0 to 4, which scores 15.
    tap(activity, 30);
    tap(activity, 80);
    assertEquals(15, board.getScore());
    assertFalse(before.equals(snapshot(board)));

    // Back undoes the move: the cells, the tray and the score text are restored, and token 30 is
    // selected again on the board and on screen.
    pressBack();
    assertEquals(before, snapshot(board));
    assertEquals(tray, traySnapshot(board));
    assertEquals("0", scoreText());
    assertTrue(board.getToken(30).isSelected());
    assertTrue(showsSelected(30));

    // A second back does nothing, as only one move can be undone.
    pressBack();
    assertEquals(before, snapshot(board));

    // Token 30 is still selected, so tapping 80 repeats the move; the long press that follows must
    // leave without undoing it.
    tap(activity, 80);
    List<String> after = snapshot(board);
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1,
        0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
    assertTrue(activity.isFinishing());
    assertEquals(after, snapshot(board));
  }

  @Test
  public void fullBoardEndsGameWithHighScoreAndOkStartsNewOne() {
    // On the full board, cell 41 becomes a virtual token of its own type. Moving 40 onto 41 sends
    // that token to 40, the only free cell, which leaves the board full with no line.
    Token[] cells = fullBoard();
    cells[41] = token(cells[41].getType().ordinal(), true);
    Board board = show(activity, cells);
    set(board, "_score", 42);
    ShadowSoundPool sounds = shadowOf((SoundPool) get(view(activity), "_soundPool"));

    tap(activity, 40);
    tap(activity, 41);

    // The game-over dialog reports the high score of 42 set above, plays the game-over sound and
    // writes scores.save with 42 as the best entry.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.game_over_hight_score_title),
        shadowOf(dialog).getTitle().toString());
    assertTrue(shadowOf(dialog).getMessage().toString().contains("42"));
    assertTrue(sounds.wasResourcePlayed(R.raw.game_over));
    assertTrue(activity.getFileStreamPath("scores.save").exists());
    assertEquals(42, Scores.getInstance(activity).items()[0].score());

    // OK starts a new game: the score is back to 0 and there are six token views again.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(0, board(activity).getScore());
    assertEquals(6, view(activity).getChildCount());
  }

  @Test
  public void fullBoardWithoutHighScoreSaysGameOverSilently() {
    // The score stays 0, which Scores refuses, so the dialog shows the plain game-over title and
    // message and no sound plays.
    Token[] cells = fullBoard();
    cells[41] = token(cells[41].getType().ordinal(), true);
    show(activity, cells);
    ShadowSoundPool sounds = shadowOf((SoundPool) get(view(activity), "_soundPool"));

    tap(activity, 40);
    tap(activity, 41);

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.game_over_title),
        shadowOf(dialog).getTitle().toString());
    assertEquals(String.format(activity.getString(R.string.game_over_message), 0),
        shadowOf(dialog).getMessage().toString());
    assertFalse(sounds.wasResourcePlayed(R.raw.game_over));
  }

  @Test
  public void optionsMenuItemsDoWhatTheySay() {
    Board board = board(activity);
    // A token is selected first so that New game can be seen clearing the selection back to -1.
    tap(activity, firstRegular(board));
    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_new_game));
    idle();
    assertEquals(-1, (int) (Integer) get(board, "_selectedIndex"));

    // The menu is built into a separate RoboMenu so that each item's icon can be checked.
    Menu menu = new RoboMenu(activity);
    assertTrue(activity.onCreateOptionsMenu(menu));
    for (int id : new int[] {R.id.menu_new_game, R.id.menu_high_scores, R.id.menu_preferences,
        R.id.menu_exit}) {
      assertNotNull(menu.findItem(id).getIcon());
    }

    // Each menu click records one started activity, which getNextStartedActivity takes in turn.
    shadowOf(activity).clickMenuItem(R.id.menu_high_scores);
    assertEquals(ScoresActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.menu_preferences);
    assertEquals(PreferencesActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.menu_exit);
    assertTrue(activity.isFinishing());
  }

  // Helpers

  private void pressBack() {
    // A back press as a down and an up event, then idle so the work it triggers runs.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
  }

  private boolean showsSelected(int index) {
    // A TokenView's drawable is a StateListDrawable whose state 0 is taken to be the selected
    // look.
    StateListDrawable drawable = (StateListDrawable) get(view(activity).findViewById(index),
        "_drawable");
    return drawable.getCurrent() == drawable.getStateDrawable(0);
  }

  private String scoreText() {
    return ((TextView) activity.findViewById(R.id.score)).getText().toString();
  }

  private void assertTrayShown(Board board) {
    int[] ids = {R.id.trayToken1, R.id.trayToken2, R.id.trayToken3};
    for (int i = 0; i < ids.length; i++) {
      // Each tray image must have been created from the resource that the current theme gives its
      // token's type.
      ImageView tray = activity.findViewById(ids[i]);
      assertEquals(TokenView.drawableIdForType(board.getTrayToken(i).getType()),
          shadowOf(tray.getDrawable()).getCreatedFromResId());
    }
  }

  /** Counts the virtual tokens on the board, each of which must be one of the tray's. */
  private static int virtualTrayTokens(Board board) {
    // Any virtual token on the board must be the very same object as one of the three tray tokens.
    int virtual = 0;
    for (int i = 0; i < board.size(); i++) {
      Token token = board.getToken(i);
      if (token != null && token.isVirtual()) {
        assertTrue(token == board.getTrayToken(0) || token == board.getTrayToken(1)
            || token == board.getTrayToken(2));
        virtual++;
      }
    }
    return virtual;
  }

  private static List<String> traySnapshot(Board board) {
    // The tray's token types in order, to check that the tray is unchanged.
    List<String> tray = new ArrayList<String>();
    for (int i = 0; i < board.getTraySize(); i++) {
      tray.add(board.getTrayToken(i).getType().toString());
    }
    return tray;
  }
}
